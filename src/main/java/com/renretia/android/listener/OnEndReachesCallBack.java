/*
 * Callback with a single no-argument notification, onEndReaches.
 */
package com.renretia.android.listener;

public interface OnEndReachesCallBack {
    void onEndReaches();
}
