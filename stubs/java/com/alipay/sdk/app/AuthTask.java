/*
 * Stand-in for the Alipay SDK's AuthTask. Without the Alipay app there is nobody to authorise, so
 * authV2 answers like an authorisation the user cancelled (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.cancelled();
    }
}
