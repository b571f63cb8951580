/*
 * Checks that both fields are filled, then sends account and password through the encrypted API
 * client. On success it stores the answered user with the typed password, remembers the account,
 * clears VpnApplication.baseUserInfo, logs two analytics events and opens the main screen as a
 * fresh task. A refused login shows the server's message, and a failure that carries a throwable
 * shows a generic warning.
 */
package com.lordetor.vpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.net.API;
import com.lordetor.vpn.net.BaseModel;
import com.lordetor.vpn.net.CustomCallBackExt;
import com.lordetor.vpn.net.NetConfig;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.AccountUtil;
import com.lordetor.vpn.utils.AdjustEvents;
import com.lordetor.vpn.utils.SharedPreferencesHelper;
import com.lordetor.vpn.utils.TDEvents;
import com.lordetor.vpn.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Login with account (or email) and password. The saved user keeps the typed password, which
 * ChangePWDActivity shows as the old one.
 */
public class LoginActivity extends BaseActivity {
    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        initView();
    }

    /**
     * Unlike the other screens this skips super.initToolbar, so the toolbar is never made the
     * action bar and gets no navigation listener.
     */
    @Override
    public void initToolbar() {
        // No back arrow: login is where the app starts or returns to after a logout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.action_sign_in));
    }

    @Override
    protected void initView() {
        mAccount = (EditText) findViewById(R.id.account);
        mPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Empty fields stop here before any request; account and pwd are final so the callback can
     * save the password and the remembered account with them.
     */
    private void login() {
        final String account = mAccount.getText().toString();
        final String pwd = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.error_field_required));
            return;
        }
        // The callback keeps info so that updateToken can send the very same request again.
        final API.User.UserInfo info = new API.User.UserInfo();
        info.UserName = account;
        info.Pwd = pwd;

        Call<BaseModel<LoginModle>> call = NetConfig.create(API.User.class).login(new Request<>(info));
        // A null context hands the account codes (110001...) to response as a refused login.
        call.enqueue(new CustomCallBackExt<BaseModel<LoginModle>>(null) {
            @Override
            public void response(Response<BaseModel<LoginModle>> response) {
                // isSuccess is true only for Code 100000; any other code shows the server's
                // Message instead.
                if (response.body().isSuccess()) {
                    LoginModle modle = response.body().getBody();
                    modle.setPwd(pwd);
                    SharedPreferencesHelper.saveUserInfo(modle);
                    AccountUtil.addAccount(account, pwd);
                    // Clearing VpnApplication.baseUserInfo drops any user info held from before
                    // this login.
                    VpnApplication.baseUserInfo = null;
                    AdjustEvents.loginEvent(LoginActivity.this);
                    TDEvents.event(LoginActivity.this, TDEvents.Event_Login);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity below, so back from the main
                    // screen cannot return here; finish closes this one as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, response.body().getMessage());
                }
            }

            @Override
            public void failure(Throwable t) {
                // A null throwable shows nothing; only a real throwable brings up the generic
                // warning.
                if (t != null) {
                    ToastUtil.showToastBar(ToastUtil.Type.Warning, getString(R.string.warning_info));
                }
            }

            @Override
            public void updateToken() {
                // Re-sends the same login with the same info and this callback, so the retried
                // answer still reaches response.
                NetConfig.create(API.User.class).login(new Request<>(info)).enqueue(this);
            }
        });
    }
}
