package com.renretia.android.utils;

import android.util.Log;

/**
 * The Google Analytics events of the app. Google Analytics is not in the build, and every call site
 * records the same event through CleverTapEventHandler beside it, so these only log the event.
 */
public class GA_EventPoster {

    private static final String TAG = GA_EventPoster.class.getSimpleName();

    public static void sendLoginEvent(String loginType) {
        Log.d(TAG, "Login " + loginType);
    }

    public static void sendNewRegistration(String registrationType) {
        Log.d(TAG, "New registration " + registrationType);
    }

    public static void sendRegistrationLocation(String location) {
        Log.d(TAG, "Registration location " + location);
    }

    public static void sendNewPostEvent(String postType) {
        Log.d(TAG, "New post " + postType);
    }

    public static void sendCommentEvent() {
        Log.d(TAG, "Comment");
    }

    public static void sendVotesEvent(String vote) {
        Log.d(TAG, "Vote " + vote);
    }

    public static void sendGiftCardEvent(String giftCardType, String giftCardValue) {
        Log.d(TAG, "Gift card " + giftCardType + " " + giftCardValue);
    }
}
