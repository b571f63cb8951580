/*
 * Stand-in for strongSwan's Android client class of this name. strongSwan's Android client is
 * served by no package registry, so this small replacement gives the app's Application its base
 * class and the static application context.
 */
package org.strongswan.android.logic;

import android.app.Application;
import android.content.Context;

/**
 * No native libraries are loaded here, unlike strongSwan's class.
 */
public class StrongSwanApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        StrongSwanApplication.mContext = getApplicationContext();
    }

    /**
     * Returns the current application context
     */
    public static Context getContext() {
        return StrongSwanApplication.mContext;
    }
}
