/*
 * Declares the Retrofit service interfaces for user accounts, help and FAQ, app version checks,
 * payment, VPN servers and access tokens. Every endpoint is a POST whose body is a Request
 * envelope. Each reply is parsed into BaseModel, with the expected payload as its type argument
 * where one is read. The nested field-only classes are the payloads placed in Request.Body, as
 * PublicPoast does with VPNParam and HelpInfo and CustomCallBackExt does with App.
 */
package com.lordetor.vpn.net;

import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.models.FAQModel;
import com.lordetor.vpn.models.FaqNoticeModel;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.models.OrderNumModle;
import com.lordetor.vpn.models.PayIntroModel;
import com.lordetor.vpn.models.PayModel;
import com.lordetor.vpn.models.TokenModel;
import com.lordetor.vpn.models.UpdateModel;

import java.util.ArrayList;

import org.strongswan.android.data.VpnProfile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class API {

	public interface User {
		/**
		 * This path has no leading slash, unlike most paths here, so Retrofit resolves it against
		 * the base URL's path instead of the host root. Both forms give the same URL only when the
		 * base URL has no path segment.
		 */
		@POST("api/User/Login")
		Call<BaseModel<LoginModle>> login(@Body Request parm);

		@POST("/api/User/GetAccount")
		Call<BaseModel<LoginModle>> getAccount(@Body Request parm);

		@POST("/api/User/GetUserInfo")
		Call<BaseModel<LoginModle>> getUserInfo(@Body Request header);

		@POST("/api/User/Regist")
		Call<BaseModel<LoginModle>> registerAccount(@Body Request userInfo);

		/**
		 * This returns a raw BaseModel, so only its status fields are typed; the same holds for
		 * sendEmail and findPwd.
		 */
		@POST("/api/User/LoginOut")
		Call<BaseModel> loginOut(@Body Request userInfo);

		@POST("/api/User/SendEmail")
		Call<BaseModel> sendEmail(@Body Request userInfo);

		@POST("/api/User/FindPwd")
		Call<BaseModel> findPwd(@Body Request userInfo);

		@POST("/api/User/ChangePwd")
		Call<BaseModel<LoginModle>> changePwd(@Body Request userInfo);

		@POST("/api/User/ChangeEmail")
		Call<BaseModel<LoginModle>> changeEmail(@Body Request userInfo);

		/**
		 * One payload shape is shared by the user calls, mixing login, registration and
		 * password-change fields.
		 */
		class UserInfo {
			public String ActionType;
			public String UserName;
			public String Pwd;
			public String Email;
			public String VerifyCode;
			public String OldPwd;
			public String NewPwd;
		}
	}

	public interface Help {
		@POST("/api/Help/GetFaqList")
		Call<BaseModel<ArrayList<FAQModel>>> getFaqList(@Body Request header);

		@POST("/api/Help/GetNotice")
		Call<BaseModel<FaqNoticeModel>> getNotice(@Body Request header);

		@POST("/api/Help/IncreaseFaqViewTimes")
		Call<BaseModel> increaseFaqViewTimes(@Body Request parm);

		/**
		 * FaqId is a String, so numeric ids are converted first, as PublicPoast.postFQAClickTimes
		 * does.
		 */
		class HelpInfo {
			public String FaqId;
		}
	}

	public interface Update {
		@POST("/api/AppVersion/CheckAppVersion")
		Call<BaseModel<UpdateModel>> checkAppVersion(@Body Request header);

		class UpdateInfo {
			public String Version;
			public String OrderNum;
		}
	}

	public interface Pay {
		/**
		 * 获取会员列表
		 */
		@POST("/api/User/GetUserLevelList")
		Call<BaseModel<ArrayList<PayIntroModel>>> getMemLevelList(@Body Request params);

		@POST("/api/Pay/GetPriceList")
		Call<BaseModel<ArrayList<PayModel>>> getPriceList(@Body Request header);

		@POST("/api/Pay/CreateNewPayOrder")
		Call<BaseModel<OrderNumModle>> createNewPayOrder(@Body Request params);

		@POST("/api/Pay/GetAlipaySign")
		Call<BaseModel<OrderNumModle>> getAliySign(@Body Request params);

		@POST("/api/Pay/CheckOrder")
		Call<BaseModel<LoginModle>> checkOrder(@Body Request params);

		class PayInfo {
			public String PayPlatformCode;
			public String SerialNumber;
			public String PayNumber;
			public int PriceId;
			public String LevelNum;
			public String CheckCode;
		}
	}

	public interface VPN {
		@POST("api/VpnServer/GetVpnList")
		Call<BaseModel<ArrayList<VpnProfile>>> getVpnList(@Body Request header);

		@POST("api/VpnServer/VpnConnectRecord")
		Call<BaseModel> vpnConnectRecord(@Body Request parm);

		/**
		 * These fields are package-private, so only classes in this package, such as PublicPoast,
		 * can fill them.
		 */
		class VPNParam {
			String VpnIp;
			String VpnAccount;
			int UserDelay;
			int ConnectStatus;
		}
	}

	public interface Token {
		@POST("api/Intend/GetNewToken")
		Call<BaseModel<TokenModel>> getToken(@Body Request<App> app);

		class App {
			/**
			 * The initialisers copy VpnApplication's static values each time an App is
			 * constructed.
			 */
			public String AppId = VpnApplication.AppId;
			public String AppSecret = VpnApplication.AppSecret;
		}
	}
}
