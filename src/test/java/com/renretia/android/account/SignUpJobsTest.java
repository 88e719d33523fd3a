/*
 * Drives the email, Facebook and Twitter sign-up flows end to end under Robolectric, against a
 * backend started before each test. It checks what each flow stores in StylSharedPrefs and in the
 * backend's profile. The static helpers build on one another: emailSignUpScreen opens sign-up from
 * the email login, and fill types the fields and picks a birthday. placeFromGeocoder or
 * placeFromSuggestion then supplies the location, and next opens whatever screen the current one
 * started. profile() and providerLoginOpensHome read the signed-in state that a finished sign-up
 * leaves in the preferences.
 */
package com.renretia.android.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.LoginActivity;
import com.renretia.android.activity.LoginWithEmailActivity;
import com.renretia.android.activity.SaveSignUpDetailActivity;
import com.renretia.android.activity.SignUpActivity;
import com.renretia.android.activity.SignUpGestureActivity;
import com.renretia.android.activity.TwitterDialogActivity;
import com.renretia.android.location.GeocoderService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import nilzor.ottovolley.ServiceLocator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs.DeviceGeocoder is installed as a Robolectric shadow for every test in this class, so
 * placeFromGeocoder works with the device set up by locatedDevice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.DeviceGeocoder.class)
public class SignUpJobsTest {

    /**
     * The backend is started before LoginJobsTest.device() prepares the device, so every test
     * begins with both in place.
     */
    @Before
    public void startBackend() {
        Backend.start();
        LoginJobsTest.device();
    }

    /**
     * JUnit runs this after every test, including failed ones, so the provider sign-out happens on
     * every path.
     */
    @After
    public void signOutOfProviders() {
        Jobs.signOutOfProviders();
    }

    /** The device's part: location on with a fix in Chicago, and the permission to read it. */
    static void locatedDevice() {
        // placeFromGeocoder expects the city, state and country given here joined as "Chicago, IL,
        // USA".
        Jobs.locatedAt("Chicago", "IL", "USA", 41.8781, -87.6298);
    }

    /** GeocoderService, run as Android runs a started service, names the fix in the location field. */
    static void placeFromGeocoder(SignUpActivity screen) {
        // Robolectric only records a started service and does not run it. The wait lasts until a
        // start is queued, then GeocoderService is built from that same intent and onStartCommand
        // is called with flags 0 and start id 1.
        Application app = RuntimeEnvironment.getApplication();
        Jobs.waitFor("the geocoder", () -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(GeocoderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AutoCompleteTextView location = screen.findViewById(R.id.editText_location);
        // The wait is needed because the place name can be filled in after startCommand returns.
        Jobs.waitFor("the place", () -> location.getText().length() > 0);
        assertEquals("Chicago, IL, USA", location.getText().toString());
    }

    /** Typing a place offers suggestions (GetPlacesUtil); picking one gives its coordinates. */
    static void placeFromSuggestion(SignUpActivity screen, String typed, String place) {
        // Focus comes before setText so that the typed text starts filtering; the adapter is then
        // polled until suggestions arrive.
        AutoCompleteTextView location = screen.findViewById(R.id.editText_location);
        location.requestFocus();
        location.setText(typed);
        Jobs.waitFor("suggestions", () -> location.getAdapter().getCount() > 0);
        location.showDropDown();
        // Idling the main looper lets the drop-down lay out before a completion is committed.
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is set by the first finished request whose URL contains "/details/" and then
        // stays true. For example, a later autocomplete finishing calls compareAndSet(false,
        // false), which fails because the value is already true.
        AtomicBoolean details = new AtomicBoolean();
        RequestQueue.RequestEventListener answered = (request, event) -> details.compareAndSet(false,
                event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/details/"));
        // The listener is registered before the commit, so the details request cannot finish
        // unobserved.
        ServiceLocator.VolleyRequestQueue.addRequestEventListener(answered);
        // CompletionInfo index 0 picks the first suggestion. The text is replaced at once, so the
        // next assertion needs no wait, while the coordinates arrive later over Volley.
        location.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals(place, location.getText().toString());
        Jobs.waitFor("the place's coordinates", details::get);
        // The listener is removed so it does not stay on the shared request queue after this
        // helper returns.
        ServiceLocator.VolleyRequestQueue.removeRequestEventListener(answered);
    }

    /**
     * The location is set up before any screen opens. The sign-up activity is then built from the
     * intent that the email login screen's sign-up click started.
     */
    static SignUpActivity emailSignUpScreen() {
        locatedDevice();
        LoginWithEmailActivity login = LoginJobsTest.emailLoginScreen();
        login.findViewById(R.id.signup).performClick();
        return Jobs.open(SignUpActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /**
     * Spinner index 1 is the selection that emailSignUpOpensPicturesStep expects to be saved as
     * "Female".
     */
    static void fill(SignUpActivity screen, String name, String email, String password) {
        ((EditText) screen.findViewById(R.id.editText_user)).setText(name);
        ((EditText) screen.findViewById(R.id.editText_email)).setText(email);
        ((EditText) screen.findViewById(R.id.editText_pwd)).setText(password);
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
        // The click shows a DatePickerDialog, which is taken as the latest dialog.
        screen.findViewById(R.id.editText_bday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so (1990, 0, 15) is 15 January 1990, which is
        // stored as "01/15/1990".
        birthday.updateDate(1990, 0, 15);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The screen that the given one starts next (the last one started). */
    static <T extends Activity> T next(Activity screen, Class<T> expected) {
        // peekNextStartedActivity looks at the last started intent without removing it. The wait
        // continues while that intent has no component or names another class, compared by full
        // class name. getNextStartedActivity then removes the matching intent.
        Jobs.waitFor(expected.getSimpleName(), () -> {
            Intent last = shadowOf(screen).peekNextStartedActivity();
            return last != null && last.getComponent() != null && expected.getName().equals(last.getComponent().getClassName());
        });
        return Jobs.open(expected, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * "password1" has nine characters and so passes the length check that
     * signUpChecksItsFieldsAndRefusesATakenEmail trips with the five-character "short".
     */
    static SaveSignUpDetailActivity signUpByEmail(String name, String email) {
        SignUpActivity screen = emailSignUpScreen();
        fill(screen, name, email, "password1");
        placeFromGeocoder(screen);
        screen.findViewById(R.id.btnNext).performClick();
        return next(screen, SaveSignUpDetailActivity.class);
    }

    /**
     * The user already counts as logged in when the pictures step opens, with name, place, gender
     * and birthday saved.
     */
    @Test
    public void emailSignUpOpensPicturesStep() {
        signUpByEmail("Sign Up", "sign.up@example.com");
        assertTrue(StylSharedPrefs.isUserLogin());
        assertEquals("Sign Up", StylSharedPrefs.getUserProfileName());
        assertEquals("Chicago, IL, USA", StylSharedPrefs.getUserProfileLocation());
        assertEquals("Female", StylSharedPrefs.getUserProfileGender());
        assertEquals("01/15/1990", StylSharedPrefs.getUserProfileDOB());
    }

    /**
     * Two refusals come in order. The password-length toast is there right after the click, with
     * no wait, and only a valid password lets the request reach the backend, which refuses the
     * seeded email.
     */
    @Test
    public void signUpChecksItsFieldsAndRefusesATakenEmail() {
        Backend.seedUser("Taken", "taken@example.com", "password1");
        SignUpActivity screen = emailSignUpScreen();
        fill(screen, "Not Taken", "taken@example.com", "short");
        placeFromGeocoder(screen);
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Invalid password. Password must be of 8 charcters.", Jobs.toast());
        ((EditText) screen.findViewById(R.id.editText_pwd)).setText("password1");
        // The first toast is cleared so that the wait below only ends on the backend's answer.
        ShadowToast.reset();
        screen.findViewById(R.id.btnNext).performClick();
        Jobs.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Email has already been taken", Jobs.toast());
        // The refused sign-up leaves nobody logged in.
        assertFalse(StylSharedPrefs.isUserLogin());
    }

    /** The gallery and uCrop's part: the picture is picked, then cropped as it is. */
    static byte[] pickBackground(SaveSignUpDetailActivity screen) throws Exception {
        // Camera and storage permissions are granted before the click, so they are already held
        // when the screen checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.set_bg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtChooseFromGallery).performClick();
        byte[] picture;
        // The image bytes are written to the cache directory, and the gallery result hands back
        // that file's URI. Jobs.crop completes the crop with the same bytes, and they are returned
        // for comparison with what gets uploaded.
        try (InputStream in = new URL("https://www.app-backend.example/placeholder/background").openStream()) {
            picture = in.readAllBytes();
        }
        File file = new File(screen.getCacheDir(), "gallery.png");
        Files.write(file.toPath(), picture);
        // receiveResult is given the exact intent the screen started for a result, so the result
        // reaches that request.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Jobs.crop(screen, picture);
        return picture;
    }

    @Test
    public void picturesAndBioAreSavedThenTheTutorialOpensHome() throws Exception {
        SaveSignUpDetailActivity screen = signUpByEmail("Pictures", "pictures@example.com");
        byte[] picture = pickBackground(screen);
        ((EditText) screen.findViewById(R.id.edt_bio)).setText("Red, always.");
        screen.findViewById(R.id.btnSave).performClick();
        SignUpGestureActivity tutorial = next(screen, SignUpGestureActivity.class);
        assertEquals("Red, always.", StylSharedPrefs.getUserProfileBio());
        try (InputStream in = new URL(StylSharedPrefs.getUserProfileBGImgUrl()).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        assertEquals("Red, always.", profile().getString("bio"));
        assertEquals(StylSharedPrefs.getUserProfileBGImgUrl(), profile().getString("background_image"));
        tutorial.findViewById(R.id.txt_skip).performClick();
        next(tutorial, HomeActivity.class);
    }

    /** The signed-in user's profile as the backend holds it. */
    static JSONObject profile() throws Exception {
        // The request is sent with the stored OAuth token to users/<stored profile id>, and the
        // response's "user" object is returned.
        return new JSONObject(Jobs.api(StylSharedPrefs.getLoginOauthToken(), "GET", "users/" + StylSharedPrefs.getUserProfileId(), null))
                .getJSONObject("user");
    }

    @Test
    public void skippingThePicturesSendsNothing() throws Exception {
        SaveSignUpDetailActivity screen = signUpByEmail("Skipper", "skipper@example.com");
        ((EditText) screen.findViewById(R.id.edt_bio)).setText("Not saved.");
        screen.findViewById(R.id.txt_skip).performClick();
        Jobs.confirm();
        next(screen, SignUpGestureActivity.class);
        assertEquals("", profile().getString("bio"));
    }

    /** After signing up with a provider, the same provider's login opens Home. */
    static void providerLoginOpensHome(int button) {
        // A fresh LoginActivity is built, and the click waits until a push registration id is
        // stored. Only Twitter needs the extra sign-in page step before Home.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Jobs.waitFor("the push token", () -> StylSharedPrefs.getGcmRegistrationId() != null);
        login.findViewById(button).performClick();
        if (button == R.id.rl_twitter) {
            twitterAnswers(login);
        }
        next(login, HomeActivity.class);
        assertTrue(StylSharedPrefs.isUserLogin());
    }

    @Test
    public void unknownFacebookAccountSignsUpPrefilledThenLogsIn() {
        // The Facebook account's details are set as system properties before the login click, and
        // the prefilled fields below are checked against them.
        System.setProperty("standin.facebook.id", "fb-1001");
        System.setProperty("standin.facebook.name", "Face Book");
        System.setProperty("standin.facebook.email", "face.book@example.com");
        System.setProperty("standin.facebook.gender", "female");
        System.setProperty("standin.facebook.birthday", "02/20/1992");
        locatedDevice();
        LoginActivity login = LoginJobsTest.loginScreen();
        login.findViewById(R.id.rl_facebook).performClick();
        SignUpActivity screen = next(login, SignUpActivity.class);
        assertEquals("Face Book", ((EditText) screen.findViewById(R.id.editText_user)).getText().toString());
        assertEquals("face.book@example.com", ((EditText) screen.findViewById(R.id.editText_email)).getText().toString());
        assertEquals("02/20/1992", ((EditText) screen.findViewById(R.id.editText_bday)).getText().toString());
        placeFromGeocoder(screen);
        screen.findViewById(R.id.btnNext).performClick();
        SaveSignUpDetailActivity pictures = next(screen, SaveSignUpDetailActivity.class);
        assertEquals("http://graph.facebook.com/fb-1001/picture?type=large", pictures.getIntent().getStringExtra("key_signup_image_uri"));
        // The account's "female" is stored as "Female".
        assertEquals("Female", StylSharedPrefs.getUserProfileGender());
        providerLoginOpensHome(R.id.rl_facebook);
        assertEquals("Face Book", StylSharedPrefs.getUserProfileName());
    }

    /** Twitter's sign-in page, shown in TwitterDialogActivity, redirects to the app's callback. */
    static void twitterAnswers(LoginActivity login) {
        // Screens started earlier in the test (they are recorded for the whole application) are passed over.
        Intent[] page = new Intent[1];
        // Each poll drains every recorded start, because getNextStartedActivity removes each one
        // it returns. It keeps the last intent for TwitterDialogActivity and stops once one has
        // been seen.
        Jobs.waitFor("the Twitter page", () -> {
            for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(TwitterDialogActivity.class.getName())) {
                    page[0] = next;
                }
            }
            return page[0] != null;
        });
        Jobs.twitterSignIn(login, page[0]);
    }

    @Test
    public void unknownTwitterAccountSignsUpPrefilledThenLogsIn() {
        // No email is set for Twitter, so it is typed on the sign-up screen, and the place comes
        // from the suggestion list rather than the geocoder.
        System.setProperty("standin.twitter.id", "2002");
        System.setProperty("standin.twitter.name", "Tweety");
        System.setProperty("standin.twitter.profileImageUrl", "https://www.app-backend.example/placeholder/tweety_normal");
        LoginActivity login = LoginJobsTest.loginScreen();
        login.findViewById(R.id.rl_twitter).performClick();
        twitterAnswers(login);
        SignUpActivity screen = next(login, SignUpActivity.class);
        assertEquals("Tweety", ((EditText) screen.findViewById(R.id.editText_user)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText_email)).setText("tweety@example.com");
        placeFromSuggestion(screen, "New Y", "New York, NY, USA");
        screen.findViewById(R.id.btnNext).performClick();
        SaveSignUpDetailActivity pictures = next(screen, SaveSignUpDetailActivity.class);
        // The profile image URL set as "..._normal" reaches the pictures step as "..._bigger".
        assertEquals("https://www.app-backend.example/placeholder/tweety_bigger", pictures.getIntent().getStringExtra("key_signup_image_uri"));
        providerLoginOpensHome(R.id.rl_twitter);
        assertEquals("Tweety", StylSharedPrefs.getUserProfileName());
        // The picked suggestion's latitude is stored as the string "40.7128".
        assertEquals("40.7128", StylSharedPrefs.getUserProfileLocationLat());
    }
}
