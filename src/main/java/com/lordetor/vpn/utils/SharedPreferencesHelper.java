/*
 * Persists app data as JSON strings in private SharedPreferences files: accounts and login info go
 * in the UserInfo file, update info in Update, and the device UUID and token in files named after
 * their keys. Each typed getter reads one string through read, converts it with Gson, and treats
 * an empty or missing value as no data; each setter converts with Gson and stores the result
 * through write. All access goes through getInstance, which needs the VpnApplication context to be
 * available.
 */
package com.lordetor.vpn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordetor.vpn.VpnApplication;
import com.lordetor.vpn.models.AccountModel;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.models.TokenModel;
import com.lordetor.vpn.models.UpdateModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 使用SharedPreferences保存用户信息,每次保存都会覆盖上次用户信息
 */
public class SharedPreferencesHelper {
    public static final String USER_INFO = "UserInfo";
    private static final String USER_ACCOUNT = "UserAccount";
    public static final String UPDATE_INFO = "Update_Info";
    public static final String UPDATE = "Update";

    /**
     * An empty list is never written, so the previously stored accounts stay in place instead of
     * being cleared.
     */
    public static void saveAccount(ArrayList<AccountModel> accounts) {
        if (accounts.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(accounts);
            SharedPreferencesHelper.write(USER_INFO, USER_ACCOUNT, json);
        }
    }

    /**
     * Returns a new empty list when nothing is stored, so a missing entry does not reach callers
     * as null.
     */
    public static ArrayList<AccountModel> getAccounts() {
        ArrayList<AccountModel> models;
        String accountJson = SharedPreferencesHelper.read(USER_INFO, USER_ACCOUNT, null);
        if (!TextUtils.isEmpty(accountJson)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // AccountModel objects rather than generic maps.
            Type userAccountList = new TypeToken<ArrayList<AccountModel>>() {
            }.getType();
            Gson gson = new Gson();
            models = gson.fromJson(accountJson, userAccountList);
        } else {
            models = new ArrayList<>();
        }

        return models;
    }

    public static void saveUserInfo(@Nullable LoginModle modle) {
        if (modle == null) {
            // Clearing stores an empty string, which getUserInfo reads back as null.
            write(USER_INFO, "info", "");
        } else {
            Gson gson = new Gson();
            write(USER_INFO, "info", gson.toJson(modle));
        }
    }


    public static LoginModle getUserInfo() {
        LoginModle modle;
        String loginInfo = read(USER_INFO, "info", "");
        if (TextUtils.isEmpty(loginInfo)) {
            modle = null;
        } else {
            Gson gson = new Gson();
            modle = gson.fromJson(loginInfo, LoginModle.class);
        }
        return modle;
    }

    public static UpdateModel getUpdateInfo() {
        UpdateModel model;
        String loginInfo = read(SharedPreferencesHelper.UPDATE, UPDATE_INFO, "");
        if (TextUtils.isEmpty(loginInfo)) {
            model = null;
        } else {
            Gson gson = new Gson();
            model = gson.fromJson(loginInfo, UpdateModel.class);
        }
        return model;
    }


    /**
     * A null model is ignored, leaving the last saved update info in place.
     */
    public static void saveUpdateInfo(@Nullable UpdateModel modle) {

        if (modle != null) {
            Gson gson = new Gson();
            write(SharedPreferencesHelper.UPDATE, UPDATE_INFO, gson.toJson(modle));
        }
    }


    /**
     * Creates the id on the first call and stores it, so later calls return the same 32-character
     * hex string until the UUID file is cleared.
     */
    public static String getUUID() {
        String UUIDStr = read("UUID", "UUID", "");
        if (TextUtils.isEmpty(UUIDStr)) {
            UUIDStr = UUID.randomUUID().toString().replace("-","");
            write("UUID", "UUID", UUIDStr);
        }
        return UUIDStr;
    }

    public static TokenModel getToken() {
        // When nothing is stored the read returns an empty string, which Gson turns into null, so
        // the null check covers both a missing token and an expired one.
        TokenModel tokenModel = new Gson().fromJson(read("Token", "Token", ""), TokenModel.class);
        if (tokenModel != null) {
            if (tokenModel.isExpire()) {
                tokenModel = null;
            }
        }
        return tokenModel;
    }

    public static void saveToken(@Nullable TokenModel tokenModel) {
        if (tokenModel != null) {
            Gson gson = new Gson();
            write("Token", "Token", gson.toJson(tokenModel, TokenModel.class));
        }

    }

    public static SharedPreferences getInstance(String fileName) {
        return VpnApplication.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String read(String fileName, String key, String defvalue) {
        return getInstance(fileName).getString(key, defvalue);
    }

    /**
     * commit writes synchronously and returns only after the value is on disk, so the calling
     * thread waits on file I/O.
     */
    public static void write(String fileName, String key, String value) {
        SharedPreferences preferences = getInstance(fileName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Removes every key in the named file, not a single entry.
     */
    public static void clearCache(String fileName) {
        SharedPreferences preferences = getInstance(fileName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
