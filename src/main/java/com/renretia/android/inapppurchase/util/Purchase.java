/*
 * Parses one purchase JSON string once, in the constructor, into fields and keeps the raw text for
 * toString; the getters only return these parsed values.
 */
package com.renretia.android.inapppurchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (its INAPP_PURCHASE_DATA JSON).
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // The JSONObject constructor throws JSONException for text that is not a JSON object,
        // while the opt reads below never throw and give "" for a missing string and 0 for a
        // missing number.
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers "token", falls back to "purchaseToken" when it is absent, and gives "" when both
        // are missing.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() { return mOrderId; }

    public String getPackageName() { return mPackageName; }

    public String getSku() { return mSku; }

    public long getPurchaseTime() { return mPurchaseTime; }

    public int getPurchaseState() { return mPurchaseState; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    public String getToken() { return mToken; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
