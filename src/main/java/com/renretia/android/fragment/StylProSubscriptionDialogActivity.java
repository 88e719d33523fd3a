/*
 * Shows a subscription picker where the user chooses a yearly or monthly plan and buys it through
 * the billing helper held by a PurchaseFragment that has no view. onCreate adds that fragment,
 * starts billing setup and installs the purchase, consume and inventory listeners before it wires
 * the buttons. A buy stores the chosen product id in shared preferences and launches the purchase
 * flow, whose result comes back through onActivityResult. A successful purchase of that stored id
 * starts an inventory query, which consumes the matching purchase and passes its price to
 * createRequestData. The chosen plan's length in days is also kept in shared preferences.
 */
package com.renretia.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.activity.BaseActivity;
import com.renretia.android.inapppurchase.util.IabHelper;
import com.renretia.android.inapppurchase.util.IabResult;
import com.renretia.android.inapppurchase.util.Inventory;
import com.renretia.android.inapppurchase.util.Purchase;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

public class StylProSubscriptionDialogActivity extends BaseActivity implements IabHelper.OnIabSetupFinishedListener {

    public static final String TAG = StylProSubscriptionDialogActivity.class.getSimpleName();

    private TextView buyNowTxt;

    private InAppPurchaseFragment inAppPurchaseFragment;

    /**
     * Request code given to launchPurchaseFlow; onActivityResult forwards to the billing helper
     * only those results that carry it.
     */
    private static final int REQUEST_CODE = 20001;

    private RadioGroup subscriptionTypeRadioGroup;

    /**
     * Product id passed to the purchase flow. It starts as the yearly id, which matches the 365
     * days stored in onCreate, and the radio listener changes the id and the day count together.
     */
    private String selectedItemId = "styl.yearly.subscription.inapp.id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inapp_subscription);
        buyNowTxt = (TextView) findViewById(R.id.txtBuy);
        buyNowTxt.setClickable(false);
        // A PurchaseFragment is added rather than the base type, so that its onSuccessPayment
        // closes this screen. It is added with no view and tagged by its class name.
        inAppPurchaseFragment = new PurchaseFragment();
        getSupportFragmentManager().beginTransaction().add(inAppPurchaseFragment,
                inAppPurchaseFragment.getClass().getSimpleName()).commit();
        initializeBillingSetUp();
        // This must run before any buy click, because purchaseItem passes
        // mPurchaseFinishedListener and this method is what assigns that listener.
        performPurchaseOperation();
        subscriptionTypeRadioGroup = (RadioGroup) findViewById(R.id.radio_group_subscription);
        // Stores the default day count to match the yearly selectedItemId, since no radio change
        // has fired yet.
        StylSharedPrefs.setSubscriptionDays(365);
        subscriptionTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonIndex) {
                // Only the two known button ids change the plan; any other id keeps the previous
                // id and day count.
                switch (checkedRadioButtonIndex) {
                    case R.id.radioButton1:
                        selectedItemId = "styl.montly.subscription.inapp.id";
                        StylSharedPrefs.setSubscriptionDays(30);
                        break;
                    case R.id.radioButton0:
                        selectedItemId = "styl.yearly.subscription.inapp.id";
                        StylSharedPrefs.setSubscriptionDays(365);
                        break;
                }
            }
        });

        findViewById(R.id.txtBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "selected plan  : " + selectedItemId);
                if (inAppPurchaseFragment.billingHelper != null) {
                    // Marks any earlier async operation in the helper as ended so that a new
                    // purchase flow can start.
                    inAppPurchaseFragment.billingHelper.flagEndAsync();
                }
                // The id is stored first and then read back. The purchase, inventory and consume
                // steps all read this preference, so they compare against the plan being bought.
                StylSharedPrefs.setStylistLastConsumptionFailedProductId(selectedItemId);
                purchaseItem(StylSharedPrefs.getStylistLastConsumptionFailedProductId());
            }
        });

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }




    /**
     * The fragment that holds the billing helper. The fragment manager adds only a public static
     * class.
     */
    public static class PurchaseFragment extends InAppPurchaseFragment {

        /**
         * Called by the base fragment after payment. It makes the buy view clickable on the host
         * activity and then closes it, which requires the fragment to be attached to this
         * activity.
         */
        @Override
        public void onSuccessPayment(boolean tranStausSuccess, int amount) {
            Log.e(TAG,"on Succeess Called");
            ((StylProSubscriptionDialogActivity) activity).buyNowTxt.setClickable(true);
            activity.finish();
        }
    }

    /**
     * Initialize billing set up .
     */
    protected void initializeBillingSetUp() {
        Log.d(TAG, "Starting Billing setup.");
        // Each call replaces the helper with a new one, including the calls made again from
        // onIabSetupFinished; this activity receives the setup result.
        inAppPurchaseFragment.billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        inAppPurchaseFragment.billingHelper.enableDebugLogging(false);
        inAppPurchaseFragment.billingHelper.startSetup(this);
    }


    /**
     * Called to notify that setup completed.
     *
     * @param result The result of the setup process.
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        // Each failed setup starts another setup with a fresh helper. A successful setup makes the
        // buy view clickable.
        if (!result.isSuccess()) {
            initializeBillingSetUp();
        } else {
            buyNowTxt.setClickable(true);
            Log.d(TAG, "Setup started.");
        }
    }


    /**
     * Purchase Item using Item Product id .
     *
     * @param itemId Product id of Item
     */
    private void purchaseItem(String itemId) {
        // Any exception thrown while launching the flow is printed and ignored, and the dialog
        // stays open.
        try {
            Log.e(TAG, "prefrence selected plan  : " + StylSharedPrefs.getStylistLastConsumptionFailedProductId());
            inAppPurchaseFragment.billingHelper.launchPurchaseFlow(this, itemId, REQUEST_CODE,
                    inAppPurchaseFragment.mPurchaseFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On activity result
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller in case of success
     *                    (various data can be attached to Intent "extras").
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the helper only when it exists and the code equals REQUEST_CODE; other
        // results go only to super.
        if (inAppPurchaseFragment.billingHelper != null) {
            if (requestCode == REQUEST_CODE) {
                inAppPurchaseFragment.billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Assigns the three billing callbacks on the fragment. They form a chain of purchase, then
     * inventory query, then consume, and each step is keyed by the product id kept in shared
     * preferences.
     */
    private void performPurchaseOperation() {

        /**
         * In App Purchase callback listeners.
         *
         * @param result  The result of the listeners process.
         * @param purchase The purchase details.
         */

        inAppPurchaseFragment.mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

            @Override
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                // Returns early when the helper has been cleared, because every later step calls
                // into it.
                if (inAppPurchaseFragment.billingHelper == null) return;
                if (result.isFailure()) {
                    int response = result.getResponse();
                    // 7: item already owned
                    if (response == 7) {
                        Log.e(TAG, "Purchase Already Own responce code  =   " + result.getResponse());
                        // Flags the consumption as failed when the item is already owned; the
                        // consume listener later clears this flag on success.
                        StylSharedPrefs.setStylistConsumptionFailed(true);
                    }
                    // Any purchase failure stops here, and no inventory query runs.
                    return;
                }
                Log.e(TAG, "Purchased successful.");
                Log.e(TAG, "prefrence purchase suceess plan  : " + StylSharedPrefs.getStylistLastConsumptionFailedProductId());
                if (purchase != null) {
                    // The inventory query runs only when the bought SKU equals the stored id. For
                    // example, a purchase of the monthly id while the preference holds the yearly
                    // id does nothing further.
                    if (StylSharedPrefs.getStylistLastConsumptionFailedProductId().equals(purchase.getSku())) {
                        inAppPurchaseFragment.billingHelper.queryInventoryAsync(inAppPurchaseFragment.mReceivedInventoryListener);
                    }
                }
            }
        };


        /**
         * Consume finish callback listeners.
         *
         * @param purchase The purchase which have been consume.
         * @param result  The result of the consume process.
         */

        inAppPurchaseFragment.mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (inAppPurchaseFragment.billingHelper == null) return;
                // A successful consume clears the consumption-failed flag. A failed consume sets
                // the flag and closes this activity.
                if (result.isSuccess()) {
                    Log.d(TAG, "Consumption successful.");
                    StylSharedPrefs.setStylistConsumptionFailed(false);
                } else {
                    Log.d("Consumption Failed :  ", "" + result);
                    StylSharedPrefs.setStylistConsumptionFailed(true);
                    finish();
                }
            }
        };

        /**
         * Received Inventory callback listeners.
         *
         * @param result  The result of the inventory query.
         * @param inventory The queried inventory.
         */


        inAppPurchaseFragment.mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query is only logged, and processing continues with whatever inventory
                // was returned.
                if (result.isFailure()) {
                    Log.d(TAG, "Failed inventry information");
                }
                Log.d(TAG, "mReceivedInventoryListener product id  : " + StylSharedPrefs.getStylistLastConsumptionFailedProductId());
                if (inventory != null) {
                    // Only a purchase of the stored id is consumed and reported, and its price
                    // comes from that id's SKU details.
                    if (inventory.hasPurchase(StylSharedPrefs.getStylistLastConsumptionFailedProductId())) {
                        inAppPurchaseFragment.billingHelper.consumeAsync(inventory.getPurchase(StylSharedPrefs.getStylistLastConsumptionFailedProductId()), inAppPurchaseFragment.mConsumeFinishedListener);
                        Log.d(TAG, "purchase json " + inventory.getPurchase(StylSharedPrefs.getStylistLastConsumptionFailedProductId()));
                        Log.d(TAG, "item price " + inventory.getSkuDetails(StylSharedPrefs.getStylistLastConsumptionFailedProductId()).getPrice());
                        // createRequestData receives the purchase, the display price and the fixed
                        // arguments null, 0 and null; what it does with them is defined in the
                        // base fragment.
                        inAppPurchaseFragment.createRequestData(inventory.getPurchase(StylSharedPrefs.getStylistLastConsumptionFailedProductId()),
                                inventory.getSkuDetails(StylSharedPrefs.getStylistLastConsumptionFailedProductId()).getPrice(), null,
                                0, null);
                    }

                }

            }
        };

    }
}
