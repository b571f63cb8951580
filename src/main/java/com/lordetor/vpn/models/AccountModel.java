package com.lordetor.vpn.models;

/**
 * A remembered login, saved as JSON by SharedPreferencesHelper.saveAccount.
 */
public class AccountModel {

    /**
     * These capitalised names are the saved JSON keys, so renaming them stops earlier saved
     * accounts from being read back.
     */
    private String Account;
    private String Password;

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }
}
