package com.renretia.android.utils;

/**
 * Callback for changes in soft keyboard height, reported together with the current orientation.
 */
public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int height, int orientation);
}
