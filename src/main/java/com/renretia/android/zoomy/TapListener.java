package com.renretia.android.zoomy;

import android.view.View;

/**
 * Hears the single-finger gestures on a Zoomy target: a tap, a swipe in each direction, and the
 * point where each touch starts.
 */
public interface TapListener {
    void onTap(View v);

    void onSwipeLeft();

    void onSwipeRight();

    void onSwipeTop();

    void onSwipeBottom();

    void onMotionDown(float xDown, float yDown);
}
