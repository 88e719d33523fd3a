package com.renretia.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;

import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.SignUpActivity;
import com.renretia.android.fragment.SettingsFragment;
import com.renretia.android.location.GeocoderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.renretia.android.rewards.RewardsTest.api;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static LocationManager device() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's geocoder: it knows one place, found by its coordinates. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static Address known;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return known != null && known.getLatitude() == latitude && known.getLongitude() == longitude
                    ? Collections.singletonList(known) : Collections.<Address>emptyList();
        }
    }

    /** The device's location, the Geocoder's answer, then a place suggestion picked and saved. */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void deviceLocationThenPlaceSuggestion() throws Exception {
        JSONObject login = new JSONObject(Jobs.login("Located User", "location1@example.com"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2672);
        fix.setLongitude(-97.7431);
        fix.setTime(System.currentTimeMillis());
        shadowOf(device()).simulateLocation(fix);
        Address found = new Address(Locale.US);
        found.setLocality("Austin");
        found.setAdminArea("Texas");
        found.setCountryName("United States");
        found.setLatitude(30.2672);
        found.setLongitude(-97.7431);
        DeviceGeocoder.known = found;

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_menu_items).findViewWithTag(7).performClick();
        Jobs.waitFor("profile", () -> home.findViewById(R.id.imgbtnRight_in) != null);
        home.findViewById(R.id.imgbtnRight_in).performClick();
        Jobs.waitFor("settings", () -> home.findViewById(R.id.locationRefreshBtn) != null);
        AutoCompleteTextView field = home.findViewById(R.id.editText_location);

        home.findViewById(R.id.locationRefreshBtn).performClick();
        Jobs.settle(100);
        Intent geocode = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(GeocoderService.class.getName(), geocode.getComponent().getClassName());
        Robolectric.buildService(GeocoderService.class, geocode).create().startCommand(0, 1);
        Jobs.waitFor("address", () -> "Austin, Texas, United States".equals(field.getText().toString()));

        field.setText("Chic");
        Jobs.waitFor("suggestions", () -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        Jobs.settle(100);
        field.setListSelection(0);
        Jobs.settle(100);
        field.performCompletion();
        Jobs.settle(500);
        home.findViewById(R.id.textView_done).performClick();
        Jobs.waitFor("saved", () -> !(home.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof SettingsFragment));
        JSONObject address = new JSONObject(api(login.getString("auth_token"), "GET", "users/" + login.getJSONObject("user").getInt("id"), null))
                .getJSONObject("user").getJSONObject("address");
        assertEquals("Chicago, IL, USA", address.getString("location"));
        assertEquals("41.8781", address.getString("latitude"));
    }

    /** Sign-up looks for the location when it shows; with location off it offers the location settings. */
    @Test
    public void locationOffGetsTheDialog() {
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(device()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtOk).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(signUp).getNextStartedActivity().getAction());
    }
}
