package com.lordetor.vpn.utils;

import android.content.Context;

import com.lordetor.vpn.R;

/**
 * Membership time (VipRemainTime, in hours) as shown: whole days from 24 hours on, else hours.
 */
public class ScreenUtils {

    /**
     * 0 = shown in days, 1 = shown in hours.
     */
    public static int getTimeType(int hours) {
        // 24 hours is the first value shown in days, as 1 day.
        return hours >= 24 ? 0 : 1;
    }

    /**
     * e.g. 720 gives "30 days" and 5 gives "5 hours".
     */
    public static String getTime(Context context, int hours) {
        if (getTimeType(hours) == 0) {
            // Only whole days are shown and the rest is dropped: 47 hours shows as 1 day.
            return hours / 24 + " " + context.getString(R.string.day);
        }
        return hours + " " + context.getString(R.string.hour);
    }
}
