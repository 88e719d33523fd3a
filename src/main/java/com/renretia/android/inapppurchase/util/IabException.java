/*
 * Checked exception that carries an IabResult. Each constructor builds or takes a result, uses its
 * message as the exception message, and can optionally chain a cause.
 */
package com.renretia.android.inapppurchase.util;

public class IabException extends Exception {
    /**
     * Assigned once, in the last constructor of the chain.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }


    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }


    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
