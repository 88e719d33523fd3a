package com.renretia.android.callbacks;

import android.location.Location;

/**
 * Receives the coordinates found for an address.
 */
public interface LatLongListenrer {
    void onNewLatLong(Location location);
}
