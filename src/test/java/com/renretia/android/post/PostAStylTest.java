/*
 * Drives the Post a Styl flow from HomeActivity with Robolectric: camera capture, gallery pick and
 * crop, the editor, product linking and publishing. Each test sets up a device with two cameras, a
 * flash, mounted storage and granted permissions, and afterwards signs out of the social networks.
 * Activities that Home starts are not run by the framework, so answer builds each one from the
 * started intent while Home is stopped, then hands its result back to Home. Some helpers are
 * public static, so other tests can reuse them to click, read dialogs or publish a solo post.
 */
package com.renretia.android.post;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.CaptureDetailsActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.ImageTransparentActivity;
import com.renretia.android.activity.PostImageActivity;
import com.renretia.android.customview.FancyCoverFlow;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.pojo.Products;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import twitter4j.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a Styl from HomeActivity's menu: capture, link a product, publish. */
@RunWith(RobolectricTestRunner.class)
public class PostAStylTest {

    /**
     * Home as built by the current test, kept as a controller so its lifecycle can be driven step
     * by step while other screens run.
     */
    private ActivityController<HomeActivity> home;

    /** A phone with a back and a front camera, a flash and a card, the user touching the screen. */
    @Before
    public void device() {
        // Granted up front, so the screen's permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Mounted storage lets the screen write and read pictures on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera id 0 faces back and id 1 faces front; the front-camera test waits for id 1 to be
        // opened.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The screens are driven by clicks as a touching user would, so touch mode is on before
        // any activity is built.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void signOutOfTheSocialNetworks() {
        // Runs after every test, so a provider session or Facebook token from one test does not
        // carry over into the next.
        Jobs.signOutOfProviders();
        AccessToken.setCurrentAccessToken(null);
    }

    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Both cameras report a 90 degree sensor orientation.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Home for a logged-in user, the menu's Post a Styl opened and its camera surface shown. */
    static ActivityController<HomeActivity> openCamera(String email) {
        Jobs.login("Poster", email);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Menu entry 1 is the one that opens the camera screen here.
        Jobs.menu(home.get(), 1);
        SurfaceView surface = home.get().findViewById(R.id.recSurface);
        // Robolectric never creates the surface itself, so every registered callback is told it
        // exists; this lets the camera start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The capture button is treated as the sign that the camera is ready.
        Jobs.waitFor("the camera", () -> home.get().findViewById(R.id.imgbtn_capture).isClickable());
        return home;
    }

    /** The activity Home started runs while Home is hidden; its result comes back to Home. */
    static <T extends Activity> void answer(ActivityController<HomeActivity> home, Class<T> type, Consumer<T> use) {
        // Consumes the intent, so a later getNextStartedActivity sees the following one.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Home is paused and stopped before the child is built, matching the order in which a
        // covering screen would run.
        home.pause().stop();
        T activity = Robolectric.buildActivity(type, started).setup().get();
        use.accept(activity);
        home.restart().start();
        // The result is delivered after restart and start but before resume, the same point at
        // which Android hands a result back.
        shadowOf(home.get()).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        home.resume();
        // Gives work the result triggered time to run.
        Jobs.settle(100);
    }

    /** The image editor stand-in hands the picture back. */
    static void edit(ActivityController<HomeActivity> home) {
        answer(home, AdobeImageEditorActivity.class, editor -> { });
    }

    /** The gallery answers with a picture of the phone, which uCrop then crops. */
    private static void pickFromGallery(ActivityController<HomeActivity> home) throws IOException {
        // Opening the gallery starts an ACTION_GET_CONTENT intent, which is answered by hand
        // below.
        click(home.get().findViewById(R.id.content_fragment), R.id.imgGalleryImage);
        Intent gallery = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Writes a real JPEG into the app's files directory, so the crop screen has a picture it
        // can open.
        File picture = Jobs.jpeg(File.createTempFile("gallery", ".jpg", RuntimeEnvironment.getApplication().getFilesDir()));
        shadowOf(home.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answer(home, UCropActivity.class, crop -> {
            Jobs.settle(300);
            // Picks the crop screen's crop menu action, then waits until the screen finishes and
            // its result exists.
            crop.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
            Jobs.waitFor("the crop", crop::isFinishing);
        });
        // After the crop, Home opens the editor, which is answered as well.
        edit(home);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Lets the work the click posted run before the caller checks the screen.
        Jobs.settle(100);
    }

    public static View dialog() {
        // The latest dialog's decor view, so dialog buttons can be found by id and clicked.
        return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void soloShotFromTheCameraAsksForASecondPicture() {
        home = openCamera("capture-solo@example.com");
        View screen = home.get().findViewById(R.id.content_fragment);
        // One tap on the flash label moves it to "Auto".
        click(screen, R.id.txt_flashStatus);
        assertEquals("Auto", text(screen, R.id.txt_flashStatus));
        // This button lives in the activity's header outside the fragment, so it is looked up from
        // the decor view; tapping it switches to the front camera, id 1.
        click(home.get().getWindow().getDecorView(), R.id.imgbtnRight);
        Jobs.waitFor("the front camera", () -> ShadowCamera.getLastOpenedCameraId() == 1);
        click(screen, R.id.timerView);
        ((RadioButton) dialog().findViewById(R.id.radio_timer_3)).setChecked(true);
        click(dialog(), R.id.timePick_button);
        assertEquals("3s", text(screen, R.id.txt_timer));

        click(screen, R.id.imgbtn_capture);
        // With the timer on, the shot is delayed, so the test waits until the editor has been
        // started.
        Jobs.waitFor("the timed shot", () -> shadowOf(home.get()).peekNextStartedActivity() != null);
        edit(home);
        // After the first solo shot a dialog asks for a second picture; confirming it also resets
        // the timer to OFF.
        click(dialog(), R.id.txtOk);
        assertEquals("OFF", text(screen, R.id.txt_timer));
        click(screen, R.id.imgbtn_capture);
        Jobs.waitFor("the second shot", () -> shadowOf(home.get()).peekNextStartedActivity() != null);
        edit(home);

        // Two shots lead to CaptureDetailsActivity carrying both picture URIs.
        Intent details = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CaptureDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNotNull(details.getStringExtra("key_captured_image1_uri"));
        assertNotNull(details.getStringExtra("key_captured_image2_uri"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void comparisonFromTheGalleryTakesAThenB() throws IOException {
        home = openCamera("capture-comparison@example.com");
        View screen = home.get().findViewById(R.id.content_fragment);
        // The switch selects comparison mode, whose label names the shot being taken.
        home.get().findViewById(R.id.mSwitch).performClick();
        assertEquals("Shot A", text(screen, R.id.txt_ClickType));
        pickFromGallery(home);
        Intent details = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull(details.getStringExtra("key_captured_image1_uri"));
        // Home is stopped while the details screen for shot A runs, then brought back once that
        // screen finishes.
        home.pause().stop();
        ActivityController<CaptureDetailsActivity> shotA = Robolectric.buildActivity(CaptureDetailsActivity.class, details).setup();
        // Going on without a product must finish the details screen, so that Home asks for shot B.
        click(shotA.get().getWindow().getDecorView(), R.id.btn_enter_without_product);
        assertTrue(shotA.get().isFinishing());
        home.restart().start().resume();

        assertEquals("Shot B", text(screen, R.id.txt_ClickType));
        pickFromGallery(home);
        details = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CaptureDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNotNull(details.getStringExtra("key_captured_image2_uri"));
    }

    @Test
    public void aShotThatGetsNoPictureEndsAndSaysSo() {
        // Replaces the two cameras with a single front camera at id 0, so there is no back camera
        // for the shot.
        ShadowCamera.clearCameraInfo();
        camera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        home = openCamera("capture-no-back-camera@example.com");
        click(home.get().findViewById(R.id.content_fragment), R.id.imgbtn_capture);
        // The failed shot is reported by a toast, so the test waits for one.
        Jobs.waitFor("the failed shot", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Image not captured", Jobs.toast());
    }

    /** The transparent screen that opens the editor on a picture, once the editor stand-in has answered it. */
    private static ImageTransparentActivity edited(String picture) {
        // The picture URI comes in the "image_uri" extra; building the screen starts the editor.
        ImageTransparentActivity backdrop = Robolectric.buildActivity(ImageTransparentActivity.class,
                new Intent().putExtra("image_uri", picture)).setup().get();
        Intent started = shadowOf(backdrop).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(AdobeImageEditorActivity.class, started).setup().get();
        // Hands the editor's result code and data back to the transparent screen, as the platform
        // would.
        shadowOf(backdrop).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return backdrop;
    }

    @Test
    public void theEditorScreenHandsTheEditedShotOnAndCloses() throws IOException {
        ImageTransparentActivity cancelled = Robolectric.buildActivity(ImageTransparentActivity.class,
                new Intent().putExtra("image_uri", picture("cancelled"))).setup().get();
        // A cancelled edit must finish the screen without anything else.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        ImageTransparentActivity first = edited(picture("first"));
        // After the first edited picture a dialog asks for a second; OK finishes this screen.
        click(dialog(), R.id.txtOk);
        assertTrue(first.isFinishing());
        ImageTransparentActivity second = edited(picture("second"));
        // The second screen starts CaptureDetailsActivity with both URIs, so the first picture is
        // kept after its screen finishes.
        Intent details = shadowOf(second).getNextStartedActivity();
        assertEquals(CaptureDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertNotNull(details.getStringExtra("key_captured_image1_uri"));
        assertNotNull(details.getStringExtra("key_captured_image2_uri"));
        assertTrue(second.isFinishing());
    }

    /** A picture on the phone, as the camera screen hands it on. */
    public static String picture(String name) throws IOException {
        // Writes a JPEG named after the argument into the external cache and returns its file URI
        // as text.
        return Uri.fromFile(Jobs.jpeg(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name + ".jpg"))).toString();
    }

    /** Publishes a solo look the way PostImageActivity does after the product step; returns the post as the feed has it. */
    public static JSONObject publishSolo(String caption, Products product) throws Exception {
        // Comparison is off and the first picture and product come from the prefs, as
        // PostImageActivity reads them when no extras are given.
        StylSharedPrefs.setComparisonShotEnabled(false);
        StylSharedPrefs.setCameraShotFirstImageUri(picture("solo"));
        StylSharedPrefs.saveProductBean1(product);
        PostImageActivity screen = Robolectric.buildActivity(PostImageActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtCaption)).setText(caption);
        click(screen.getWindow().getDecorView(), R.id.btnPost);
        // A started activity after the post button is taken as the sign that publishing finished.
        Jobs.waitFor("the post", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // Returns the first entry of the posts list the server gives back for the logged-in token.
        return new JSONObject(Jobs.api(StylSharedPrefs.getLoginOauthToken(), "GET", "posts", null)).getJSONArray("posts").getJSONObject(0);
    }

    @Test
    public void linkingAProductSearchesTheProductData() throws IOException {
        Jobs.login("Poster", "link-product@example.com");
        Intent details = new Intent(RuntimeEnvironment.getApplication(), CaptureDetailsActivity.class)
                .putExtra("key_captured_image1_uri", picture("look"));
        CaptureDetailsActivity screen = Robolectric.buildActivity(CaptureDetailsActivity.class, details).setup().get();
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("Maple & Co handbag");
        ListView results = screen.findViewById(R.id.itemListView);
        Jobs.waitFor("the search", () -> results.getAdapter().getCount() > 0);
        Jobs.settle(300);
        // After the list settles, exactly one product matches this query.
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        assertEquals(PostImageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Picking the result saves that product as the first linked product.
        assertEquals("500008", StylSharedPrefs.getProductItemBean1().getCatalog_id());
    }

    @Test
    public void publishingAComparisonStoresItShowsItInTheFeedAndShares() throws Exception {
        User me = User.me("Poster", "publish@example.com");
        System.setProperty("standin.facebook.id", "fb-publish");
        System.setProperty("standin.twitter.id", "4242");
        // Shot A comes from the prefs and shot B from the intent extra; product a carries a
        // catalog id, product b only a brand.
        StylSharedPrefs.setComparisonShotEnabled(true);
        StylSharedPrefs.setCameraShotFirstImageUri(picture("shotA"));
        Products a = new Products();
        a.setCatalog_id("500001");
        a.setBrand("Northwind");
        StylSharedPrefs.saveProductBean1(a);
        Products b = new Products();
        b.setBrand("Thrift find");
        StylSharedPrefs.saveProductBean2(b);
        Intent publish = new Intent(RuntimeEnvironment.getApplication(), PostImageActivity.class)
                .putExtra("key_captured_image2_uri", picture("shotB"));
        PostImageActivity screen = Robolectric.buildActivity(PostImageActivity.class, publish).setup().get();
        // Lets the screen finish loading both shots before it is edited.
        Jobs.settle(500);
        ((EditText) screen.findViewById(R.id.edtCaption)).setText("Jacket or cardigan?");
        click(screen.getWindow().getDecorView(), R.id.txtFacebook);
        assertTrue(screen.findViewById(R.id.txtFacebook).isSelected());
        // Twitter needs a sign-in screen first; its answer marks the Twitter option selected.
        click(screen.getWindow().getDecorView(), R.id.txtTwitter);
        Jobs.waitFor("the Twitter sign-in", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Jobs.twitterSignIn(screen, shadowOf(screen).getNextStartedActivity());
        Jobs.waitFor("the Twitter token", () -> screen.findViewById(R.id.txtTwitter).isSelected());

        // Counts the tweets sent before posting, so the new tweet is the one at this index.
        int tweets = Twitter.SENT.size();
        click(screen.getWindow().getDecorView(), R.id.btnPost);
        Jobs.waitFor("the post", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Your Ask was succesfully posted.", Jobs.toast());
        Jobs.waitFor("the tweet", () -> Twitter.SENT.size() > tweets);
        // The tweet's status starts with the caption and carries the picture as media.
        assertTrue(Twitter.SENT.get(tweets).startsWith("status: Jacket or cardigan? "));
        assertTrue(Twitter.SENT.get(tweets).contains("[media: "));
        // The last Facebook share links to the post's page on the backend.
        Bundle shared = FacebookSdk.SENT.get(FacebookSdk.SENT.size() - 1);
        assertTrue(shared.getString("link").startsWith("https://www.app-backend.example/posts/"));

        // Home is built from the intent the post screen started, which opens the feed.
        HomeActivity feed = Robolectric.buildActivity(HomeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the feed", () -> {
            FancyCoverFlow flow = feed.findViewById(R.id.fancyCoverFlow);
            // The feed may still be loading, so the view can be missing or empty until the new
            // post is first in it.
            return flow != null && flow.getCount() > 0 && "Jacket or cardigan?".equals(((Post) flow.getAdapter().getItem(0)).getCaption());
        });
        JSONObject post = new JSONObject(me.api("GET", "posts", null)).getJSONArray("posts").getJSONObject(0);
        // The stored post has type 1 and a comparison image uploaded to the backend.
        assertEquals(1, post.getInt("post_type"));
        assertTrue(post.getString("comparison_url").startsWith("https://www.app-backend.example/uploads/"));
        JSONArray items = post.getJSONArray("items");
        assertEquals("500001", items.getJSONObject(0).getString("catalog_id"));
        assertEquals("Thrift find", items.getJSONObject(1).getString("brand"));
        // The item without a catalog id is stored with its brand and a url object that has key
        // "0".
        assertTrue(items.getJSONObject(1).getJSONObject("url").has("0"));
    }
}
