/*
 * Holds two on/off notification flags, email and push, which Gson binds to "email_notification"
 * and "push_notification". Each flag has a plain setter and a with-method that sets the same field
 * and returns this, so calls chain, e.g. new
 * NotificationSettings().withEmailNotification(true).withPushNotification(false). Implementing
 * Serializable lets it be written with Java serialization; both fields are primitives.
 */
package com.renretia.android.pojo.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

public class NotificationSettings implements Serializable {

    @SerializedName("email_notification")
    @Expose
    private boolean emailNotification;
    @SerializedName("push_notification")
    @Expose
    private boolean pushNotification;

    /**
     * @return The emailNotification
     */
    public boolean getEmailNotification() {
        return emailNotification;
    }

    /**
     * @param emailNotification The email_notification
     */
    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public NotificationSettings withEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
        return this;
    }

    /**
     * @return The pushNotification
     */
    public boolean getPushNotification() {
        return pushNotification;
    }

    /**
     * @param pushNotification The push_notification
     */
    public void setPushNotification(boolean pushNotification) {
        this.pushNotification = pushNotification;
    }

    public NotificationSettings withPushNotification(boolean pushNotification) {
        this.pushNotification = pushNotification;
        return this;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
