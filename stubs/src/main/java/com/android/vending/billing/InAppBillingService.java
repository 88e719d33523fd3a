// Stand-in for the Google Play billing service (in-app billing v3), which cannot be had here. It
// answers unpaid: nothing is owned until a purchase flow is paid, and the purchase flow
// (PurchaseActivity) ends unpaid unless test code sets `paid`. The app's IabHelper finds it by the
// billing BIND action, so the manifest declares it with that intent-filter.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Ownership lives in static fields only, so it lasts while the process runs, unlike Play's
 * records, which are kept with the user's account.
 */
public class InAppBillingService extends Service {

    /** Only test code sets this, to let the purchase flow be paid. */
    static boolean paid;

    /** The price every product is listed at. */
    private static final String LISTED_PRICE = "$0.99";

    /** Owned purchases: item type -> (sku -> purchase data). */
    private static final Map<String, Map<String, JSONObject>> owned = new HashMap<>();

    private static int orders;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            // Every requested SKU gets a listing at one fixed price with the SKU as its title,
            // whereas Play returns details only for products set up for the app.
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", LISTED_PRICE).put("title", sku).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (ownedOf(type).containsKey(sku)) return response(7);
            Intent intent = new Intent(InAppBillingService.this, PurchaseActivity.class)
                    .putExtra("packageName", packageName).putExtra("productId", sku)
                    .putExtra("type", type).putExtra("developerPayload", developerPayload);
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Ignores packageName and the continuation token, so every owned item of the type
            // comes back in one page, and no continuation token is ever added.
            Bundle bundle = response(0);
            synchronized (owned) {
                ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
                for (JSONObject purchase : ownedOf(type).values()) {
                    data.add(purchase.toString());
                    // Signatures are empty strings here, whereas Play signs each purchase's data
                    // with a key specific to the app.
                    signatures.add("");
                }
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedOf(type).keySet()));
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            }
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                for (Map.Entry<String, JSONObject> item : ownedOf("inapp").entrySet()) {
                    if (item.getValue().optString("purchaseToken").equals(purchaseToken)) {
                        ownedOf("inapp").remove(item.getKey());
                        return 0;
                    }
                }
            }
            return 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static Map<String, JSONObject> ownedOf(String type) {
        synchronized (owned) {
            Map<String, JSONObject> items = owned.get(type);
            if (items == null) owned.put(type, items = new LinkedHashMap<>());
            return items;
        }
    }

    /** Records a paid purchase of the item the buy intent names and returns its purchase JSON. */
    static String recordPurchase(Intent buyIntent) throws JSONException {
        synchronized (owned) {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA.0000-" + (++orders))
                    .put("packageName", buyIntent.getStringExtra("packageName"))
                    .put("productId", buyIntent.getStringExtra("productId"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                    .put("purchaseToken", UUID.randomUUID().toString());
            ownedOf(buyIntent.getStringExtra("type")).put(buyIntent.getStringExtra("productId"), purchase);
            return purchase.toString();
        }
    }
}
