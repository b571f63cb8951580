/*
 * Makes fire-and-forget reporting calls. Each method builds a Request payload, creates the service
 * through NetConfig and enqueues it with a shared callback whose methods are empty, so replies and
 * errors are discarded.
 */
package com.lordetor.vpn.net;

import org.strongswan.android.data.VpnProfile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublicPoast {
    private static Callback callback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
        }
        @Override
        public void onFailure(Call call, Throwable t) {
        }
    };

    public static void vpnConnectRecord(VpnProfile profile, int state) {
        // Does nothing for a null profile. Gateway, username and delay come from the profile, and
        // state is sent unchanged as ConnectStatus.
        if (profile != null) {
            API.VPN.VPNParam  param=new API.VPN.VPNParam();
            param.VpnIp = profile.getGateway();
            param.VpnAccount = profile.getUsername();
            param.UserDelay = profile.getDelay();
            param.ConnectStatus = state;

            Call<BaseModel> call = NetConfig.create(API.VPN.class).vpnConnectRecord(new Request(param));
            call.enqueue(callback);
        }
    }

    public static void loginOut(){
        // The body is null, so only the header, account and token fields identify the session.
        Call<BaseModel> call = NetConfig.create(API.User.class).loginOut(new Request(null));
        call.enqueue(callback);
    }

    public static void postFQAClickTimes(int helpId){
        API.Help.HelpInfo info=new API.Help.HelpInfo();
        // Concatenation turns the id into text, so 42 becomes "42".
        info.FaqId=helpId+"";
        Call<BaseModel> call = NetConfig.create(API.Help.class).increaseFaqViewTimes(new Request(info));
        call.enqueue(callback);
    }
}
