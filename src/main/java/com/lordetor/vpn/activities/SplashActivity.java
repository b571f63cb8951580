package com.lordetor.vpn.activities;

import android.content.Intent;
import android.os.Bundle;

import com.lordetor.vpn.models.TokenModel;
import com.lordetor.vpn.utils.SharedPreferencesHelper;

/**
 * Launcher: takes back the saved token and opens the main screen for a saved user, else login.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no setContentView: this screen only routes and finishes.
        initView();
    }

    @Override
    protected void initView() {
        // getToken gives null for no token or one that has expired; a new one is fetched then.
        TokenModel tokenModel = SharedPreferencesHelper.getToken();
        if (tokenModel != null) {
            TokenModel.setTokenModel(tokenModel);
        }
        // Routing depends only on the saved user, not on whether a token was restored.
        if (SharedPreferencesHelper.getUserInfo() != null) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finished so that back from the next screen leaves the app instead of coming here.
        finish();
    }
}
