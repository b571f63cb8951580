/*
 * Reports login and payment events to the Adjust SDK, reading each event token from a string
 * resource, so the passed Context must be able to resolve the app's resources.
 */
package com.lordetor.vpn.utils;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lordetor.vpn.R;

public class AdjustEvents {

    public static void loginEvent(Context context){
        AdjustEvent adjustEvent = new AdjustEvent(context.getString(R.string.adjust_event_login));
        Adjust.trackEvent(adjustEvent);
    }

    public static void paymentEvent(Context context){
        AdjustEvent adjustEvent = new AdjustEvent(context.getString(R.string.adjust_event_payment));
        Adjust.trackEvent(adjustEvent);
    }

}
