/*
 * Reads the three entries of an authorisation result map into fields, optionally unwrapping each
 * from its braces; a null map leaves all three null, and toString then prints each as "null".
 */
package com.lordetor.vpn.alipay;

import java.util.Map;

/**
 * Result map of AuthTask.authV2 (resultStatus, result, memo); removeBrackets strips the "{" "}"
 * that may wrap each value.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = value(rawResult.get("resultStatus"), removeBrackets);
        result = value(rawResult.get("result"), removeBrackets);
        memo = value(rawResult.get("memo"), removeBrackets);
    }

    private static String value(String value, boolean removeBrackets) {
        // Braces are stripped only when both ends have them: "{abc}" gives "abc", while "{abc" or
        // a null value passes through unchanged.
        if (removeBrackets && value != null && value.startsWith("{") && value.endsWith("}")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
