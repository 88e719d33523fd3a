/*
 * Groups one user's account data into a single object that Gson maps from "user", "providers",
 * "preferences" and "notification_settings": the User, a list of Provider entries, Preferences and
 * NotificationSettings. Setters and the chaining with-methods only swap references and copy
 * nothing. Changes made to an object returned by a getter therefore show up in this instance.
 */
package com.renretia.android.pojo.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class UserDetails {

    @Expose
    private User user;
    @Expose
    private List<Provider> providers = new ArrayList<>();
    @Expose
    private Preferences preferences;
    @SerializedName("notification_settings")
    @Expose
    private NotificationSettings notificationSettings;

    /**
     * @return The user
     */
    public User getUser() {
        return user;
    }

    /**
     * @param user The user
     */
    public void setUser(User user) {
        this.user = user;
    }

    public UserDetails withUser(User user) {
        this.user = user;
        return this;
    }

    /**
     * @return The providers
     */
    public List<Provider> getProviders() {
        return providers;
    }

    /**
     * @param providers The providers
     */
    public void setProviders(List<Provider> providers) {
        this.providers = providers;
    }

    public UserDetails withProviders(List<Provider> providers) {
        this.providers = providers;
        return this;
    }

    /**
     * @return The preferences
     */
    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * @param preferences The preferences
     */
    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public UserDetails withPreferences(Preferences preferences) {
        this.preferences = preferences;
        return this;
    }

    /**
     * @return The notificationSettings
     */
    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * @param notificationSettings The notification_settings
     */
    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    public UserDetails withNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
        return this;
    }

    @Override
    public String toString() {
        // Prints this object's fields by reflection; nested objects appear through their own
        // toString, which for the settings classes is also reflective.
        return ToStringBuilder.reflectionToString(this);
    }

}
