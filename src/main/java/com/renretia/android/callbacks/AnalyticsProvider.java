package com.renretia.android.callbacks;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import java.util.Map;

/**
 * An analytics service the app records events, the user profile, the push token and the location
 * with.
 */
public interface AnalyticsProvider {
    void initialize();

    void recordEvent(String eventName);

    void recordEvent(String eventName, Map<String, Object> eventProperties);

    void updateUserProfile(Map<String, Object> userProfileMap);

    void enableDebug();

    void updatePushRegistrationToken(String newRegistrationToken);

    void createNotification(Context context, Bundle extras);

    void updateLocation(Location location);
}
