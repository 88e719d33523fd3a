// Stand-in for Google Play's purchase screen, started through the buy intent that
// InAppBillingService hands out. It ends unpaid (the result Play gives when the user doesn't pay)
// unless test code has set InAppBillingService.paid; then the item is bought and becomes owned.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (InAppBillingService.paid) {
            try {
                result.putExtra("INAPP_PURCHASE_DATA", InAppBillingService.recordPurchase(getIntent()))
                        .putExtra("INAPP_DATA_SIGNATURE", "").putExtra("RESPONSE_CODE", 0);
                setResult(RESULT_OK, result);
            } catch (JSONException e) {
                setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 6));
            }
        } else {
            setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1));
        }
        finish();
    }
}
