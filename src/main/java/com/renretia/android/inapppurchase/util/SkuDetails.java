package com.renretia.android.inapppurchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing as the billing service reports it (a DETAILS_LIST entry).
 */
public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }

    public String getPrice() { return mPrice; }

    @Override
    public String toString() { return "SkuDetails:" + mSku + " " + mPrice; }
}
