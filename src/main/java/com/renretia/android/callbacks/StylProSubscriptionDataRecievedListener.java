package com.renretia.android.callbacks;

import com.renretia.android.pojo.SubscriptionBean;

/**
 * Receives the stylist's subscription detail, or is told that it could not be fetched.
 */
public interface StylProSubscriptionDataRecievedListener {
    void onSubscriptionDataReceived(SubscriptionBean subscriptionBean);

    void onError();
}
