/*
 * Stand-in for the in-app billing helper's inventory class (Google's Inventory sample class, kept
 * in the project's own package): the purchases still owned, by sku; see IabHelper.
 */
package com.lordetor.vpn.utils.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap;

    Inventory(Map<String, Purchase> purchases) {
        mPurchaseMap = new HashMap<>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
