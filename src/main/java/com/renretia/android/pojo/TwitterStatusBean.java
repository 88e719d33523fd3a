/*
 * Pairs a twitter4j User with an invited flag; the user is fixed at construction, while
 * setIsInvited can change the flag.
 */
package com.renretia.android.pojo;

import twitter4j.User;

/**
 * A Twitter follower and whether they have been invited.
 */
public class TwitterStatusBean {

    private boolean isInvited;

    private User user;

    public TwitterStatusBean(boolean isInvited, User user) {
        this.isInvited = isInvited;
        this.user = user;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setIsInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    public User getUser() {
        return user;
    }
}
