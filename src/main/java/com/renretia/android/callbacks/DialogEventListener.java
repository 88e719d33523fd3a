package com.renretia.android.callbacks;

/**
 * Receives the button a DialogPrompt was closed with.
 */
public interface DialogEventListener {
    void onOkButtonClick();

    void onCancelButtonClick();
}
