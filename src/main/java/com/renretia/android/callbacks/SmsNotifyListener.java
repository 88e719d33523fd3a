package com.renretia.android.callbacks;

/**
 * Told to redraw the list after a contact was invited by SMS.
 */
public interface SmsNotifyListener {
    void notifyList();
}
