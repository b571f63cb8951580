/*
 * Process-wide token holder. getTokenModel lazily creates one shared instance behind the private
 * constructor, and setTokenModel can replace it with another. isExpire compares the clock against
 * Deadline, and a Deadline of -1 means none is set.
 */
package com.lordetor.vpn.models;

public class TokenModel {

    private String Token;

    private int EffectiveTime;

    private long Deadline = -1;//token截至时间 ms

    private TokenModel() {
    }

    private static TokenModel tokenModel;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public int getEffectiveTime() {
        return EffectiveTime;
    }

    public void setEffectiveTime(int effectiveTime) {
        EffectiveTime = effectiveTime;
    }

    public long getDeadline() {
        return Deadline;
    }

    public void setDeadline(long deadline) {
        Deadline = deadline;
    }

    // 截至时间前20分钟即视为过期
    public boolean isExpire() {
        // Example: with Deadline 10,000,000 ms the cutoff is 8,800,000, so at 8,800,001 this
        // returns true; with Deadline -1 it always returns false.
        return (getDeadline() != -1 && System.currentTimeMillis() > getDeadline() - 1000 * 20 * 60);
    }

    public static TokenModel getTokenModel() {
        if (tokenModel == null){
            tokenModel = new TokenModel();
        }
        return tokenModel;
    }

    public static void setTokenModel(TokenModel tokenModel) {
        TokenModel.tokenModel = tokenModel;
    }
}
