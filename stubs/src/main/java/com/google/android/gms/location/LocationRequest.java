// Stand-in for Play services' LocationRequest: how often updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    long getInterval() {
        return interval;
    }

    /** Updates come at the interval from every enabled provider, so this changes nothing. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Every enabled provider (GPS and network) is used, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
