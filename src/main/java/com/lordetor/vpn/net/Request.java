/*
 * Builds the envelope sent as every API body. The constructor fills the shared HEADER, the stored
 * user account and the cached token, then attaches the caller's payload as Body. Everything is
 * read at construction, so a Request built before a token refresh keeps the old token.
 */
package com.lordetor.vpn.net;

import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.models.TokenModel;
import com.lordetor.vpn.utils.SharedPreferencesHelper;

public class Request<T> {
    public HEADER Header;
    public T Body;
    public String UserAc;
    public String Token;

    public Request(T body) {
        // HEADER is a process-wide singleton, so setting IMEI changes the one instance every
        // Request references.
        Header = HEADER.getHeader();
        Header.IMEI = VpnApplication.imei;
        LoginModle loginModle = SharedPreferencesHelper.getUserInfo();
        // With no stored user, UserAc is an empty string rather than null.
        UserAc = loginModle == null ? "" : loginModle.getUserAc();
        this.Body = body;
        this.Token = TokenModel.getTokenModel().getToken();
    }

    public static class HEADER {
        private static HEADER header;
        public String Factory;
        public String Model;
        public String UUID;
        public String SystemVersion;
        public int Platform;
        public String AppVersion;
        public String AndroidId;
        public String Longitude;
        public String Latitude;
        public int LanguageCode;
        public String IMEI;
        public String Mac;
        public String SN;
        public static HEADER getHeader() {
            if (header == null) {
                header = new HEADER();
            }
            return header;
        }

        private HEADER() {
        }
    }

}
