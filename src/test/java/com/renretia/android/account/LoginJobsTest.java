/*
 * Tests of the login and logout paths. Each test drives real screens under Robolectric against a
 * backend started before every test. Screens are reached in the order the app opens them: splash,
 * login, email login, and then home or forgot password. Helper methods build each step on the one
 * before, and assertions read the shared preferences, the toast and the backend's answers.
 */
package com.renretia.android.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.android.volley.Cache;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.activity.ForgotPswdActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.LoginActivity;
import com.renretia.android.activity.LoginWithEmailActivity;
import com.renretia.android.activity.SplashActivity;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import nilzor.ottovolley.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void startBackend() {
        // The backend and the device ID are set up fresh before each test, because every login
        // path below needs them.
        Backend.start();
        device();
    }

    /** A device has an ANDROID_ID (the provider login sends it); Robolectric's has none until set. */
    static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4d0c1e5a9b7f2e31");
    }

    /** The login screen as the splash opens it for someone logged out. */
    static LoginActivity loginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds so the splash's pending work, including
        // starting the next screen, has run before its intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LoginActivity login = Jobs.open(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        // The push token arrives asynchronously, so this polls until the preference is set or the
        // wait fails.
        Jobs.waitFor("the push token", () -> StylSharedPrefs.getGcmRegistrationId() != null);
        return login;
    }

    @Test
    public void loginScreenKeepsThePushTokenAndOpensEmailLogin() {
        LoginActivity login = loginScreen();
        // The token from FirebaseInstanceId is stored in the preferences and also handed to
        // CleverTap.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), StylSharedPrefs.getGcmRegistrationId());
        assertEquals(StylSharedPrefs.getGcmRegistrationId(), CleverTapAPI.pushToken);
        login.findViewById(R.id.rl_email).performClick();
        Jobs.open(LoginWithEmailActivity.class, shadowOf(login).getNextStartedActivity());
        // Choosing e-mail must leave the social-login flag off.
        assertFalse(StylSharedPrefs.isLoginThroughSocialNetwork());
    }

    static LoginWithEmailActivity emailLoginScreen() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.rl_email).performClick();
        return Jobs.open(LoginWithEmailActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /**
     * Fills both fields and taps login without waiting; each caller waits for the outcome it
     * expects.
     */
    static LoginWithEmailActivity emailLogin(String email, String password) {
        LoginWithEmailActivity screen = emailLoginScreen();
        ((EditText) screen.findViewById(R.id.editText_user)).setText(email);
        ((EditText) screen.findViewById(R.id.editText_pass)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    @Test
    public void emailLoginOpensHome() {
        Backend.seedUser("Email Login", "email.login@example.com", "password1");
        // The e-mail is typed with different case from the seeded one, so this login also checks
        // that matching ignores case.
        LoginWithEmailActivity screen = emailLogin("Email.Login@example.com", "password1");
        // peek leaves the intent in place, so getNextStartedActivity on the next line still
        // returns it.
        Jobs.waitFor("home", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Jobs.open(HomeActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertTrue(StylSharedPrefs.isUserLogin());
        assertEquals("Email Login", StylSharedPrefs.getUserProfileName());
    }

    @Test
    public void wrongPasswordShowsTheMessage() {
        Backend.seedUser("Wrong Password", "wrong.password@example.com", "password1");
        LoginWithEmailActivity screen = emailLogin("wrong.password@example.com", "password2");
        Jobs.waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid email or password.", Jobs.toast());
        assertFalse(StylSharedPrefs.isUserLogin());
        // A failed login starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() {
        Backend.seedUser("Forgetful", "forgetful@example.com", "password1");
        LoginWithEmailActivity login = emailLoginScreen();
        login.findViewById(R.id.forgote_pwd).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgotPswdActivity screen = Jobs.open(ForgotPswdActivity.class, intent);
        ((EditText) screen.findViewById(R.id.editText_user)).setText("nobody@example.com");
        screen.findViewById(R.id.btn_submit).performClick();
        Jobs.waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Email not found.", Jobs.toast());
        assertFalse(screen.isFinishing());
        // Clears the first toast, so the next wait ends only when a new answer appears.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.editText_user)).setText("forgetful@example.com");
        screen.findViewById(R.id.btn_submit).performClick();
        Jobs.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Password reset instructions have been sent to forgetful@example.com.", Jobs.toast());
        // Only a known address closes the screen; the unknown one left it open.
        assertTrue(screen.isFinishing());
    }

    /** What the backend answers a request for the user's profile with this token: 401 once the session has ended. */
    static int profileStatus(int id, String token) throws Exception {
        // Only the status code is read: 200 while the session is active and 401 once it has ended.
        return Jobs.request(token, "GET", "users/" + id, null).getResponseCode();
    }

    /**
     * Cache key that home() fills and assertLoggedOut expects to be gone, which shows that logout
     * cleared Volley's cache.
     */
    static final String CACHED = "https://www.feed-service.example/api/v2/posts?page=1";

    /** A logged-in user's home, with an answer in Volley's cache. */
    static HomeActivity home() {
        // The request queue must exist before its cache can be used.
        ServiceLocator.ensureInitialized(RuntimeEnvironment.getApplication());
        Cache.Entry entry = new Cache.Entry();
        entry.data = "{}".getBytes();
        ServiceLocator.VolleyRequestQueue.getCache().put(CACHED, entry);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Utility.logout: preferences and caches cleared, the login screen on a cleared task. */
    static void assertLoggedOut(Activity screen) {
        Jobs.waitFor("the login screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent login = shadowOf(screen).getNextStartedActivity();
        // The flags must equal exactly this pair, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertFalse(StylSharedPrefs.isUserLogin());
        assertNull(StylSharedPrefs.getLoginOauthToken());
        assertNull(ServiceLocator.VolleyRequestQueue.getCache().get(CACHED));
        // Jobs.open also checks that the intent names LoginActivity.
        Jobs.open(LoginActivity.class, login);
    }

    @Test
    public void logoutFromTheMenuEndsTheSession() throws Exception {
        Jobs.login("Leaving", "leaving@example.com");
        String token = StylSharedPrefs.getLoginOauthToken();
        int id = StylSharedPrefs.getUserProfileId();
        HomeActivity home = home();
        assertEquals(200, profileStatus(id, token));
        // Row index 8 of the side menu is the row this test expects to log out.
        Jobs.menu(home, 8);
        assertLoggedOut(home);
        // The same token is refused afterward, so logout ended the session on the server and did
        // not only clear local state.
        assertEquals(401, profileStatus(id, token));
    }

    @Test
    public void anUnknownTokenLogsOut() {
        Jobs.login("Expired", "expired@example.com");
        // Replacing the saved token with one the backend does not know makes home's requests fail
        // authentication, which should log the user out and show the expiry toast.
        StylSharedPrefs.setLoginOauthToken("expired-token");
        assertLoggedOut(home());
        assertEquals("Login session expires. Please login to continue using Styl.", Jobs.toast());
    }
}
