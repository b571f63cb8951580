/*
 * Sets up process-wide state for the VPN client. On startup it configures two analytics SDKs,
 * fills the shared request header with device and app details, and copies secrets from the native
 * "ndk" library into static fields of CA, DES and KeyUtil. It then applies the current system
 * language through LocaleHelper. The public static fields are read elsewhere as global state, so
 * they hold real values only after onCreate has run. A lifecycle callback forwards activity resume
 * and pause to Adjust.
 */
package com.lordetor.vpn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.lordetor.vpn.activities.SplashActivity;
import com.lordetor.vpn.models.LoginModle;
import com.lordetor.vpn.net.Request;
import com.lordetor.vpn.utils.CA;
import com.lordetor.vpn.utils.DES;
import com.lordetor.vpn.utils.KeyUtil;
import com.lordetor.vpn.utils.LocaleHelper;
import com.lordetor.vpn.utils.SharedPreferencesHelper;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.StrongSwanApplication;

public class VpnApplication extends StrongSwanApplication {
    /**
     * Filled from the native getters in onCreate; until then both are empty strings.
     */
    public static String AppId = "";
    public static String AppSecret = "";
    /**
     * Set by initHeader from the package info; they stay empty if the package lookup fails.
     */
    public static String VersionName = "";
    public static String VersionCode = "";
    /**
     * Stays null unless READ_PHONE_STATE was already granted when initHeader ran.
     */
    public static String imei = null;
    public static int mActiveTime = -1;
    public static boolean isVerifyEmail = false;
    /**
     * Cached by getUserInfo on its first successful lookup.
     */
    public static LoginModle baseUserInfo;

    static {
        // Runs when the class is initialised, before onCreate, so the native getters below are
        // linked before their first call.
        System.loadLibrary("ndk");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String appToken = getString(R.string.appToken);
        // With DEBUG false this picks the production environment. Buffering and background sending
        // are both turned off, so events go out as they happen and not while the app is in the
        // background.
        String environment = BuildConfig.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.SUPRESS); // suppress command line logs in release build
        config.setEventBufferingEnabled(false);
        config.setSendInBackground(false);
        Adjust.onCreate(config);
        // Adjust needs a resume and pause call for each activity; the callback class below
        // supplies them for every activity in the app.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());


        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
        // Anti-cheating is switched on only when DEBUG is true.
        TCAgent.setAntiCheatingEnabled(this, BuildConfig.DEBUG);

        // initHeader runs before the secrets are loaded and before putLocalLangvage below, so the
        // header's LanguageCode is computed from what LocaleHelper held before this start.
        initHeader();

        //加固信息
        AppId = getAppId();
        AppSecret = getAppSecret();
        CA.caString = getCAStr();
        DES.secretKey = getDESKey();
        KeyUtil.base64EncodedPublicKey = getPublicKey();

        //初始化国际化
        LocaleHelper.putLocalLangvage(this.getBaseContext(), getLocalLanguage());
        LocaleHelper.onAttach(getBaseContext(), getLocalLanguage());
    }

    public native static String getAppId();

    public native static String getAppSecret();

    public native static String getDESKey();

    public native static String getCAStr();

    public native static String getPublicKey();

    /**
     * On Android N and later the first entry of the configuration's locale list is used; earlier
     * versions fall back to the JVM default locale. Both return a language code such as "en".
     */
    public String getLocalLanguage() {
        String languageToUse;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            languageToUse = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            languageToUse = Locale.getDefault().getLanguage();
        }
        return languageToUse;
    }

    /**
     * Fills the singleton Request.HEADER with device and app identifiers, and leaves any value
     * that cannot be read as null. IMEI stays null without the phone-state permission, SN stays
     * null if reflecting on Build.SERIAL throws, and AppVersion stays null if the package lookup
     * fails. Platform is fixed at 0.
     */
    private void initHeader() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = phoneMgr.getDeviceId();
        }
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String SnCode = null;
        try {
            Class<?> serialNumberClass = Build.class;
            // Reading SERIAL by reflection means a missing or inaccessible field only logs a stack
            // trace instead of stopping startup.
            Field serialNumberField = serialNumberClass.getField("SERIAL");
            SnCode = serialNumberField.get(null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request.HEADER header = Request.HEADER.getHeader();
        header.SystemVersion = Build.VERSION.RELEASE;
        try {
            // The int versionCode becomes a string by concatenation, so a code of 1006 is stored
            // as "1006".
            VersionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode + "";
            VersionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            header.AppVersion = VersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        header.UUID = SharedPreferencesHelper.getUUID();

        header.Factory = Build.BRAND;
        header.Model = Build.MODEL;
        header.Platform = 0;
        header.IMEI = imei;
        header.SN = SnCode;
        header.AndroidId = android_id;
        header.LanguageCode = LocaleHelper.getLanguageCode(this);

        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The MAC comes from the current Wi-Fi connection info.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        header.Mac = wifiInfo.getMacAddress();
    }

    @Override
    public Resources getResources() {
        // Each call applies a freshly defaulted Configuration to the resources before returning
        // them. Every caller, including getLocalLanguage, therefore reads through that updated
        // object.
        Resources res = super.getResources();
        Configuration conf = new Configuration();
        conf.setToDefaults();
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the reported language differs from the one LocaleHelper stored, and only
        // before Android N. It then stores the new default language, deletes all saved VPN
        // profiles and restarts at SplashActivity. CLEAR_TASK together with NEW_TASK lets the
        // restart come from the application context and drops the existing activities.
        if (!getLocalLanguage().equals(LocaleHelper.getLocalData(this))) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                LocaleHelper.putLocalLangvage(this, Locale.getDefault().getLanguage());
                VpnProfileDataSource mDataSource = new VpnProfileDataSource(this);
                mDataSource.open();
                mDataSource.deleteAllVpnProfile();
                mDataSource.close();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Lazily loads the user from SharedPreferencesHelper and caches it; while that lookup returns
     * null it repeats on every call.
     */
    public static LoginModle getUserInfo() {
        if (null == baseUserInfo) {
            baseUserInfo = SharedPreferencesHelper.getUserInfo();
        }

        return baseUserInfo;
    }

    /**
     * Removes asterisks, tabs, newlines and carriage returns but keeps spaces, so "a*b\tc d\n"
     * becomes "abc d". A null input yields an empty string.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\*|\t|\n|\r");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Registered in onCreate so Adjust's resume and pause hooks fire for every activity; the other
     * callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
