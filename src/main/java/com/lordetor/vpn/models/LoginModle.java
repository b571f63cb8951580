/*
 * Plain holder for a user's account data: identifiers, password, email and nickname, level number,
 * remaining VIP time, an email-verification flag and VPN connection limit and count. It has only
 * getters and setters. Email and NickName start as empty strings, while the other String fields
 * start as null and the numbers at zero.
 */
package com.lordetor.vpn.models;

public class LoginModle {

    private String UserAc;
    private String Account;
    private String Pwd;
    /**
     * Starting at an empty string means getEmail returns "" rather than null when no email was
     * set.
     */
    private String Email = "";
    private int LevelNum;
    private String NickName = "";
    private int VipRemainTime;
    private boolean IsVerifyEmail;
    /**
     * Limit and current count are stored side by side, and nothing in this class compares them.
     */
    private int VpnConnectUpLimit;
    private int ConnectingCount;

    public String getUserAc() {
        return UserAc;
    }

    public void setUserAc(String UserAc) {
        this.UserAc = UserAc;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String Pwd) {
        this.Pwd = Pwd;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public int getLevelNum() {
        return LevelNum;
    }

    public void setLevelNum(int LevelNum) {
        this.LevelNum = LevelNum;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public int getVipRemainTime() {
        return VipRemainTime;
    }

    public void setVipRemainTime(int VipRemainTime) {
        this.VipRemainTime = VipRemainTime;
    }

    public boolean isIsVerifyEmail() {
        return IsVerifyEmail;
    }

    public void setIsVerifyEmail(boolean IsVerifyEmail) {
        this.IsVerifyEmail = IsVerifyEmail;
    }

    public int getVpnConnectUpLimit() {
        return VpnConnectUpLimit;
    }

    public void setVpnConnectUpLimit(int VpnConnectUpLimit) {
        this.VpnConnectUpLimit = VpnConnectUpLimit;
    }

    public int getConnectingCount() {
        return ConnectingCount;
    }

    public void setConnectingCount(int ConnectingCount) {
        this.ConnectingCount = ConnectingCount;
    }
}
