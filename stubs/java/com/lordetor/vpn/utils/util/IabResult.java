/*
 * Stand-in for the in-app billing helper's result class (Google's IabResult sample class, kept in
 * the project's own package); see IabHelper.
 */
package com.lordetor.vpn.utils.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Only 0, 8 and -1005 get names here, while the sample's getResponseDesc names every
        // billing and helper code.
        String desc = response == IabHelper.BILLING_RESPONSE_RESULT_OK ? "0:OK"
                : response == IabHelper.IABHELPER_USER_CANCELLED ? "-1005:User cancelled"
                : response == IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED ? "8:Item not owned"
                : response + ":Unknown";
        if (message == null || message.trim().length() == 0) {
            mMessage = desc;
        } else {
            mMessage = message + " (response: " + desc + ")";
        }
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
