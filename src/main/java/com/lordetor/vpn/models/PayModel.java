/*
 * Holds one price option: id, name, level number, currency code, charged amount, original amount,
 * a discount figure and a product id string. It only stores values through getters and setters and
 * computes nothing, so any relation between Amount, OriginalAmount and ShowDiscount is left to
 * whoever fills it.
 */
package com.lordetor.vpn.models;

public class PayModel {

    private int PriceId;
    private String PriceName;
    private int LevelNum;
    private String CurrencyCode;
    /**
     * Money values are doubles, so arithmetic on them can carry binary rounding error.
     */
    private double Amount;
    private double OriginalAmount;
    private double ShowDiscount;
    private String ProductId;

    public int getPriceId() {
        return PriceId;
    }

    public void setPriceId(int PriceId) {
        this.PriceId = PriceId;
    }

    public String getPriceName() {
        return PriceName;
    }

    public void setPriceName(String PriceName) {
        this.PriceName = PriceName;
    }

    public int getLevelNum() {
        return LevelNum;
    }

    public void setLevelNum(int LevelNum) {
        this.LevelNum = LevelNum;
    }

    public String getCurrencyCode() {
        return CurrencyCode;
    }

    public void setCurrencyCode(String CurrencyCode) {
        this.CurrencyCode = CurrencyCode;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public double getOriginalAmount() {
        return OriginalAmount;
    }

    public void setOriginalAmount(double OriginalAmount) {
        this.OriginalAmount = OriginalAmount;
    }

    public double getShowDiscount() {
        return ShowDiscount;
    }

    public void setShowDiscount(double ShowDiscount) {
        this.ShowDiscount = ShowDiscount;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }
}
