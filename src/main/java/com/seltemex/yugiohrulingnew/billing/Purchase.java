/*
 * Keeps the raw purchase JSON and reads the sku from its productId field during construction. Data
 * that does not parse or lacks productId throws JSONException, and no Purchase is created.
 */
package com.seltemex.yugiohrulingnew.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it in its JSON purchase data.
 */
public class Purchase {
    private String itemType;
    private String json;
    private String sku;

    Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + json;
    }
}
