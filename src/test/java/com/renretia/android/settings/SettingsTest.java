/*
 * Tests the settings screen, reached through settingsScreen, which LocationTest and WebPagesTest
 * also use after signing in their own way. Most tests call settings, which creates the user and
 * stores it in user. After Done, they wait for SettingsFragment to leave and read the saved state
 * back through backendUser. The tests cover profile fields and switches, camera and gallery
 * pictures through crop, Twitter linking seen in CleverTap's recorded profile and events, the
 * unsaved-changes prompt, setting and changing a password, and logout. The @After step signs out
 * of social providers after each test.
 */
package com.renretia.android.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.mikelau.croperino.CroperinoFileUtil;
import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.LoginActivity;
import com.renretia.android.fragment.SettingsFragment;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The account behind the current test; backendUser reads its id and calls the backend with it.
     */
    private User user;

    /** Home, then the own profile from the menu, then its gear. */
    static HomeActivity settingsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu row 7 is the user's own profile; its right header button is the gear.
        Jobs.menu(home, 7);
        Jobs.waitFor("profile", () -> home.findViewById(R.id.imgbtnRight_in) != null);
        home.findViewById(R.id.imgbtnRight_in).performClick();
        // Both the fragment and its bio field are waited for, because the tests type into the
        // field first.
        Jobs.waitFor("settings", () -> Jobs.shown(home) instanceof SettingsFragment && home.findViewById(R.id.editText_bio) != null);
        return home;
    }

    private HomeActivity settings(String name, String email) throws Exception {
        // The user must exist before settingsScreen builds HomeActivity.
        user = User.me(name, email);
        return settingsScreen();
    }

    @After
    public void signOutOfTheNetworks() {
        // JUnit runs this after every test, whether it passed or failed.
        Jobs.signOutOfProviders();
    }

    private JSONObject backendUser() throws Exception {
        // The answer holds the user, preferences, notification_settings and providers parts that
        // the tests check; after logout it carries errors instead.
        return new JSONObject(user.api("GET", "users/" + user.id, null));
    }

    @Test
    public void editAndSaveProfile() throws Exception {
        HomeActivity home = settings("Settings User", "settings1@example.com");
        ((EditText) home.findViewById(R.id.editText_bio)).setText("Plain and simple");
        ((Switch) home.findViewById(R.id.switch_post_from_i_follow)).setChecked(true);
        ((Switch) home.findViewById(R.id.switch_EmailNotification)).setChecked(false);
        ((Switch) home.findViewById(R.id.switch_private_account)).setChecked(true);
        // Accepts the dialog left open by the switch changes above, before the Facebook switch is
        // touched.
        Jobs.confirm();
        // The Facebook switch reads these properties; the id must come back as the saved
        // provider_id.
        System.setProperty("standin.facebook.id", "fb-settings-1");
        System.setProperty("standin.facebook.name", "Settings Face");
        ((Switch) home.findViewById(R.id.switch_facebook)).setChecked(true);
        // Gives the linking time to finish before Done is pressed.
        Jobs.settle(300);

        home.findViewById(R.id.textView_done).performClick();
        // A save counts as done once SettingsFragment is no longer the shown fragment.
        Jobs.waitFor("saved", () -> !(Jobs.shown(home) instanceof SettingsFragment));

        JSONObject saved = backendUser();
        assertEquals("Plain and simple", saved.getJSONObject("user").getString("bio"));
        assertTrue(saved.getJSONObject("user").getBoolean("is_private"));
        // switch_post_from_i_follow is saved as show_following_post_only, and the unchecked email
        // switch as a false email_notification.
        assertTrue(saved.getJSONObject("preferences").getBoolean("show_following_post_only"));
        assertFalse(saved.getJSONObject("notification_settings").getBoolean("email_notification"));
        assertEquals("fb-settings-1", saved.getJSONArray("providers").getJSONObject(0).getString("provider_id"));
    }

    @Test
    public void picturesFromCameraAndGalleryThroughCrop() throws Exception {
        HomeActivity home = settings("Picture User", "settings5@example.com");
        // With these permissions granted, the picker goes straight to the camera and gallery.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // optString yields a value even when the field is absent, so the final comparison also
        // works for a fresh user.
        String before = backendUser().getJSONObject("user").optString("background_image");

        // Background: the camera writes its photo to the file it was handed.
        home.findViewById(R.id.imageView_background_selector).performClick();
        // The photo source dialog opened by the background selector.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTakePhoto).performClick();
        // The camera is started for a result, so its intent is taken from the for-result queue.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Jobs.jpeg fills the crop library's temp file, which is the file the camera was handed;
        // its bytes are kept for both crops.
        byte[] picture = Files.readAllBytes(Jobs.jpeg(CroperinoFileUtil.getmFileTemp()).toPath());
        // No data intent is sent back, because the photo is already in the file.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Jobs.crop(home, picture);

        // Profile picture: the gallery hands back a picture the user picked.
        home.findViewById(R.id.imageView_profile_selector).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtChooseFromGallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        File picked = Jobs.jpeg(new File(home.getCacheDir(), "picked.jpg"));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Jobs.settle(100);
        // The gallery result carries the picked file's URI, and the crop gets the same bytes as
        // before.
        Jobs.crop(home, picture);

        home.findViewById(R.id.textView_done).performClick();
        Jobs.waitFor("saved", () -> !(Jobs.shown(home) instanceof SettingsFragment));
        JSONObject user = backendUser().getJSONObject("user");
        // The background must differ from its value before the test, and the profile picture must
        // be a URL.
        assertNotEquals(before, user.getString("background_image"));
        assertTrue(user.getString("profile_image").startsWith("http"));
    }

    /** Linking Twitter and saving reaches CleverTap as an event, and the saved profile as the user profile. */
    @Test
    public void linkedTwitterReachesCleverTap() throws Exception {
        HomeActivity home = settings("Tweeting User", "settings6@example.com");
        // The Twitter sign-in reads these; the name must appear in the analytics event checked at
        // the end.
        System.setProperty("standin.twitter.id", "4242");
        System.setProperty("standin.twitter.name", "Tweety Styl");
        ((Switch) home.findViewById(R.id.switch_twitter)).setChecked(true);
        // Waits until the sign-in is started for a result; twitterSignIn then answers that intent.
        Jobs.waitFor("twitter sign-in", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Jobs.twitterSignIn(home, shadowOf(home).getNextStartedActivityForResult().intent);
        // Done becomes clickable again once the account is linked.
        Jobs.waitFor("linked", () -> home.findViewById(R.id.textView_done).isClickable());

        home.findViewById(R.id.textView_done).performClick();
        Jobs.waitFor("saved", () -> !(Jobs.shown(home) instanceof SettingsFragment));
        // The profile push may arrive after the save, so the test waits for both profile keys
        // rather than checking once.
        Jobs.waitFor("profile pushed", () -> Boolean.TRUE.equals(CleverTapAPI.PROFILE.get("Link Twitter"))
                && "settings6@example.com".equals(CleverTapAPI.PROFILE.get("Email")));
        Map<String, Object> linked = new HashMap<>();
        linked.put("Linked Account", "TWITTER");
        linked.put("User Name", "Tweety Styl");
        // Pair and HashMap compare by content, so the event's map must hold exactly these two keys
        // and values.
        assertTrue(CleverTapAPI.EVENTS.contains(new Pair<String, Map<String, Object>>("Linked Social Account", linked)));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        HomeActivity home = settings("Leaving User", "settings2@example.com");
        ((EditText) home.findViewById(R.id.editText_bio)).setText("Never saved");
        // Back with an edited bio brings up the prompt instead of leaving.
        home.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button leaves without saving; the backend must not contain the typed bio.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Jobs.settle(100);
        assertFalse(Jobs.shown(home) instanceof SettingsFragment);
        assertFalse(backendUser().toString().contains("Never saved"));
    }

    /** A Facebook-only account unlinking its last network sets a password first. */
    @Test
    public void unlinkingTheLastNetworkSetsAPassword() throws Exception {
        // Registers straight through the backend with a Facebook provider and no password.
        String login = Jobs.api(null, "POST", "registrations", "user[name]=Social User&user[email]=settings7@example.com"
                + "&user[gender]=Female&user[date_of_birth]=01/15/1990&provider_attributes[provider_name]=FACEBOOK&provider_attributes[provider_id]=fb-77");
        Utility.saveUserProfileDetailsInToPreference(login);
        // The app is put in the state of a social sign-in, which is why the label offers to set a
        // password.
        StylSharedPrefs.setLoginThroughSocialNetwork(true);
        user = new User(login);
        HomeActivity home = settingsScreen();
        TextView password = home.findViewById(R.id.textivew_chnge_pswd);
        assertEquals(home.getString(R.string.set_password), password.getText().toString());

        ((Switch) home.findViewById(R.id.switch_facebook)).setChecked(false);
        // Unchecking the only linked network opens the password dialog; it is filled with only the
        // new and confirm fields.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_new_pswd)).setText("password9");
        ((EditText) dialog.findViewById(R.id.editText_confirm_pswd)).setText("password9");
        dialog.findViewById(R.id.textView_save).performClick();
        // Once the dialog closes, the label switches to change_password.
        Jobs.waitFor("password set", () -> !dialog.isShowing());
        assertEquals(home.getString(R.string.change_password), password.getText().toString());

        home.findViewById(R.id.textView_done).performClick();
        Jobs.waitFor("saved", () -> !(Jobs.shown(home) instanceof SettingsFragment));
        // After the save the account has no linked providers left, and only the new password can
        // sign in.
        assertEquals(0, backendUser().getJSONArray("providers").length());
        assertTrue(Jobs.api(null, "POST", "sessions/login_by_email", "user[email]=settings7@example.com&user[password]=password9").contains("auth_token"));
    }

    @Test
    public void changePassword() throws Exception {
        HomeActivity home = settings("Password User", "settings3@example.com");
        // The old password must be the one the account was made with; the change is proven by
        // logging in with the new one.
        home.findViewById(R.id.textivew_chnge_pswd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_old_pswd)).setText("password1");
        ((EditText) dialog.findViewById(R.id.editText_new_pswd)).setText("password2");
        ((EditText) dialog.findViewById(R.id.editText_confirm_pswd)).setText("password2");
        dialog.findViewById(R.id.textView_save).performClick();
        Jobs.waitFor("changed", () -> !dialog.isShowing());
        assertTrue(Jobs.api(null, "POST", "sessions/login_by_email", "user[email]=settings3@example.com&user[password]=password2").contains("auth_token"));
    }

    @Test
    public void logout() throws Exception {
        HomeActivity home = settings("Logout User", "settings4@example.com");
        home.findViewById(R.id.txt_logout).performClick();
        Jobs.settle(300);
        // Logout must start LoginActivity; afterwards the old token gets errors from the backend.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backendUser().has("errors"));
    }
}
