/*
 * Maps each sku to its purchase. Adding a second purchase with the same sku replaces the first,
 * and an sku that is not owned gives null.
 */
package com.seltemex.yugiohrulingnew.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class Inventory {
    private Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
