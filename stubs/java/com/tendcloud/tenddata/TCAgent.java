/*
 * Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata.TCAgent), which no package
 * registry serves. Sends nothing anywhere: each call is only written to the log (tag "TCAgent").
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        Log.i(TAG, "setReportUncaughtExceptions " + enabled);
    }

    public static void setAntiCheatingEnabled(Context context, boolean enabled) {
        Log.i(TAG, "setAntiCheatingEnabled " + enabled);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        Log.i(TAG, "onEvent " + eventId + " / " + eventLabel);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map map) {
        Log.i(TAG, "onEvent " + eventId + " / " + eventLabel + " " + map);
    }
}
