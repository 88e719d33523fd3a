package com.renretia.android;

import android.content.Intent;
import android.os.Looper;

import com.renretia.android.service.PushMsgService;
import com.renretia.android.utils.Utility;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import nilzor.ottovolley.ServiceLocator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: a logged-in user, waiting for the backend stand-in's answers, push delivery. */
public final class Jobs {

    private Jobs() {
    }

    /**
     * Registers a user on the backend stand-in and leaves the preferences as an e-mail login does; the Volley
     * cache, which outlives a test, starts empty as after a logout.
     */
    public static String login(String name, String email) {
        ServiceLocator.VolleyRequestQueue.getCache().clear();
        String response = Backend.seedUser(name, email, "password1");
        Utility.saveUserProfileDetailsInToPreference(response);
        return response;
    }

    /** Runs the main looper (and its clock) while the network threads answer, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending requests finish for about the given real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's part of a push: each message the backend queued for the token reaches PushMsgService. */
    public static int deliverPushes(String deviceToken) {
        int n = 0;
        for (Map<String, String> data : Backend.takePushes(deviceToken)) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            Robolectric.buildService(PushMsgService.class, intent).create().startCommand(0, ++n);
        }
        return n;
    }
}
