/*
 * Wraps the CleverTap SDK behind the AnalyticsProvider interface as a singleton created when the
 * class loads. initialize obtains the SDK instance from the application context and stores it in
 * cleverTapAPI. Every other instance method except enableDebug and createNotification delegates to
 * that field, so initialize must run before them.
 */
package com.renretia.android.clevertap;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.AnalyticsProvider;

import java.util.Map;

public class CleverTapFactory implements AnalyticsProvider {
    private static final String TAG = CleverTapFactory.class.getSimpleName();

    private static CleverTapFactory ourInstance = new CleverTapFactory();
    /**
     * This field is set by initialize. If CleverTapAPI.getInstance throws, the exception is only
     * logged and the field stays null.
     */
    private CleverTapAPI cleverTapAPI;

    public static CleverTapFactory getInstance() {
        return ourInstance;
    }


    private CleverTapFactory() {
    }

    @Override
    public void initialize() {
        try {
            cleverTapAPI = CleverTapAPI.getInstance(StylApplication.getInstance().getApplicationContext());
            // Personalization is enabled right after the instance is obtained. An exception here
            // still leaves cleverTapAPI set.
            cleverTapAPI.enablePersonalization();
        } catch (CleverTapPermissionsNotSatisfied cleverTapPermissionsNotSatisfied) {
            cleverTapPermissionsNotSatisfied.printStackTrace();
            Log.e(TAG, cleverTapPermissionsNotSatisfied.getMessage());
        } catch (CleverTapMetaDataNotFoundException cleverTapMetaDataNotFoundException) {
            cleverTapMetaDataNotFoundException.printStackTrace();
            Log.e(TAG, cleverTapMetaDataNotFoundException.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void recordEvent(String eventName) {
        cleverTapAPI.event.push(eventName);
    }

    @Override
    public void recordEvent(String eventName, Map<String, Object> eventProperties) {
        cleverTapAPI.event.push(eventName, eventProperties);
    }

    @Override
    public void updateUserProfile(Map<String, Object> userProfileMap) {
        cleverTapAPI.profile.push(userProfileMap);
    }

    @Override
    public void enableDebug() {
        // This is a static SDK call, so it works even before initialize has run.
        CleverTapAPI.setDebugLevel(1);
    }

    @Override
    public void updatePushRegistrationToken(String newRegistrationToken) {
        cleverTapAPI.data.pushGcmRegistrationId(newRegistrationToken, true);
    }

    @Override
    public void createNotification(Context context, Bundle extras) {
        // A notification is built only when the extras contain "wzrk_pn" and a non-empty "nm" and
        // do not contain "wzrk_d". Any other bundle is ignored without error.
        if (extras.containsKey("wzrk_pn") && !extras.containsKey("wzrk_d") && extras.containsKey("nm")) {
            if (!TextUtils.isEmpty(extras.getString("nm")))
                CleverTapAPI.createNotification(context, extras);
        }
    }

    @Override
    public void updateLocation(Location location) {
        cleverTapAPI.updateLocation(location);
    }
}
