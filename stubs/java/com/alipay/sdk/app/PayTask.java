/*
 * Stand-in for the Alipay SDK's PayTask. The real SDK needs the Alipay app or Alipay's web
 * cashier to take a payment, and neither exists here, so payV2 answers like a payment the user
 * cancelled (resultStatus "6001", nothing paid). Only a test may make the next payment answer paid
 * ("9000"), through setPaidForTest; no app code calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    private static final AtomicBoolean sPaidForTest = new AtomicBoolean();

    public PayTask(Activity activity) {
    }

    /**
     * Test-only: true makes the next payV2 call (one call) answer paid, "9000".
     */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest.set(paid);
    }

    /**
     * Returns at once on any thread; the real call blocks.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (sPaidForTest.getAndSet(false)) {
            return result("9000", orderInfo + "&trade_status=\"TRADE_SUCCESS\"", "");
        }
        return cancelled();
    }

    static Map<String, String> cancelled() {
        return result("6001", "", "用户中途取消");
    }

    private static Map<String, String> result(String status, String result, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }
}
