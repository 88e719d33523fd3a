package com.renretia.android.callbacks;

/**
 * Told whether the push token could be fetched.
 */
public interface GcmRegistrationListenrer {
    void onSuccessfullRegistration();

    void onRegistrationFail();
}
