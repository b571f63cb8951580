/*
 * Stand-in for the in-app billing helper's purchase class (Google's Purchase sample class, kept in
 * the project's own package); see IabHelper.
 */
package com.lordetor.vpn.utils.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOrderId;

    Purchase(String sku, String developerPayload, String token, String orderId) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mToken = token;
        mOrderId = orderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + mSku + ", orderId:" + mOrderId + ")";
    }
}
