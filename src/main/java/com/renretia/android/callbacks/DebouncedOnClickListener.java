package com.renretia.android.callbacks;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A click listener that ignores clicks on a view coming sooner than the given interval after the
 * last one it passed on.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private final long minimumIntervalMillis;
    private final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public DebouncedOnClickListener(long minimumIntervalMillis) {
        this.minimumIntervalMillis = minimumIntervalMillis;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        Long previous = lastClickTimes.get(v);
        long now = SystemClock.uptimeMillis();
        lastClickTimes.put(v, now);
        if (previous == null || now - previous > minimumIntervalMillis) {
            onDebouncedClick(v);
        }
    }
}
