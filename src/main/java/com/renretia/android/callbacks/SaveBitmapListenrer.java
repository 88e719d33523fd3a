package com.renretia.android.callbacks;

import android.net.Uri;

/**
 * Receives the file a bitmap was saved to.
 */
public interface SaveBitmapListenrer {
    void onBitmapSaved(Uri uri);
}
