/*
 * Abstract base for fragments that sell in-app items. It holds the billing helper and listener
 * slots that subclasses fill, reads the stylist name and id from the arguments, and reports a
 * finished purchase to the server. createRequestData turns a Purchase into form fields and, when
 * online, passes them to submitPurchaseData. On success, submitPurchaseData either opens a timer
 * screen and starts the socket service for a non-pro user, or calls the subclass hook
 * onSuccessPayment for a pro user. A failure sets both consumption-failed preferences and
 * re-enables the button; the helper is disposed in onDestroy.
 */
package com.renretia.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renretia.android.inapppurchase.util.IabHelper;
import com.renretia.android.inapppurchase.util.Purchase;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

public abstract class InAppPurchaseFragment extends BaseFragment {

    public static final String TAG = "InAppPurchaseFragment";
    /**
     * Product ids requested from the store for a one-time chat purchase and for the monthly and
     * yearly subscriptions.
     */
    protected static final String ITEM_ID_USER_SUBSCRIPTION = "styl.one.time.chat.inapp.id";
    protected static final String ITEM_ID_MONTHLY_SUBSCRIPTION = "styl.montly.subscription.inapp.id";
    protected static final String ITEM_ID_YEARLY_SUBSCRIPTION = "styl.yearly.subscription.inapp.id";
    protected static final int YEARLY_SUBSCRIPTION_DAYS = 365, MONTHLY_SUBSCRIPTION_DAYS = 30;
    /**
     * Created by subclasses; this class only disposes it.
     */
    protected IabHelper billingHelper;
    protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    protected IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    protected IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;
    protected String stylistName;
    protected int stylistId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            stylistName = bundle.getString("intent_key_user_name");
            stylistId = bundle.getInt("intent_key_user_id");
        } else {
            Log.e(TAG, "Argument is null!");
        }
    }

    /**
     * A null purchase sends nothing. subscription_days is added only for pro accounts, from the
     * stored day count. Offline, a toast is shown and nothing is posted.
     */
    public void createRequestData(Purchase purchase, String price, Button button, int userId, String username) {
        Map<String, String> mParam = new HashMap<>();
        if (purchase != null) {
            mParam.put("purchase_json[packageName]", purchase.getPackageName());
            mParam.put("purchase_json[orderId]", purchase.getOrderId());
            mParam.put("purchase_json[productId]", purchase.getSku());
            mParam.put("purchase_json[developerPayload]", purchase.getDeveloperPayload());
            mParam.put("purchase_json[purchaseTime]", "" + purchase.getPurchaseTime());
            mParam.put("purchase_json[purchaseState]", "" + purchase.getPurchaseState());
            mParam.put("purchase_json[purchaseToken]", purchase.getToken());
            mParam.put("req_type", "android");
            mParam.put("price", price);
            if (StylSharedPrefs.isStylPro())
                mParam.put("subscription_days", "" + StylSharedPrefs.getSubscriptionDays());
            if (isNetworkAvailable()) {
                submitPurchaseData(mParam, button, userId, username);
            } else {
                showNetworkErrorToast();
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeBillingHelper();
    }

    /**
     * Clearing the field means a second call, such as the one from onDestroy, finds null and skips
     * dispose.
     */
    protected void disposeBillingHelper() {
        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;
    }

    protected boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        Log.d(TAG, "verifyDeveloperPayload - " + payload);
        return true;
    }

    /**
     * Posts the parameters as the form body with the shared auth headers and the ServiceLocator
     * retry policy. The button is made clickable again on both success and failure. Which success
     * branch runs depends on isStylPro at the moment the response arrives.
     */
    public void submitPurchaseData(final Map<String, String> mParams, final Button button, final int userId, final String username) {
        showProgressDialog();
        // Only the keys are logged, not the purchase values.
        for (Map.Entry s : mParams.entrySet()) {
            Log.d(TAG, "Value -   " + s.getKey());
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://www.shop-app.example/api/v2/purchase_histories/", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                enableBtn(button);
                Log.d(TAG, " Responce - " + s);
                hideProgressDialog();
                // Non-pro: clears the user failure flag, opens the timer only when a username was
                // given, and starts the socket service if the fragment is still attached. Pro:
                // clears the stylist failure flag and reports the stored subscription days.
                if (!StylSharedPrefs.isStylPro()) {
                    StylSharedPrefs.setUserConsumptionFailed(false);
                    if (!TextUtils.isEmpty(username)) {
                        LaunchTimerFragment(userId, username);
                    }
                    if (activity != null)
                        activity.startService(new Intent(activity, SocketConnectionService.class));
                } else {
                    StylSharedPrefs.setStylistConsumptionFailed(false);
                    onSuccessPayment(true, StylSharedPrefs.getSubscriptionDays());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                hideProgressDialog();
                // Both flags are set on any failure, because the error path does not check which
                // kind of purchase was sent.
                StylSharedPrefs.setUserConsumptionFailed(true);
                StylSharedPrefs.setStylistConsumptionFailed(true);
                enableBtn(button);
                Utility.checkErrorResponse(volleyError, activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mParams;
            }
        };

        Log.d(TAG, "purchase url -- " + request.getUrl());
        try {
            Log.d(TAG, "purchase url getHeaders -- " + request.getHeaders().keySet());
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        request.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    /**
     * Passes the user under the same argument keys that onActivityCreated here reads,
     * intent_key_user_id and intent_key_user_name.
     */
    private void LaunchTimerFragment(int userId, String username) {
        StylProTimerFragment timerFragment = new StylProTimerFragment();
        Bundle sData = new Bundle();
        sData.putInt("intent_key_user_id", userId);
        sData.putString("intent_key_user_name", username);
        timerFragment.setArguments(sData);
        addFragment(timerFragment, StylProTimerFragment.TAG);
    }

    private void enableBtn(Button btn) {
        if (btn != null)
            btn.setClickable(true);

    }

    /**
     * Called only from the pro success branch, always with true and the stored subscription day
     * count.
     */
    public abstract void onSuccessPayment(boolean isConsumed, int day);
}
