/*
 * Tests location handling in Robolectric. The first test fixes the device's place, taps refresh,
 * and runs the recorded GeocoderService itself. It waits for the address in the field, then types
 * a prefix, takes the first suggestion and saves. It checks that the backend keeps the suggestion
 * rather than the device's place. The second test turns both location providers off and checks
 * that SignUpActivity's dialog leads to the system location settings.
 */
package com.renretia.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * The application's LocationManager, whose shadow lets the second test switch providers off.
     */
    private static LocationManager device() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's location, the Geocoder's answer, then a place suggestion picked and saved. */
    @Test
    @Config(shadows = Jobs.DeviceGeocoder.class)
    public void deviceLocationThenPlaceSuggestion() throws Exception {
        User me = User.me("Located User", "location1@example.com");
        // The field is later expected to hold the city, region and country joined by commas.
        Jobs.locatedAt("Austin", "Texas", "United States", 30.2672, -97.7431);
        HomeActivity home = SettingsTest.settingsScreen();
        AutoCompleteTextView field = home.findViewById(R.id.editText_location);

        home.findViewById(R.id.locationRefreshBtn).performClick();
        Jobs.settle(100);
        // Robolectric only records startService, so the test takes the intent and runs the service
        // itself.
        Intent geocode = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(GeocoderService.class.getName(), geocode.getComponent().getClassName());
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(GeocoderService.class, geocode).create().startCommand(0, 1);
        Jobs.waitFor("address", () -> "Austin, Texas, United States".equals(field.getText().toString()));

        // A partial name that must produce at least one suggestion before the drop-down is used.
        field.setText("Chic");
        Jobs.waitFor("suggestions", () -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        Jobs.settle(100);
        field.setListSelection(0);
        Jobs.settle(100);
        // Completion takes the row selected just before; the settles between the steps let the
        // queued UI work run in order.
        field.performCompletion();
        Jobs.settle(500);
        home.findViewById(R.id.textView_done).performClick();
        Jobs.waitFor("saved", () -> !(Jobs.shown(home) instanceof SettingsFragment));
        JSONObject address = new JSONObject(me.api("GET", "users/" + me.id, null))
                .getJSONObject("user").getJSONObject("address");
        // The expected values come from the chosen suggestion, not from the device place set
        // above, so the save must keep the picked place.
        assertEquals("Chicago, IL, USA", address.getString("location"));
        assertEquals("41.8781", address.getString("latitude"));
    }

    /** Sign-up looks for the location when it shows; with location off it offers the location settings. */
    @Test
    public void locationOffGetsTheDialog() {
        // Both providers are off, so neither can report a location when sign-up looks for one.
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(device()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The dialog raised while SignUpActivity was being set up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtOk).performClick();
        // Only the action of the started intent is checked.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(signUp).getNextStartedActivity().getAction());
    }
}
