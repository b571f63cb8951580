/*
 * Wraps Retrofit callbacks for token-carrying calls. After filtering status-500 and empty replies
 * like CustomCallBack, it inspects the BaseModel code. Code 100003 triggers one token fetch per
 * callback instance, stores the new token with its deadline and calls updateToken. Codes 110001,
 * 110002, 110006 and 110007 open LoginActivity when a Context is available. Separately, if the
 * cached token has already expired when a reply arrives, a background refresh is started before
 * the code checks. Every other reply reaches response.
 */
package com.lordetor.vpn.net;

import android.content.Context;
import android.content.Intent;

import com.lordetor.vpn.activities.LoginActivity;
import com.lordetor.vpn.models.TokenModel;
import com.lordetor.vpn.utils.SharedPreferencesHelper;
import com.lordetor.vpn.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用于回调的包装类
 */
public abstract class CustomCallBackExt<T> implements Callback<T> {
	private int MAX_REQUEST_COUNT = 1;
	/**
	 * The count is per instance and is never reset. With MAX_REQUEST_COUNT at 1, a second 100003
	 * reply on the same callback skips the refresh, matches none of the other codes and goes to
	 * response.
	 */
	private int request_count;
	private Context context;

	public abstract void response(Response<T> response);
	public abstract void updateToken();
	public abstract void failure(Throwable throwable);

	/**
	 * The context may be null; then the login-redirect codes are passed to response instead of
	 * opening LoginActivity.
	 */
	public CustomCallBackExt(Context context) {
		this.context = context;
	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		if (response.raw().code() == 500) {
			failure(new Throwable("500"));
		} else if (response.body() == null) {
			failure(new Throwable("500"));
		} else {
			response(call, response, this);
		}
	}

	private void response(Call<T> call, Response<T> response, CustomCallBackExt<T> customCallBackExt) {
		if (TokenModel.getTokenModel().isExpire()) {  //token过期  重新获取token   防止请求已经 开始但是 token过期的
			Call<BaseModel<TokenModel>> callOfToken =
					NetConfig.create(API.Token.class).getToken(new Request(new API.Token.App()));
			callOfToken.enqueue(new CustomCallBack<BaseModel<TokenModel>>() {
				@Override
				public void response(Response<BaseModel<TokenModel>> response) {
					if (response.body().isSuccess()) {
						TokenModel.setTokenModel(response.body().Body);
						// The deadline is now plus the effective time treated as minutes, so an
						// effective time of 30 gives 30*60*1000 = 1,800,000 ms ahead.
						TokenModel.getTokenModel().setDeadline(System.currentTimeMillis() + TokenModel.getTokenModel().getEffectiveTime() * 60 * 1000);
						// 修改token后  修改本地存储token的文件  防止重新  打开程序 token 失效
						SharedPreferencesHelper.saveToken(TokenModel.getTokenModel());
					}
				}

				@Override
				public void failure(Throwable throwable) {
					// The original response is handled below either way, so this failure is not passed on.
				}
			});
		}

		if (response.body() instanceof BaseModel && ((BaseModel) (response.body())).getCode() == 100003 && request_count < MAX_REQUEST_COUNT) {
			request_count += 1;
			Call<BaseModel<TokenModel>> callOfToken =
					NetConfig.create(API.Token.class).getToken(new Request(new API.Token.App()));
			callOfToken.enqueue(new CustomCallBack<BaseModel<TokenModel>>() {
				@Override
				public void response(Response<BaseModel<TokenModel>> response) {
					if (response.body().isSuccess()) {
						TokenModel.setTokenModel(response.body().Body);
						TokenModel.getTokenModel().setDeadline(System.currentTimeMillis() + TokenModel.getTokenModel().getEffectiveTime()*60*1000);
						// On success neither response nor failure is called for the original
						// reply, so updateToken is the only hook the subclass gets to continue.
						updateToken();
						SharedPreferencesHelper.saveToken(TokenModel.getTokenModel());
					} else {
						customCallBackExt.failure(new Throwable(response.body().getMessage()));
					}
				}
				@Override
				public void failure(Throwable throwable) {
					customCallBackExt.failure(throwable);
				}
			});
		}else if(((BaseModel) (response.body())).getCode()==110001||
				((BaseModel) (response.body())).getCode()==110002||
				((BaseModel) (response.body())).getCode()==110006||
				((BaseModel) (response.body())).getCode()==110007){
			if(context==null){
				response(response);
			}else {
				context.startActivity(new Intent(context, LoginActivity.class));
				ToastUtil.showToastBar(ToastUtil.Type.Warning, ((BaseModel) (response.body())).getMessage());
				// failure receives null here, so failure implementations must tolerate a null
				// Throwable.
				failure(null);
			}
		}else {
			response(response);
		}
	}
	@Override
	public void onFailure(Call<T> call, Throwable t) {
		t.printStackTrace();
		failure(t);
	}
}
