/*
 * Copies the three entries of a payment result map into fields, a null map leaving them null. Only
 * resultStatus has a getter, so callers judge the outcome from that code alone.
 */
package com.lordetor.vpn.alipay;

import java.util.Map;

/**
 * Result map of PayTask.payV2: resultStatus ("9000" paid, "8000" in process, "6001" cancelled),
 * result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
