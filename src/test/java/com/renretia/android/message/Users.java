package com.renretia.android.message;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.utils.Utility;

import nilzor.ottovolley.ServiceLocator;

/** The message tests' users: the one signed in to the app under test on its device, and messages between users. */
final class Users {

    private Users() {
    }

    /** The signed-in user of the app under test, logged in as the app does with its device's push token. */
    static User onDevice(String name, String email, String deviceToken) throws Exception {
        ServiceLocator.VolleyRequestQueue.getCache().clear();
        User.seed(name, email);
        String login = Jobs.loginOnDevice(email, "password1", deviceToken);
        Utility.saveUserProfileDetailsInToPreference(login);
        return new User(login);
    }

    static void message(User from, User to, String body) throws Exception {
        from.api("POST", "messages", "message[body]=" + body + "&message[recipient_id]=" + to.id);
    }
}
