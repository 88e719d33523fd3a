/*
 * Reverse-geocodes a Location, passed in the intent extras, to at most one Address on the
 * IntentService worker thread. It sends the outcome to a ResultReceiver that is also passed in the
 * extras. Code 2001 carries the Address, and code 2002 carries a null address and an error
 * message. The error text depends on whether an exception was caught or the lookup found nothing.
 */
package com.renretia.android.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderService extends IntentService {

    private static final String TAG = GeocoderService.class.getName();

    /**
     * Reassigned from each handled intent before deliverResultToReceiver sends through it.
     */
    protected ResultReceiver mReceiver;

    public GeocoderService() {
        super(GeocoderService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "onHandleIntent");

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // An empty string means no exception was caught, which lets the check below tell an empty
        // result from a failure.
        String errorMessage = "";

        Location location = intent.getParcelableExtra("location_data_extra");
        mReceiver = intent.getParcelableExtra("receiver_geocoder_data_extra");

        List<Address> addresses = null;

        try {
            // maxResults of 1 limits the list to at most one address.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            Log.e(TAG, "Service not available", ioException);
            addresses = null;
            errorMessage = "Service not available";
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "Invalid lat long. Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
            addresses = null;
            errorMessage = "Invalid lat long";
        }

        // Example: an IOException leaves errorMessage as "Service not available", which is sent
        // with 2002. A call that succeeds but returns an empty list gets "No adresses found"
        // instead.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = "No adresses found";
                Log.e(TAG, "No adresses found");
            }
            deliverResultToReceiver(2002, null, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i(TAG, "Address found");

            // The whole Address is parceled, and the receiver extracts the fields it needs.
            deliverResultToReceiver(2001, address, null);
        }
    }

    /**
     * Both keys are always written: on success the error is null, and on failure the address is
     * null.
     */
    private void deliverResultToReceiver(int resultCode, Address result, String error) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("result_location_key", result);
        bundle.putString("result_location_error_key", error);
        mReceiver.send(resultCode, bundle);
    }
}
