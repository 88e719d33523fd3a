package com.renretia.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.renretia.android.activity.TwitterDialogActivity;
import com.renretia.android.cropimage.CropImage;
import com.renretia.android.service.PushMsgService;
import com.renretia.android.utils.Utility;
import com.yalantis.ucrop.UCrop;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import nilzor.ottovolley.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: a logged-in user, waiting for the backend stand-in's answers, push delivery, other users
 * acting through the backend's API, and finding things on the app's screens.
 */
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

    /** A request to the backend stand-in's API as the user with the auth token (null: no one), sent; the connection holds the answer. */
    public static HttpURLConnection request(String token, String method, String path, HttpEntity body) throws Exception {
        Backend.start();
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app-backend.example/api/v2/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("auth_token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.getContentType().getValue());
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
        }
        return c;
    }

    /** A request as the user's phone sends it, with a form body (a=1&b=2) or JSON; returns the answer's body, an error's too. */
    public static String api(String token, String method, String path, String body) throws Exception {
        return answer(request(token, method, path, body == null ? null : new StringEntity(body,
                ContentType.create(body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded", StandardCharsets.UTF_8))));
    }

    /** A multipart POST (pictures) as the user's phone sends it; returns the answer's body, an error's too. */
    public static String apiMultipart(String token, String path, MultipartEntityBuilder form) throws Exception {
        return answer(request(token, "POST", path, form.build()));
    }

    private static String answer(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in by e-mail as a phone with the given push token does, so that the backend's pushes reach it; returns the login response. */
    public static String loginOnDevice(String email, String password, String deviceToken) throws Exception {
        return api(null, "POST", "sessions/login_by_email", "user[email]=" + email + "&user[password]=" + password
                + "&device_attributes[token]=" + deviceToken);
    }

    /** A user of the backend stand-in, from its login response, acting through the API as the user's own phone would. */
    public static final class User {
        public final int id;
        public final String name, token;

        public User(String loginResponse) throws JSONException {
            JSONObject login = new JSONObject(loginResponse);
            token = login.getString("auth_token");
            id = login.getJSONObject("user").getInt("id");
            name = login.getJSONObject("user").getString("name");
        }

        /** The user signed in to the app under test (Jobs.login). */
        public static User me(String name, String email) throws JSONException {
            return new User(login(name, email));
        }

        /** Another user, with a complete profile and the password "password1". */
        public static User seed(String name, String email) throws JSONException {
            return new User(Backend.seedUser(name, email, "password1"));
        }

        public String api(String method, String path, String body) throws Exception {
            return Jobs.api(token, method, path, body);
        }

        /** Posts a solo look (brand Acme) with the given form fields added ("&post[caption]=..."); returns the post. */
        public JSONObject post(String form) throws Exception {
            return new JSONObject(api("POST", "posts", "post[post_type]=0&item_images[0][brand]=Acme" + form)).getJSONObject("post");
        }
    }

    /** Opens a row of HomeActivity's side menu (its index, as BaseActivity.MenuItems). */
    public static void menu(Activity home, int row) {
        ((ViewGroup) home.findViewById(R.id.home_menu_items)).getChildAt(row).performClick();
        settle(300);
    }

    /** The fragment the screen shows in its content frame. */
    public static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the app's latest (custom view) toast, or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Answers the dialog shown last with its OK button. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the intent names, started as Android would start it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Twitter's sign-in page, which the screen started, shown in TwitterDialogActivity, redirects to the app's callback. */
    public static void twitterSignIn(Activity screen, Intent page) {
        TwitterDialogActivity dialog = open(TwitterDialogActivity.class, page);
        WebView web = dialog.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
        shadowOf(screen).receiveResult(page, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Signs out of the Facebook and Twitter stand-ins: the standin.* properties that name who is signed in, cleared. */
    public static void signOutOfProviders() {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.")) {
                System.clearProperty(name);
            }
        }
    }

    /** A small picture, as a phone's camera or gallery keeps it: a JPEG file. */
    public static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** CropImage, which the screen started, runs; uCrop in it "crops" to the given picture; CropImage's answer reaches the screen. */
    public static void crop(Activity screen, byte[] picture) throws IOException {
        Intent toCrop = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImage cropper = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
        Intent uCrop = shadowOf(cropper).getNextStartedActivityForResult().intent;
        Uri output = uCrop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(output.getPath()).toPath(), picture);
        shadowOf(cropper).receiveResult(uCrop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        shadowOf(screen).receiveResult(toCrop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The device's part of a location: the permission, a GPS fix at the place, which the device's geocoder names. */
    public static void locatedAt(String locality, String adminArea, String country, double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(device).simulateLocation(fix);
        Address place = new Address(Locale.US);
        place.setLocality(locality);
        place.setAdminArea(adminArea);
        place.setCountryName(country);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        DeviceGeocoder.known = place;
    }

    /** The device's geocoder (Android's asks Google, which a test cannot reach): it knows one place, found by its coordinates. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static Address known;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return known != null && known.getLatitude() == latitude && known.getLongitude() == longitude
                    ? Collections.singletonList(known) : Collections.<Address>emptyList();
        }
    }
}
