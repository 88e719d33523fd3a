/*
 * Stores one pair of coordinates as strings in a private preferences file and rebuilds a Location
 * from them on read. commit() writes synchronously, so a read made right after a set or clear sees
 * the change.
 */
package com.renretia.android.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class LocationPrefrence {

    private static final String USER_LOCATION_PREFRENCE = "user_location_pref";
    private static final String USER_LATITUDE = "user_latitude";
    private static final String USER_LONGITUDE = "user_longitude";

    public static void setLocationCoordinates(Context context, Location location) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_LOCATION_PREFRENCE, Context.MODE_PRIVATE).edit();
        // String.valueOf and Double.parseDouble round-trip a double exactly, so the coordinates
        // read back equal the ones written.
        editor.putString(USER_LATITUDE, String.valueOf(location.getLatitude()));
        editor.putString(USER_LONGITUDE, String.valueOf(location.getLongitude()));
        editor.commit();
    }

    public static Location getLocationCoordinates(Context context) {
        SharedPreferences prefsGetter = context.getSharedPreferences(USER_LOCATION_PREFRENCE,
                Context.MODE_PRIVATE);
        // if the key is not set then it will return 2nd param i.e. 0.0
        Location location = new Location("A");
        location.setLatitude(Double.parseDouble(prefsGetter.getString(USER_LATITUDE, "0.0")));
        location.setLongitude(Double.parseDouble(prefsGetter.getString(USER_LONGITUDE, "0.0")));
        return location;

    }


    public static void clearLocation(Context context) {
        SharedPreferences prefsGetter = context.getSharedPreferences(USER_LOCATION_PREFRENCE,
                Context.MODE_PRIVATE);
        // clear() removes every key in this preferences file, not only the two coordinates.
        prefsGetter.edit().clear().commit();
    }
}
