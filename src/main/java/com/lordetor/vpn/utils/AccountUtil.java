/*
 * Stores a single login account in preferences. addAccount empties the cached list, adds one
 * AccountModel and saves it, so each call replaces the previously saved account rather than
 * appending to it.
 */
package com.lordetor.vpn.utils;

import com.lordetor.vpn.models.AccountModel;

import java.util.ArrayList;

public class AccountUtil {

    /**
     * Loaded lazily from preferences on the first addAccount call and kept for the life of the
     * process afterwards.
     */
    private static ArrayList<AccountModel> accountData;

    /**
     * Reads fresh from storage on every call and never consults accountData.
     */
    public static ArrayList<AccountModel> getAccountList() {
        return SharedPreferencesHelper.getAccounts();
    }

    public static void addAccount(String account, String pwd) {
        if (accountData != null) {
            accountData.clear();
        } else {
            accountData = SharedPreferencesHelper.getAccounts();
            accountData.clear();
        }

        AccountModel model = new AccountModel();
        model.setAccount(account);
        model.setPassword(pwd);
        accountData.add(model);

        SharedPreferencesHelper.saveAccount(accountData);
    }

    private static boolean isContaint(String email) {
        boolean isContaint = false;
        for (int i = 0; i < accountData.size(); i++) {
            if (email.equals(accountData.get(i).getAccount())) {
                isContaint = true;
                break;
            }
        }
        return isContaint;
    }

}
