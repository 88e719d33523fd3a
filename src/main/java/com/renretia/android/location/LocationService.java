package com.renretia.android.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Finds the device's latest known location, stores it in LocationPrefrence and replies through the
 * intent's ResultReceiver under "result_lat_long_key": 2001 with the location, 2002 with null when
 * none is known.
 */
public class LocationService extends IntentService {

    private static final String TAG = LocationService.class.getName();

    public LocationService() {
        super(LocationService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver_lat_long_data_extra");
        android.location.LocationManager manager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // The newest fix of any enabled provider.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Location permission missing", e);
        }
        if (location != null) {
            LocationPrefrence.setLocationCoordinates(this, location);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("result_lat_long_key", location);
        receiver.send(location != null ? 2001 : 2002, bundle);
    }
}
