/*
 * Plain holder for a user's chat subscription state: archive, trial and online flags, days left,
 * trial count, and expiry date as text. Unset booleans read false, ints 0 and the date null.
 * Nothing here ties the days-left count to the expiry date, so keep both in step when changing
 * one.
 */
package com.renretia.android.pojo;

public class SubscriptionBean
{
    private boolean archive_chat;

    private boolean is_chat_trail;
    private boolean is_online;

    private int subscription_days_left;

    private int trail_count;

    /**
     * Kept as the raw string, and no parsing or format check happens here.
     */
    private String subscription_expire_date;

    public int getTrail_count()
    {
        return trail_count;
    }

    public void setTrail_count(int trail_count)
    {
        this.trail_count = trail_count;
    }

    public boolean isArchive_chat ()
    {
        return archive_chat;
    }

    public void setArchive_chat (boolean archive_chat)
    {
        this.archive_chat = archive_chat;
    }

    /**
     * Named like the field rather than with a getter prefix. Any mapper that relies on getter
     * names would not see it as a property.
     */
    public boolean is_chat_trail ()
    {
        return is_chat_trail;
    }

    public void setIs_chat_trail (boolean is_chat_trail)
    {
        this.is_chat_trail = is_chat_trail;
    }

    public boolean is_online ()
    {
        return is_online;
    }

    public void setIs_online (boolean is_online)
    {
        this.is_online = is_online;
    }

    public int getSubscription_days_left ()
    {
        return subscription_days_left;
    }

    public void setSubscription_days_left (int subscription_days_left)
    {
        this.subscription_days_left = subscription_days_left;
    }

    public String getSubscription_expire_date ()
    {
        return subscription_expire_date;
    }

    public void setSubscription_expire_date (String subscription_expire_date)
    {
        this.subscription_expire_date = subscription_expire_date;
    }
}
