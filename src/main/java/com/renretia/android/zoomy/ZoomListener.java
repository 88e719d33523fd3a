package com.renretia.android.zoomy;

import android.view.View;

/**
 * Hears when a pinch-zoom of a Zoomy target starts and ends.
 */
public interface ZoomListener {
    void onViewStartedZooming(View view);

    void onViewEndedZooming(View view);
}
