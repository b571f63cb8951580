/*
 * Groups static string constants that other code reads, plus one writable static field,
 * base64EncodedPublicKey, which stays null until some code assigns it; the class has no logic.
 */
package com.lordetor.vpn.utils;

public class KeyUtil {
    public final static String notify_url = "";

    public final static String APPID = "";

    public final static String APP_PRIVATE_KEY = "";

    public static String base64EncodedPublicKey;

    public final static String PID = "";

    public final static String TARGET_ID = "";

}
