/*
 * Stand-in for the in-app billing helper (Google's IabHelper sample class, kept in the project's
 * own package). Google Play isn't here, so this plain stand-in answers unpaid: a purchase flow
 * ends as if the user cancelled it. Only a test may make the next flow complete, through
 * completeNextPurchaseForTest; no app code calls it. A completed purchase stays owned (in the
 * static "store", which outlives the activity) until it is consumed. Every listener is called
 * back on the main thread.
 */
package com.lordetor.vpn.utils.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** This stand-in device has Google services. */
    public static boolean isSuportGoogleService = true;

    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final AtomicBoolean sCompleteNextPurchase = new AtomicBoolean();
    private static int sOrderCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mDisposed;
    private int mRequestCode = -1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored; the sample class keeps it to verify each purchase's signature, while
     * nothing is verified here.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Test-only: true makes the next launchPurchaseFlow (one flow) complete the purchase.
     */
    public static void completeNextPurchaseForTest(boolean complete) {
        sCompleteNextPurchase.set(complete);
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Always reports success after a post, binding no billing service; the sample can report a
     * failed setup and throws IllegalStateException if setup already ran.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Nothing checks that setup finished or that no other async call is running, where the sample
     * throws IllegalStateException for either.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (sOwned) {
            inventory = new Inventory(sOwned);
        }
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * The listener is answered directly and no purchase screen starts; in the sample the answer
     * comes only through handleActivityResult after Google Play's screen returns.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        if (!sCompleteNextPurchase.getAndSet(false)) {
            post(new Runnable() {
                public void run() {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                }
            });
            return;
        }
        final Purchase purchase;
        synchronized (sOwned) {
            sOrderCount++;
            purchase = new Purchase(sku, extraData, UUID.randomUUID().toString(),
                    "GPA.STANDIN-" + System.currentTimeMillis() + "-" + sOrderCount);
            sOwned.put(sku, purchase);
        }
        post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) return false;
        mRequestCode = -1;
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean owned;
        synchronized (sOwned) {
            owned = sOwned.get(purchase.getSku()) == purchase;
            if (owned) sOwned.remove(purchase.getSku());
        }
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        mDisposed = true;
    }

    private void post(final Runnable callback) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed) {
                    callback.run();
                }
            }
        });
    }
}
