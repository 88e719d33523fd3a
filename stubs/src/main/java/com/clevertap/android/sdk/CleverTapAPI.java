// Stand-in for the CleverTap analytics SDK (2.x API; a service that cannot be reached): keeps what the app pushes in memory, where a test can read it.
package com.clevertap.android.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    /** Each pushed event in order: its name and its properties (empty when pushed without). */
    public static final List<Pair<String, Map<String, Object>>> EVENTS = Collections.synchronizedList(new ArrayList<Pair<String, Map<String, Object>>>());
    /** The user profile: every pushed profile map merged in. */
    public static final Map<String, Object> PROFILE = Collections.synchronizedMap(new HashMap<String, Object>());
    /** The push extras handed to createNotification, in order. */
    public static final List<Bundle> NOTIFICATIONS = Collections.synchronizedList(new ArrayList<Bundle>());
    /** The registered push token; null once unregistered. */
    public static volatile String pushToken;
    public static volatile Location location;

    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();
    public final DataHandler data = new DataHandler();

    public static synchronized CleverTapAPI getInstance(Context context) throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    /** Personalisation reads the profile back from CleverTap; the stand-in keeps it anyway. */
    public void enablePersonalization() {
    }

    public void updateLocation(Location location) {
        CleverTapAPI.location = location;
    }

    /** The stand-in logs nothing, so the level changes nothing. */
    public static void setDebugLevel(int level) {
    }

    /** The notification itself is CleverTap's rendering; the stand-in keeps its extras. */
    public static void createNotification(Context context, Bundle extras) {
        NOTIFICATIONS.add(extras);
    }

    public static class EventHandler {

        public void push(String eventName) {
            push(eventName, new HashMap<String, Object>());
        }

        public void push(String eventName, Map<String, Object> properties) {
            EVENTS.add(new Pair<>(eventName, properties));
        }
    }

    public static class ProfileHandler {

        public void push(Map<String, Object> profile) {
            PROFILE.putAll(profile);
        }
    }

    public static class DataHandler {

        public void pushGcmRegistrationId(String token, boolean register) {
            pushToken = register ? token : null;
        }
    }
}
