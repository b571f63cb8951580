/*
 * Holds one payment order's number, currency code, amount and signature string, with getters and
 * setters and no checks.
 */
package com.lordetor.vpn.models;

public class OrderNumModle {

    private String PayNumber;
    private String CurrencyCode;
    /**
     * Stored as a double, so amounts such as 0.1 are not exact in binary.
     */
    private double PayAmount;
    private String Sign;

    public String getSign() {
        return Sign;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public String getPayNumber() {
        return PayNumber;
    }

    public void setPayNumber(String PayNumber) {
        this.PayNumber = PayNumber;
    }

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String CurrencyCode) {
        this.CurrencyCode = CurrencyCode;
    }

    public double getPayAmount() {
        return PayAmount;
    }

    public void setPayAmount(double PayAmount) {
        this.PayAmount = PayAmount;
    }
}
