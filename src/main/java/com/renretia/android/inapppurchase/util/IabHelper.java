/*
 * Drives the billing service through a fixed order of calls: construct, call startSetup and wait
 * for an OK result, run purchase, inventory or consume operations, then dispose. mSetupDone and
 * mDisposed gate every operation. mAsyncInProgress, set by flagStartAsync and cleared by
 * flagEndAsync, lets only one operation run at a time. Queries and consumes run on worker threads
 * with a captured service reference and post their results through mHandler. A purchase stays in
 * progress until the activity passes its result to handleActivityResult.
 */
package com.renretia.android.inapppurchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's helper for Google Play in-app billing (v3). startSetup binds the billing service;
 * then it runs purchase flows, inventory queries and consumption of "inapp" items against it.
 * One async operation runs at a time; listeners are called on the main thread. Purchase
 * signatures are not checked here: the purchase data goes to the server (purchase_histories).
 */
public class IabHelper {
    /**
     * Codes as the billing service returns them from its calls or in a RESPONSE_CODE entry.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    /**
     * The helper's own result codes, for failures on this side of the service, such as a
     * RemoteException or an unreadable reply.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;

    boolean mDebugLog = false;
    boolean mSetupDone = false;
    boolean mDisposed = false;
    boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, used only in flagStartAsync's exception message; empty when
     * none runs.
     */
    String mAsyncOperation = "";
    Context mContext;
    String mPackageName;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Request code and listener of the purchase flow waiting for its activity result; a non-null
     * listener marks that flow as pending.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Tied to the main looper, so results from worker threads reach listeners on the main thread
     * whichever thread started the operation.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the helper does not hold on to a passed activity.
        mContext = ctx.getApplicationContext();
        mPackageName = mContext.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the service that answers the billing BIND action and checks that it supports billing
     * v3 for in-app items; the listener hears the outcome.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Setup may run only once per instance and never after dispose.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // When nothing answers the action, the listener is called at once, on the caller's thread,
        // and nothing is bound.
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that completes after dispose is ignored, and its listener is never
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only OK counts as set up; any other code, the helper's remote-exception code
                // included, leaves later operations throwing, while the listener gets the code
                // either way.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Billing setup response: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        // The first matching service is bound through an explicit component, which bindService
        // needs on current Android.
        ServiceInfo info = services.get(0).serviceInfo;
        serviceIntent.setComponent(new ComponentName(info.packageName, info.name));
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        // Clearing the fields after unbinding means a second dispose skips unbindService. All
        // later calls fail checkNotDisposed, and async results that still arrive are dropped by
        // their mDisposed check.
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) mContext.unbindService(mServiceConn);
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts the billing service's purchase screen for an in-app item; the result comes back
     * through the activity's onActivityResult, which must pass it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Throws if another operation runs; after a successful launch the flag stays set until
        // handleActivityResult clears it.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // The developer payload is empty.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the screen starts so handleActivityResult can match the result to
                // this flow.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Each failure path clears the pending state and the async flag before telling the
        // listener synchronously with a null purchase, so the listener can start another
        // operation.
        mPurchaseListener = null;
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Ends the purchase flow started with this request code and tells its listener; returns false
     * for results that are not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or any that arrive when no purchase is pending, such
        // as a second delivery, are left to the caller. The pending state is cleared before the
        // listener runs.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        // Without data the response is IABHELPER_BAD_RESPONSE; with data but no RESPONSE_CODE
        // extra, getResponseCode reads OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        logDebug("Purchase result " + resultCode + ", response " + response);
        IabResult result;
        Purchase purchase = null;
        // Cancellation is checked first and wins over any code; e.g. RESULT_OK with RESPONSE_CODE
        // 7 reports 7, while RESULT_OK with no code and purchase JSON yields a parsed Purchase and
        // OK.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (purchaseData == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData.");
        } else {
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Queries the owned in-app items and their listings in the background. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The worker keeps using the reference it started with, even if dispose later nulls
        // mService.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(service);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared on the main thread before the listener runs, so the
                        // listener can start the next operation; after dispose the flag is still
                        // cleared but the listener is skipped.
                        flagEndAsync();
                        if (!mDisposed && listener != null) listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    Inventory queryInventory(IInAppBillingService service) throws IabException {
        Inventory inventory = new Inventory();
        try {
            String continueToken = null;
            do {
                // Owned purchases arrive in pages; each page's continuation token is passed to the
                // next call until the service sends none or an empty one.
                Bundle owned = service.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    // A failing page aborts the whole query and discards the purchases gathered so
                    // far.
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));

            // Listings are requested only for owned SKUs, and the call is skipped when nothing is
            // owned, which gives an empty Inventory with an OK result.
            ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
            if (!skus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = service.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, query);
                int response = getResponseCode(details);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (RemoteException e) {
            // Transport and JSON failures become an IabException carrying the helper's codes, the
            // only exception queryInventoryAsync catches.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /** Consumes an owned in-app item in the background, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // A non-OK consume code is not thrown; it becomes the result code the listener
                    // gets, with the SKU in the message.
                    int response = service.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** Marks the running async operation as ended, so that another can start. */
    public void flagEndAsync() {
        // Clears the operation name along with the flag; calling it when nothing runs changes
        // nothing.
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    void flagStartAsync(String operation) {
        // A second operation started while one runs throws rather than waiting.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /** A missing RESPONSE_CODE means OK, as the billing service sends it. */
    static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // Number covers an Integer or Long code; a null bundle or a non-numeric value also reads
        // as OK.
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    void logDebug(String msg) {
        // Messages are written only after enableDebugLogging(true).
        if (mDebugLog) Log.d(TAG, msg);
    }
}
