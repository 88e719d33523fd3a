/*
 * Screen where a user buys a one-time chat with a stylist through in-app billing via IabHelper;
 * billingHelper, the listener fields, stylistId, stylistName and createRequestData come from
 * InAppPurchaseFragment. onCreate starts billing setup. onActivityCreated binds the views, fills
 * the header and builds the purchase, consume and inventory listeners. A tap either launches the
 * purchase flow or, after an earlier consumption failure, re-queries inventory. After a successful
 * purchase, the inventory query consumes the item and passes the purchase and its price to
 * createRequestData.
 */
package com.renretia.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.inapppurchase.util.IabHelper;
import com.renretia.android.inapppurchase.util.IabResult;
import com.renretia.android.inapppurchase.util.Inventory;
import com.renretia.android.inapppurchase.util.Purchase;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

public class ConsumerPaymentFragment extends InAppPurchaseFragment implements android.view.View.OnClickListener, IabHelper.OnIabSetupFinishedListener {
    public final static String TAG = "ConsumerPaymentFragment";
    /**
     * Passed to launchPurchaseFlow; handleActivityResult in onActivityResult uses it to match the
     * Play result to the pending purchase.
     */
    public static final int REQUEST_CODE = 1001;
    private Button btnPurchaseChat;
    private TextView txtTotalCharge;

    /**
     * On a successful query, a chat item that is still owned and whose payload verifies gets
     * consumed so it can be bought again. The button is re-enabled whether or not the query
     * succeeded.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (billingHelper != null && result.isSuccess()) {

                btnPurchaseChat.setClickable(true);
                if (inventory.hasPurchase("styl.one.time.chat.inapp.id")) {
                    Purchase purchase = inventory.getPurchase("styl.one.time.chat.inapp.id");
                    if (purchase != null && verifyDeveloperPayload(purchase)) {
                        Log.d(TAG, "Consuming it." + inventory.getPurchase("styl.one.time.chat.inapp.id"));
                        billingHelper.consumeAsync(inventory.getPurchase("styl.one.time.chat.inapp.id"), mConsumeFinishedListener);
                    }
                }

            }
            btnPurchaseChat.setClickable(true);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup starts before the view exists; its result arrives in onIabSetupFinished.
        initializeBillingSetUp();
    }

    protected void initializeBillingSetUp() {
        Log.d(TAG, "Starting Billing setup.");
        billingHelper = new IabHelper(getActivity(),
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            Log.d(TAG, "Setup started.");
        } else {
            // On failure, setup is retried with a newly built helper.
            initializeBillingSetUp();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_chat_payment, null);
        return rootview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must follow super.onActivityCreated, which looks up txtHeader and imgBttnLeft used by
        // setData; the views are bound before setData reads them.
        initializeView(getView());
        setData();
        // The listeners are built here, before the user can tap the purchase button.
        performPurchaseOperation();


    }

    private void initializeView(View view) {
        txtTotalCharge = (TextView) view.findViewById(R.id.txtTotalCharge);
        btnPurchaseChat = (Button) view.findViewById(R.id.btnPurchaseChat);

    }

    private void setData() {
        txtTotalCharge.setText(String.format(getString(R.string.total_charged_message),stylistName));
        // R.drawable.ic_back is the DRAWABLE_BACK case, so the left button pops the back stack.
        changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        txtHeader.setText(getString(R.string.header_stypro_chats_payment));
        btnPurchaseChat.setOnClickListener(this);

    }


    /**
     * The button is disabled to block a second launch while the flow runs; it is re-enabled if
     * launching throws.
     */
    private void purchaseItem(String purchaseId) {
        try {
            btnPurchaseChat.setClickable(false);
            billingHelper.launchPurchaseFlow(activity, purchaseId, REQUEST_CODE, mPurchaseFinishedListener);
        } catch (Exception e) {
            btnPurchaseChat.setClickable(true);
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccessPayment(boolean isSucess, int responseCode) {
    }


    private void performPurchaseOperation() {
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (billingHelper == null) {
                    btnPurchaseChat.setClickable(true);
                    return;
                }
                if (result.isFailure()) {

                    btnPurchaseChat.setClickable(true);
                    Log.d(TAG, "Purchase Failed responce code =   " + result.getResponse());
                    // An already-owned result sets the consumption-failed flag, so the next tap
                    // re-queries inventory instead of buying again.
                    if (result.getResponse() == billingHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                        Log.d(TAG, "Purchase Already Own responce code  =   " + result.getResponse());
                        StylSharedPrefs.setUserConsumptionFailed(true);
                    }
                    return;
                }
                else if (result.isSuccess()) {
                    Log.d(TAG, "Purchased successful.");
                    // Only the chat item triggers the inventory query that consumes it and sends
                    // the request.
                    if ("styl.one.time.chat.inapp.id".equals(purchase.getSku())) {
                        billingHelper.queryInventoryAsync(mReceivedInventoryListener);
                    }

                }
            }


        };


        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (billingHelper == null) return;

                if (result.isSuccess()) {
                    Log.d(TAG, "Consumption Successful.");
                    // This flag decides which branch onClick takes on the next tap.
                    StylSharedPrefs.setUserConsumptionFailed(false);
                } else {
                    Log.d(TAG, "Consumption Failed.");
                    StylSharedPrefs.setUserConsumptionFailed(true);
                }
            }
        };


        mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (billingHelper == null) return;
                // After a failed query, the code still goes on to check inv when it is non-null.
                if (result.isFailure()) {
                    Log.d(TAG, "Failed inventry information");
                    btnPurchaseChat.setClickable(true);
                }
                if (inv != null) {
                    boolean purchaseFlag = inv.hasPurchase("styl.one.time.chat.inapp.id");
                    if (purchaseFlag) {
                        // Consumption starts before createRequestData; its outcome only updates
                        // the flag and does not affect the request.
                        billingHelper.consumeAsync(inv.getPurchase("styl.one.time.chat.inapp.id"), mConsumeFinishedListener);
                        Log.i(TAG, "purchase json " + inv.getPurchase("styl.one.time.chat.inapp.id"));
                        // The request is sent only when item details with a non-empty price are
                        // present; otherwise the missing price is logged.
                        if (inv.getSkuDetails("styl.one.time.chat.inapp.id") != null && !TextUtils.isEmpty(inv.getSkuDetails("styl.one.time.chat.inapp.id").getPrice())) {
                            Log.i(TAG, "item price " + inv.getSkuDetails("styl.one.time.chat.inapp.id").getPrice());
                            //in App purchase success
                            createRequestData(inv.getPurchase("styl.one.time.chat.inapp.id"), inv.getSkuDetails("styl.one.time.chat.inapp.id").getPrice(), btnPurchaseChat,stylistId,stylistName);
                        } else {
                            Log.e(TAG, "inv.getSkuDetails(ITEM_ID_USER_SUBSCRIPTION).getPrice() is null");
                        }
                    }
                }

            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
            // Forwarding lets the helper finish the purchase flow and call
            // mPurchaseFinishedListener; the button is then re-enabled whatever the request code.
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
        btnPurchaseChat.setClickable(true);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection through the inherited dispose method.
        disposeBillingHelper();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        if (v == btnPurchaseChat) {
            // After a failed consumption the item is still owned, so inventory is queried again to
            // consume it and send the request rather than buying a second time; flagEndAsync first
            // clears any pending async-operation flag so the query can start.
            if (StylSharedPrefs.isUserConsumptionFailed()) {
                billingHelper.flagEndAsync();
                billingHelper.queryInventoryAsync(mReceivedInventoryListener);
            } else {
                if (!(billingHelper == null)) {
                    billingHelper.flagEndAsync();
                }
                purchaseItem("styl.one.time.chat.inapp.id");
            }
        }
    }

}
