package com.renretia.android.inapppurchase.util;

/**
 * The outcome of a billing operation: a response code (IabHelper.BILLING_RESPONSE_* from the
 * billing service, IabHelper.IABHELPER_* from the helper itself) and a message. 0 is success.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
