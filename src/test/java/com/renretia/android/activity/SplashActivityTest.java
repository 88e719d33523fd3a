/*
 * Checks where the splash screen leads after its delay: to Login when signed out and to Home when
 * signed in. afterSplash asserts that nothing starts at once, advances the main looper two
 * seconds, and returns the intent started by the now-finishing splash.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.os.Looper;

import com.renretia.android.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // idleFor runs every delayed task that falls due within the two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutOpensLogin() {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInOpensHome() {
        Jobs.login("Splash User", "splash@example.com");
        Intent home = afterSplash();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Building Home from that intent checks that it sets up without throwing.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
    }
}
