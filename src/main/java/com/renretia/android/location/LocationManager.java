/*
 * Singleton that chains two services. getLatLong starts LocationService. When that service reports
 * a non-null Location, getAddress starts GeocoderService and turns the returned Address into an
 * AddressBean for the listener. getAddress geocodes the coordinates saved in LocationPrefrence,
 * not the Location it was just handed. getAddressFromLocation goes the other way and resolves a
 * place name to coordinates on a new thread. The ResultReceivers are built with a null Handler, so
 * onReceiveResult and the listener run on the sending thread rather than the main thread.
 */
package com.renretia.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.renretia.android.callbacks.LatLongListenrer;
import com.renretia.android.callbacks.LocationFindListenrer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationManager {
    /**
     * The class has no fields, so the single instance carries no state between calls.
     */
    private static LocationManager locationManager = new LocationManager();

    public static LocationManager getInstance() {
        return locationManager;
    }

    /**
     * get location by first getting latitude and longitude and then calling getAddress() of Location manager
     *
     * @param ctx
     * @param mlistenrer
     */
    public void getLatLong(final Context ctx, final LocationFindListenrer mlistenrer) {

        // check if location is on or off
        if (!Utils.isLocationOn(ctx, false)) {
            // When both providers are off, Utils shows the settings dialog and the listener is
            // never called.
            return;
        }

        Intent intent = new Intent(ctx, LocationService.class);
        intent.putExtra("receiver_lat_long_data_extra", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Location location = resultData.getParcelable("result_lat_long_key");

                // A null location ends the chain silently; geocoding also needs a non-null
                // listener.
                if (location != null) {
                    // only one time geocoder service called , once lat long got
                    if (mlistenrer != null)
                        getAddress(ctx, mlistenrer);
                }
                super.onReceiveResult(resultCode, resultData);
            }
        });
        ctx.startService(intent);
    }

    /**
     * get Address bean of city , state etc by starting Geocoder service
     *
     * @param context
     * @param mlistenrer
     */
    public void getAddress(final Context context, final LocationFindListenrer mlistenrer) {

        Log.d("Location manager", "getting address");
        Intent intentService = new Intent(context, GeocoderService.class);
        intentService.putExtra("receiver_geocoder_data_extra", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Address address = resultData.getParcelable("result_location_key");

                // resultCode is not checked. On code 2002 the address is null, so the listener
                // still receives an AddressBean with no fields set.
                mlistenrer.onLocationFound(getAddressBean(address));

                super.onReceiveResult(resultCode, resultData);
            }
        });

        // Whatever coordinates are saved get geocoded, or 0.0, 0.0 when nothing has been stored.
        intentService.putExtra("location_data_extra", LocationPrefrence.getLocationCoordinates(context));
        context.startService(intentService);
    }

    /**
     * Latitude and longitude are stored as text, for example 12.5 becomes "12.5". A null address
     * leaves every field unset.
     */
    private AddressBean getAddressBean(Address address) {
        AddressBean bean = new AddressBean();
        if (address != null) {
            bean.setCity(address.getLocality());
            bean.setCountry(address.getCountryName());
            bean.setLongitude(String.valueOf(address.getLongitude()));
            bean.setLatitude(String.valueOf(address.getLatitude()));
            bean.setState(address.getAdminArea());
        }
        Log.i("Address", "Address returned");
        return bean;

    }


    /**
     * get Lat Long  from Address name using Geocoder Service
     *
     * @param locationAddress
     * @param context
     * @param latLongListenrer
     */

    public static void getAddressFromLocation(final String locationAddress, final Context context, final LatLongListenrer latLongListenrer) {
        // A new Location starts at 0.0, 0.0, so a lookup with no match also reports those
        // coordinates.
        final Location location = new Location("A");

        new Thread() {
            @Override
            public void run() {
                // Geocoding and the listener callback both run on this new thread, not the
                // caller's.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                try {
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);

                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);

                        location.setLatitude(address.getLatitude());
                        location.setLongitude(address.getLongitude());
                        // Interrupting the current thread only sets its interrupt flag, so
                        // execution still continues into finally.
                        this.interrupt();
                    }
                } catch (IOException e) {
                    location.setLatitude(0d);
                    location.setLongitude(0d);
                    Log.e("Location Manager class", "Unable to connect to Geocoder", e);
                } finally {
                    // return from call back, once, with the address's location or 0.0, 0.0
                    latLongListenrer.onNewLatLong(location);
                    interrupt();
                }
            }
        }.start();

    }
}
