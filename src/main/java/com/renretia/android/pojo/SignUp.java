/*
 * Groups the parts of a sign-up as five nested objects: provider, device, user, notification
 * settings and preferences. Each has a plain getter and setter and no checks. The class is
 * Serializable, so each non-null nested object must itself be serializable. Otherwise Java
 * serialization throws NotSerializableException when writing it. Any part left unset stays null.
 */
package com.renretia.android.pojo;

import com.renretia.android.pojo.settings.NotificationSettings;

import java.io.Serializable;

public class SignUp implements Serializable {


    private SignUpProviderAttributes provider_attributes;

    private SignUpDeviceAttributes device_attributes;
    private SignUpUserBean user;
    private NotificationSettings notification_settings;
    /**
     * Its type name keeps the underscore style of the other field names, not of the other types.
     */
    private Preference_attributes preference_attributes;

    public SignUpProviderAttributes getProvider_attributes() {
        return provider_attributes;
    }

    public void setProvider_attributes(SignUpProviderAttributes provider_attributes) {
        this.provider_attributes = provider_attributes;
    }

    public SignUpDeviceAttributes getDevice_attributes() {
        return device_attributes;
    }

    public void setDevice_attributes(SignUpDeviceAttributes device_attributes) {
        this.device_attributes = device_attributes;
    }

    public SignUpUserBean getUser() {
        return user;
    }

    public void setUser(SignUpUserBean user) {
        this.user = user;
    }

    public NotificationSettings getNotification_settings() {
        return notification_settings;
    }

    public void setNotification_settings(NotificationSettings notification_settings) {
        this.notification_settings = notification_settings;
    }

    public Preference_attributes getPreference_attributes() {
        return preference_attributes;
    }

    public void setPreference_attributes(Preference_attributes preference_attributes) {
        this.preference_attributes = preference_attributes;
    }

}
