/*
 * Lets the user review one or two captured product photos, write a caption, set the privacy,
 * inner-circle and comment switches, and upload the post to the server as a multipart request.
 * After the upload it can also share the post to Facebook and Twitter. onCreate reads the first
 * image URI and product details from shared preferences and the second URI from the intent extras,
 * shows them, and starts CombineBitmapTask; that task builds a side-by-side bitmap and stores its
 * saved URI in finalImageUri. Pressing Post calls postToStyl, whose response supplies post_url,
 * the link the Facebook and Twitter shares carry, so sharing runs only after the server replies.
 * STYL_POST_FINISHED and SUCCESS_STATUS carry the upload outcome to
 * checkPostStatusAndEnableButton, and the static twitter and requestToken fields carry Twitter
 * login state from a background thread to onActivityResult.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.SaveBitmapListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.pojo.Products;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.GA_EventPoster;
import com.renretia.android.utils.ImageResizer;
import com.renretia.android.utils.ImageSaveTask;
import com.renretia.android.utils.MultiPartRequest;
import com.renretia.android.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Handles clicks for its own views in one onClick, matching the clicked view by identity against
 * the stored fields.
 */
public class PostImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PostImageActivity";
    /**
     * Number of characters shown as available for the caption
     */
    private static int EDIT_TEXT_LENGTH = 160;

    /**
     * Keys collected into the selection list in postToSocialNetwork, where only FACEBOOK and
     * TWITTER are ever added.
     */
    private static final int TWITTER = 1;
    private static final int FACEBOOK = 0;
    private static final int INSTAGRAM = 2;
    private static final int TOTAL_SOCIAL_NETWORK = 3;

    /**
     * Request code for TwitterDialogActivity; onActivityResult matches it to re-enable the Twitter
     * button and, on RESULT_OK, to finish the OAuth exchange.
     */
    private static final int TWITTER_WEBVIEW_REQUEST_CODE = 100;
    /**
     * Static so the request token fetched on the login thread is still there when onActivityResult
     * exchanges it with the verifier; loginToTwitter must have set both fields before that
     * exchange.
     */
    private static RequestToken requestToken;
    private static Twitter twitter;
    /**
     * Facebook permission asked for at login; hasPublishPermission looks for it among the current
     * token's granted permissions.
     */
    private static final String PUBLISH_ACTION = "publish_actions";

    private Button btnPost;
    private TextView txtFacebook, txtTwitter;
    private ImageView imgItem1, imgItem2, imgItem3;
    private TextView txtInnerCircle, txtPrivatePost;
    private EditText edtCaption;

    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private TextView txtInstagram;

    private ImageButton imgbtnBack;
    private TextView header;
    private View mCustomView;
    private ActionBar mActionBar;

    /**
     * Both set in onCreate. The second stays null in solo mode when the intent carries no second
     * URI, and getFileBundle then sends only the first.
     */
    private Uri firstImageCapturdUri;
    private Uri secondImageCapturdUri;

    private LinearLayout llItem2;

    private ImageLoader imageLoader;

    private CallbackManager callbackManager;

    private TextView countTextView;

    private Products item1bean, item2bean;
    private Uri finalImageUri; // image shared to twitter; the combined bitmap once it has been saved
    private Switch switchInnerCircle;
    private Switch switchPrivateAccount;
    private Switch switchEnableComment;
    /**
     * Upload outcome read by checkPostStatusAndEnableButton; onClick sets it true before each
     * upload and the failure paths set it false.
     */
    private boolean SUCCESS_STATUS;

    private LinearLayout image_one_solo_container;
    /**
     * Sent as post[post_type]: 0 for a solo shot, 1 for a comparison.
     */
    private final int POST_TYPE_SOLOSHOT = 0;
    private final int POST_TYPE_COMPARISON = 1;
    private TextView txtItem1;
    private TextView txtItemBrand1;
    private TextView txtItemPrice1;
    private TextView txtItemBrand2;
    private TextView txtItemPrice2;
    private TextView txtItemDescription1;
    private TextView txtItemName1;
    private TextView txtItemDescription2;
    private TextView txtItemName2;
    /**
     * Link to the created post, filled from the server response; the Facebook and Twitter shares
     * embed it, so they must run after that response.
     */
    private String post_url = null;
    /**
     * True while no upload is in flight; postToStyl clears it and the response or error listener
     * sets it again, which gates checkPostStatusAndEnableButton.
     */
    private boolean STYL_POST_FINISHED = true;
    /**
     * Read once from the comparison-shot preference when the activity object is created; it picks
     * the layout, upload fields and analytics for the whole screen.
     */
    private boolean isSoloshot = !StylSharedPrefs.isComparisonShotEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postimage);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setUpActionBar();

        // postToStyl and the image previews rely on the ServiceLocator queue and loader, so it is
        // initialized before either is used.
        ServiceLocator.ensureInitialized(this);
        imageLoader = ServiceLocator.getImageLoader(this);

        //update status bar color
        setStatusBarColorNoOverLap();

        countTextView = findViewById(R.id.text_counter);
        imgItem1 = findViewById(R.id.imgItem1);
        imgItem2 = findViewById(R.id.imgItem2);
        txtItem1 = findViewById(R.id.txtItem1);

        llItem2 = findViewById(R.id.llItem2);

        imgItem3 = findViewById(R.id.imgItem3);
        txtFacebook = findViewById(R.id.txtFacebook);
        txtTwitter = findViewById(R.id.txtTwitter);
        txtInstagram = findViewById(R.id.txtInstagram);

        txtInnerCircle = findViewById(R.id.txtInnerCircle);
        txtPrivatePost = findViewById(R.id.txtPrivatePost);

        btnPost = findViewById(R.id.btnPost);

        image_one_solo_container = findViewById(R.id.image_one_solo_container);

        edtCaption =  findViewById(R.id.edtCaption);
        // The watcher refreshes the remaining-character counter on every edit.
        edtCaption.addTextChangedListener(txwatcher);
        // Lets the caption wrap over any number of lines while the keyboard shows a DONE action
        // instead of a newline key.
        edtCaption.setHorizontallyScrolling(false);
        edtCaption.setMaxLines(Integer.MAX_VALUE);
        edtCaption.setRawInputType(InputType.TYPE_CLASS_TEXT);
        edtCaption.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE);
        edtCaption.setImeOptions(EditorInfo.IME_ACTION_DONE);

        txtItemPrice1 =  findViewById(R.id.txtItemPrice1);
        txtItemPrice2 =  findViewById(R.id.txtItemPrice2);
        txtItemName1 =  findViewById(R.id.txtItemName1);
        txtItemName2 =  findViewById(R.id.txtItemName2);
        txtItemBrand1 =  findViewById(R.id.txtItemBrand1);
        txtItemBrand2 =  findViewById(R.id.txtItemBrand2);
        txtItemDescription1 =  findViewById(R.id.txtItemDescription1);
        txtItemDescription2 =  findViewById(R.id.txtItemDescription2);

        // The first photo's URI and its product come from shared preferences, not from the intent.
        firstImageCapturdUri = Uri.parse(StylSharedPrefs.getCameraShotFirstImageUri());
        item1bean = StylSharedPrefs.getProductItemBean1();

        //Fill Data for first item
        if (item1bean != null) {
            // Each field is filled only when non-empty, otherwise the layout's own text stays.
            if (!TextUtils.isEmpty(item1bean.getBrand()))
                txtItemName1.setText(item1bean.getBrand());
            // Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!TextUtils.isEmpty(item1bean.getDescription()))
                    txtItemDescription1.setText(Html.fromHtml(item1bean.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                if (!TextUtils.isEmpty(item1bean.getDescription()))
                    txtItemDescription1.setText(Html.fromHtml(item1bean.getDescription()));
            }
            // A price of "0.00" counts as no price; a price of "19.99" is shown as "$19.99".
            if (!TextUtils.isEmpty(item1bean.getPrice()) && !item1bean.getPrice().equalsIgnoreCase("0.00"))
                txtItemPrice1.setText("$" + item1bean.getPrice());
        }


        // In solo mode the first capture is the image shared to Twitter until a combined bitmap,
        // if one is made, replaces it.
        if (isSoloshot) {
            finalImageUri = firstImageCapturdUri;

            //if a second image uri was passed, show it next to the first one
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("key_captured_image2_uri") != null) {
                // A second solo image hides the comparison panel, shows the second photo in
                // imgItem3 and centres the first image's container vertically.
                llItem2.setVisibility(View.GONE);
                imgItem3.setVisibility(View.VISIBLE);
                secondImageCapturdUri = Uri.parse(Objects.requireNonNull(getIntent().getExtras()).getString("key_captured_image2_uri"));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_one_solo_container.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                image_one_solo_container.setLayoutParams(params);
            } else {
                imgItem3.setVisibility(View.GONE);
            }
        } else {
            txtItem1.setText(getString(R.string.item1));
            // Comparison mode needs the key_captured_image2_uri extra; requireNonNull throws if
            // the intent carries no extras.
            secondImageCapturdUri = Uri.parse(Objects.requireNonNull(getIntent().getExtras()).getString("key_captured_image2_uri"));
            llItem2.setVisibility(View.VISIBLE);

            //Fill Data for second item
            item2bean = StylSharedPrefs.getProductItemBean2();
            if (item2bean != null) {
                if (!TextUtils.isEmpty(item2bean.getBrand()))
                    txtItemName2.setText(item2bean.getBrand());
                if (!TextUtils.isEmpty(item2bean.getDescription()))
                    txtItemDescription2.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(item2bean.getDescription(), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(item2bean.getDescription()));
                if (!TextUtils.isEmpty(item2bean.getPrice()) && !item2bean.getPrice().equalsIgnoreCase("0.00"))
                    txtItemPrice2.setText("$" + item2bean.getPrice());
            }
        }

        btnPost.setOnClickListener(this);
        txtFacebook.setOnClickListener(this);
        txtTwitter.setOnClickListener(this);

        // Instagram is made not clickable and, unlike Facebook and Twitter, gets no click listener
        // here.
        txtInstagram.setClickable(false);

        txtInnerCircle.setOnClickListener(this);
        txtPrivatePost.setOnClickListener(this);

        switchPrivateAccount =  findViewById(R.id.switch_private_account);
        switchInnerCircle =  findViewById(R.id.switch_inner_circle);
        switchEnableComment =  findViewById(R.id.switch_enable_commnet);

        enableGetFeedbackOptionByDefault();

        // If loading a full bitmap throws, the exception is only printed. The previews then stay
        // empty and no CombineBitmapTask starts, so in comparison mode finalImageUri stays null
        // and onClick refuses to post.
        try {
            Bitmap firstImg = MediaStore.Images.Media.getBitmap(getContentResolver(), firstImageCapturdUri);
            // The preview shows a resized copy, while the full-size bitmap goes on to the combine
            // task.
            imgItem1.setImageBitmap(ImageResizer.getResizedBitmap(this, firstImg));

            Log.i(TAG, "width " + firstImg.getWidth() + " height " + firstImg.getHeight());

            //if yes then post image created will be solo shot only
            if (isSoloshot) {
                // Solo mode combines only when the extras supplied a second URI above.
                if (secondImageCapturdUri != null) {
                    Bitmap secondImg = MediaStore.Images.Media.getBitmap(getContentResolver(), secondImageCapturdUri);
                    //show second image
                    imgItem3.setImageBitmap(ImageResizer.getResizedBitmap(this, secondImg));
                    //process combine image
                    new CombineBitmapTask(firstImg, secondImg).execute();
                }
            } else {
                // Comparison mode always has a second image, so the combined bitmap is always
                // built here unless loading fails.
                Bitmap secondImg = MediaStore.Images.Media.getBitmap(getContentResolver(), secondImageCapturdUri);
                imgItem2.setImageBitmap(ImageResizer.getResizedBitmap(this, secondImg));
                //process combine image
                new CombineBitmapTask(firstImg, secondImg).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called to enable default selection in Get Shoper's Feedback option
     */
    private void enableGetFeedbackOptionByDefault() {
        // Inner circle starts on, the private switch follows the stored account setting, and
        // Twitter is preselected only when a Twitter login is already stored; Facebook is never
        // preselected.
        switchInnerCircle.setChecked(true);

        setVisibilityOfPrivateSwitch();

        if (StylSharedPrefs.isTwitterLoggedIn()) {
            txtTwitter.setSelected(true);
        }
    }


    /**
     * Sets the Private Account switch from the stored user details
     */
    private void setVisibilityOfPrivateSwitch() {

        // An empty stored login skips everything and leaves the switch as laid out.
        String userInfo = StylSharedPrefs.getUserLoginDetails();
        if (!TextUtils.isEmpty(userInfo)) {

            try {

                // Parsed through JSONObject first, so malformed JSON falls into the JSONException
                // branch, which unchecks the switch.
                JSONObject obj = new JSONObject(StylSharedPrefs.getUserLoginDetails());
                Gson gson = new Gson();
                UserDetails details = gson.fromJson(obj.toString(), UserDetails.class);
                if (details != null && details.getUser() != null) {
                    switchPrivateAccount.setChecked(details.getUser().is_private());
                    // Only private accounts get a listener: switching to public then shows the
                    // warning unless the user asked not to see it again. Public accounts have any
                    // earlier listener removed.
                    if (details.getUser().is_private()) {

                        switchPrivateAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (!isChecked) {
                                    if (!StylSharedPrefs.isDontShowPrivacyPopUPEnable()) {
                                        showWarning();
                                    }
                                }
                            }
                        });

                    } else {
                        switchPrivateAccount.setOnCheckedChangeListener(null);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                switchPrivateAccount.setChecked(false);
            } catch (Exception e) {
                e.printStackTrace();
                switchPrivateAccount.setChecked(false);

            }

        }
    }

    /**
     * The cancel callback stores the don't-show flag and turns private back on; the OK callback
     * leaves the post public. Turning the switch on calls the listener with isChecked true, which
     * does nothing, so no loop results.
     */
    private void showWarning() {
        DialogPrompt prompt = new DialogPrompt("Please Note", getString(R.string.show_privacy_warning),  this, false,
                 getString(R.string.dont_show_message), getString(R.string.ok));

        prompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                //do nothing
            }

            @Override
            public void onCancelButtonClick() {
                StylSharedPrefs.setDontShowPrivacyPopUPEnable(true);
                switchPrivateAccount.setChecked(true);
            }
        });
        prompt.showDialog();
    }


    @Override
    public void onClick(View v) {
        // The back button lives in the custom action bar view built in setUpActionBar.
        if (v == imgbtnBack) {
            finish();
            // Passing 0 and 0 removes the exit animation.
            overridePendingTransition(0,0);
        } else if (v == txtFacebook) {
            // Tapping a selected Facebook option deselects it; otherwise it is selected only when
            // loginToFacebook finds publish permission or the login succeeds.
            if (txtFacebook.isSelected()) {
                txtFacebook.setSelected(false);
            } else {
                loginToFacebook();
            }

        } else if (v == txtTwitter) {

            if (txtTwitter.isSelected()) {
                txtTwitter.setSelected(false);
            } else {

                // With a stored Twitter login the option turns on at once; without one it is
                // selected only after the OAuth flow in onActivityResult completes.
                if (!StylSharedPrefs.isTwitterLoggedIn()) {
                    loginToTwitter();
                } else {
                    txtTwitter.setSelected(true);
                }
            }

        } else if (v == txtInstagram) {

            if (!isInstagramInstalled()) {
                Utility.showToast(PostImageActivity.this, "Instagram is not installed.");
                return;
            }

            txtInstagram.setSelected(!txtInstagram.isSelected());

        } else if (v == txtInnerCircle) {
            // nothing to do
        } else if (v == txtPrivatePost) {
            // nothing to do
        } else if (v == btnPost) {
            // A caption of only spaces counts as empty.
            if (edtCaption.getText().toString().trim().equals("")) {
                Utility.showToast(PostImageActivity.this, getString(R.string.invalid_caption_message));
            } else if (!isSoloshot && finalImageUri == null) {
                Utility.showToast(PostImageActivity.this, "Your image is still being prepared. Please try again in a moment.");
            } else {
                if (Utility.isNetworkAvailable(PostImageActivity.this)) {

                    // Reset on every attempt; only a failed or unreadable response sets it to false.
                    SUCCESS_STATUS = true; // initial status to success
                    // The button stays dimmed and unclickable until checkPostStatusAndEnableButton
                    // restores it, so a second upload cannot start while one runs; offline,
                    // nothing further happens here.
                    btnPost.setAlpha(0.4f);
                    btnPost.setClickable(false);
                    postToStyl();
                }
            }
        }
    }

    /**
     * Public with a single View argument, the signature Android expects for a layout onClick
     * handler; each one opens an explanatory dialog.
     */
    public void onPrivatePostMoreInfoClicked(View v){

        showDialog("Make This Post Private", getString(R.string.privacy_info));
    }

    public void onInnerCircleMoreInfoClicked(View v){
        showDialog("Notify My Inner Circle", getString(R.string.inner_circle_info));
    }

    public void onEnableCommentInfoClicked(View v){
        showDialog("Enable User Comments", getString(R.string.enable_comments_info));
    }

    /**
     * Both dialog callbacks do nothing, so the dialog only informs.
     */
    private void showDialog(String title, String body){
        DialogPrompt prompt = new DialogPrompt(title, body,  this, false,
                 "GOT IT !");

        prompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                //do nothing
            }

            @Override
            public void onCancelButtonClick() {

            }
        });

        prompt.showDialog();
    }

    /**
     * Runs after the server response has set post_url; Facebook is shared before Twitter, each
     * with the raw caption and an analytics event.
     */
    private void postToSocialNetwork() {
        ArrayList<Integer> mSelected = new ArrayList<>();

        if (txtFacebook.isSelected()) {
            mSelected.add(FACEBOOK);
        }
        if (txtTwitter.isSelected()) {
            mSelected.add(TWITTER);
        }

        if (mSelected.size() > 0) {
            String caption = edtCaption.getText().toString();

            if (mSelected.contains(FACEBOOK)) {
                CleverTapEventHandler.sharedOnSocialMedia("Facebook");
                postPhotoToFacebook(caption);
            }
            if (mSelected.contains(TWITTER)) {
                CleverTapEventHandler.sharedOnSocialMedia("Twitter");
                postToTwitter(caption);
            }
        }
    }

    private void loginToTwitter() {
        // Does nothing when already logged in or offline. The Twitter button stays unclickable
        // until onActivityResult or the failure path below re-enables it.
        if (!StylSharedPrefs.isTwitterLoggedIn() && Utility.isNetworkAvailable(PostImageActivity.this)) {
            txtTwitter.setClickable(false);

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(getResources().getString(R.string.twitter_consumer_key));
            builder.setOAuthConsumerSecret(getResources().getString(R.string.twitter_consumer_secret));

            Configuration configuration = builder.build();
            // Kept in the static field so onActivityResult can finish the exchange on the same
            // instance.
            twitter = new TwitterFactory(configuration).getInstance();

            // Fetching the request token is network I/O, so it runs on a plain thread and posts
            // back to the UI thread to open the login screen.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestToken = twitter.getOAuthRequestToken(getResources().getString(R.string.twitter_callback));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(PostImageActivity.this, TwitterDialogActivity.class);
                                intent.putExtra(TwitterDialogActivity.EXTRA_URL, requestToken.getAuthenticationURL());
                                // The result comes back to onActivityResult with
                                // TWITTER_WEBVIEW_REQUEST_CODE.
                                startActivityForResult(intent, TWITTER_WEBVIEW_REQUEST_CODE);
                            }
                        });
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtTwitter.setClickable(true);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TWITTER_WEBVIEW_REQUEST_CODE) {
            // Any return from the Twitter screen, cancelled or not, makes the button clickable
            // again.
            txtTwitter.setClickable(true);
        }
        if (requestCode == TWITTER_WEBVIEW_REQUEST_CODE && resultCode == RESULT_OK) {
            // The verifier is read from the extras under a key kept in string resources; it and
            // requestToken are exchanged for an access token off the UI thread.
            final String verifier = data.getExtras().getString(getString(R.string.twitter_oauth_verifier));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccessToken accessToken = null;
                    try {
                        accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                        final String token = accessToken.getToken();
                        final String secret = accessToken.getTokenSecret();

                        // Token, secret and login flag are stored so PostToTwitterTask and later
                        // visits can post without logging in again.
                        StylSharedPrefs.setTwitterOauthToken(token);
                        StylSharedPrefs.setOauthSecret(secret);
                        StylSharedPrefs.setTwitterLoggedIn(true);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtTwitter.setSelected(true);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showToast(PostImageActivity.this, "Twitter login failed. Please try again.");
                            }
                        });
                    }
                }
            }).start();
        }
        //Facebook callback
        if (callbackManager != null) {
            // Facebook login results also arrive here; callbackManager exists only after
            // loginToFacebook has run, hence the null check.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void postToTwitter(String s) {
        if (Utility.isNetworkAvailable(PostImageActivity.this)) {
            // The tweet is the caption, a space, and the tap message with post_url formatted into
            // it; offline, the share is dropped.
            new PostToTwitterTask().execute(s + " " + String.format(getString(R.string.twitter_post_tap_message), post_url));
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which is
     * the only false case.
     */
    private boolean isInstagramInstalled() {
        try {
            getPackageManager().getApplicationInfo(INSTAGRAM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void loginToFacebook() {
        // Each call initializes the SDK and creates a fresh CallbackManager, which
        // onActivityResult then forwards results to.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // An existing token with publish permission selects Facebook at once; with no token, or
        // one lacking the permission, the login flow runs and the button is disabled meanwhile.
        if (com.facebook.AccessToken.getCurrentAccessToken() != null) { // return null when not logging in
            if (hasPublishPermission()) {
                txtFacebook.setSelected(true);
            } else {
                // Re-enabled by the login callback on success, cancel or error, or at once when
                // there is no network.
                txtFacebook.setClickable(false);
                loginFacebookWithPublishPermission();
            }
        } else {
            txtFacebook.setClickable(false);
            loginFacebookWithPublishPermission();
        }
    }

    /**
     * Registers on the current callbackManager; every outcome re-enables the button, and only
     * success selects Facebook.
     */
    private void registerFacebookLoginCallback() {
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        txtFacebook.setClickable(true);
                        txtFacebook.setSelected(true);
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "facebook login canceled");
                        txtFacebook.setClickable(true);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (exception != null && exception.getMessage() != null) {
                            Utility.showToast(PostImageActivity.this, exception.getMessage());
                        }
                        txtFacebook.setClickable(true);
                    }
                });
    }

    // called to post to facebook
    private void postPhotoToFacebook(String s) {
        // Offline, the share is skipped without notice.
        if (Utility.isNetworkAvailable(PostImageActivity.this)) {

            // Posts a link to the user's feed rather than uploading the photo; the response is
            // only logged.
            final GraphRequest request = GraphRequest.newPostRequest(com.facebook.AccessToken.getCurrentAccessToken(), "me/feed"
                    , null, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.i(TAG, response.toString());
                        }
                    });

            Bundle parameters = request.getParameters();
            // The link is the server's post_url; caption and name are a single space, and the
            // description holds the user's caption followed by the tap message.
            parameters.putString("link", post_url);
            parameters.putString("caption", " ");
            parameters.putString("description", s + " " + getString(R.string.facebook_post_tap_message));
            parameters.putString("name", " ");

            //store possible change to graph request parameters in the request object
            request.setParameters(parameters);
            request.executeAsync();

        }
    }

    /**
     * True only when a current token exists and its granted permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PUBLISH_ACTION);
    }

    private void loginFacebookWithPublishPermission() {
        // Offline, the button is re-enabled at once because no login callback will come.
        if (Utility.isNetworkAvailable(PostImageActivity.this)) {

            List<String> publishPermission = Arrays.asList(PUBLISH_ACTION);
            registerFacebookLoginCallback();
            LoginManager.getInstance().logInWithPublishPermissions(PostImageActivity.this, publishPermission);
        } else {
            txtFacebook.setClickable(true);
        }
    }

    private void checkPostStatusAndEnableButton() {
        // Does nothing while an upload is running. Once it has finished, the button is restored
        // and the progress dialog hidden; on success a toast shows and the home feed opens,
        // otherwise a retry message shows and the screen stays.
        if (STYL_POST_FINISHED) {
            btnPost.setAlpha(1.0f);
            hideProgressDialog();
            btnPost.setClickable(true);

            if (SUCCESS_STATUS) {
                Utility.showToast(PostImageActivity.this, "Your Ask was succesfully posted.");
                goToFeeds();
            } else {
                Utility.showToast(PostImageActivity.this, "There are some problems in posting image. Please try again later.");
            }
        }
    }

    /**
     * Landscape bitmaps (wider than tall) are cut to a 3:4 portrait strip; all others come back
     * unchanged. For 1920x1080 the horizontal offset is (1920 - 1920/1.92)/2 = (1920 - 1000)/2 =
     * 460, so columns 460 to 1269 are kept at full height.
     */
    private Bitmap scaleCropBitmapToPotrait(Bitmap source) {
        if (source.getWidth() > source.getHeight()) {
            double factor = ((double) source.getWidth() - ((double) source.getWidth() / 1.92)) / 2.0;
            int topCrop = (int) factor;
            // Integer division comes before the multiply: 1080/4 = 270, times 3 gives a width of
            // 810.
            int result = source.getHeight() / 4 * 3;

            return Bitmap.createBitmap(source, topCrop, 0, result, source.getHeight());
        }

        return source;
    }

    /**
     * Scales to newWidth by newHeight, then drops the left quarter and keeps three quarters of the
     * width. For 810x1080 the strip starts at x 202 and is (int)607.5 = 607 wide, ending at column
     * 808.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return Bitmap.createBitmap(resizedBitmap, newWidth / 4, 0, (int) (newWidth * .75f), newHeight);
    }

    /**
     * Call this method to post image to styl through server
     */
    private void postToStyl() {
        // Set back to true only after a response has been handled or after the error listener runs.
        // checkPostStatusAndEnableButton does nothing while it is false.
        STYL_POST_FINISHED = false;
        // The same progress dialog is hidden in the response listener and in
        // checkPostStatusAndEnableButton.
        showProgressDialog();

       // The file and parameter bundles are built here, so the caption and switch states at the
       // moment Post was tapped are what gets sent.
       MultiPartRequest request = new MultiPartRequest("https://www.photo-ask.example/api/v2/posts", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first so it goes away even if the parsing below fails.
                hideProgressDialog();
                if (response != null){
                    Log.i(TAG,response);
                }

                try {
                    GA_EventPoster.sendNewPostEvent(isSoloshot? "Solo":"Comparison");

                    // A body that is not JSON, or that lacks a post object, throws here before
                    // STYL_POST_FINISHED is set, so the catch branch records a failure.
                    JSONObject resObj = new JSONObject(response);
                    Gson gson = new Gson();
                    Post post = gson.fromJson(resObj.getJSONObject("post").toString(), Post.class);
                    post_url = post.getPost_url();

                    STYL_POST_FINISHED = true; //Post has finished this could be successful status or failed status

                    // Analytics and sharing run before the status check, so the shares start
                    // before goToFeeds leaves the screen.
                    updateToClevertap(post.getId());

                    postToSocialNetwork();

                    checkPostStatusAndEnableButton();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Once the post is read, it stands on the server: a later fault is no failure.
                    if (!STYL_POST_FINISHED) {
                        STYL_POST_FINISHED = true;
                        SUCCESS_STATUS = false;
                    }
                    checkPostStatusAndEnableButton();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Utility.checkErrorResponse gets the error first; the flags then mark a finished,
                // failed upload.
                Utility.checkErrorResponse(error, PostImageActivity.this);
                STYL_POST_FINISHED = true; //Post has finished with error
                SUCCESS_STATUS = false;
                checkPostStatusAndEnableButton();
                error.printStackTrace();
            }
        }, getFileBundle(), getParamBundle());

        Log.d("REQUEST",request.getBody().toString());

        // Sent with the shared retry policy and the stored login token as the auth_token header.
        request.setRetryPolicy(ServiceLocator.getRetryPolicy());
        request.setHeader("Content-Type", "multipart/form-data");
        request.setHeader("auth_token", StylSharedPrefs.getLoginOauthToken());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    private void updateToClevertap(int post_id) {

        // The inner circle event is reported only if the inner circle switch is on.
        if (switchInnerCircle.isChecked())
            CleverTapEventHandler.usedInnerCircle();

        // A solo shot sends one post-created event for item1bean tagged Solo; a comparison sends
        // item1bean tagged Solo and item2bean tagged Comparison.
        if (isSoloshot) {
            CleverTapEventHandler.postCreated(post_id, item1bean, "Solo");
        } else {
            CleverTapEventHandler.postCreated(post_id, item1bean, "Solo");
            CleverTapEventHandler.postCreated(post_id, item2bean, "Comparison");
        }

    }

    private void goToFeeds() {

        Intent intent = new Intent(this, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and finishes the
        // activities above it, this one included, when it is already in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /******************
     * Return params bundle fo posting to styl
     *
     */
    private Bundle getParamBundle() {
        Bundle bundle = new Bundle();

        // Booleans go out as the strings "true" or "false". Solo posts describe one item with
        // unbracketed keys; comparison posts add bracketed catalog_id and item_type keys, A for
        // the first item and B for the second. item1bean, and item2bean in comparison mode, must
        // be set, or the getter calls throw.
        int post_type = isSoloshot ? POST_TYPE_SOLOSHOT : POST_TYPE_COMPARISON;

        bundle.putString("post[caption]", edtCaption.getText().toString().trim());
        bundle.putString("my_circle_feedback", String.valueOf(switchInnerCircle.isChecked()));
        bundle.putString("post[comment_status]", String.valueOf(switchEnableComment.isChecked()));
        bundle.putString("post[is_private]", String.valueOf(switchPrivateAccount.isChecked()));
        bundle.putString("post[post_type]", String.valueOf(post_type));

        if (isSoloshot) {
            bundle.putString("item_images[0]search_keyword", StylSharedPrefs.getProductSearchKeyword());
            bundle.putString("item_images[0]catalog_id", item1bean.getCatalog_id());
            bundle.putString("item_images[0]brand", item1bean.getBrand());
            bundle.putString("item_images[0]merchant", item1bean.getMerchant());

        } else {
            bundle.putString("item_images[0]search_keyword", StylSharedPrefs.getProductSearchKeyword());
            bundle.putString("item_images[1]search_keyword", StylSharedPrefs.getMultiProductSearchKeyword());

            bundle.putString("item_images[0][catalog_id]", item1bean.getCatalog_id());
            bundle.putString("item_images[0][item_type]", "A");
            bundle.putString("item_images[1][catalog_id]", item2bean.getCatalog_id());
            bundle.putString("item_images[1][item_type]", "B");
            bundle.putString("item_images[0]brand", item1bean.getBrand());
            bundle.putString("item_images[0]merchant", item1bean.getMerchant());
            bundle.putString("item_images[1]brand", item2bean.getBrand());
            bundle.putString("item_images[1]merchant", item2bean.getMerchant());
        }

        return bundle;
    }

    /******************
     * Return file bundle fo posting to styl
     *
     */
    private Bundle getFileBundle() {
        Bundle bundle = new Bundle();

        // Values are file paths resolved from the URIs for the multipart request to attach. Solo
        // posts send the original capture or captures; comparison posts send the combined image
        // plus both originals, which is why onClick waits for finalImageUri.
        if (isSoloshot) {
            bundle.putString("item_images[0]image[0]", Utility.getRealPathFromURI(firstImageCapturdUri, PostImageActivity.this));
            if (secondImageCapturdUri != null) {
                bundle.putString("item_images[0]image[1]", Utility.getRealPathFromURI(secondImageCapturdUri, PostImageActivity.this));
            }
        } else {
            bundle.putString("post[item_image_attributes][image]", Utility.getRealPathFromURI(finalImageUri, PostImageActivity.this));

            bundle.putString("item_images[0][image]", Utility.getRealPathFromURI(firstImageCapturdUri, PostImageActivity.this));
            bundle.putString("item_images[1][image]", Utility.getRealPathFromURI(secondImageCapturdUri, PostImageActivity.this));
        }

        return bundle;
    }

    /*********************
     * Call this method to delete image from android device.
     *
     *****************/
    private void deleteImage(Uri uri) {

        try {

            File file = new File(uri.getPath());
            if (file.exists()) {

                if (file.delete()) {

                    System.out.println("file Deleted :" + uri.getPath());
                } else {
                    System.out.println("file not Deleted :" + uri.getPath());
                }
            }

        } catch (Exception e) {

        }

    }



    final TextWatcher txwatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

                // Shows how many of the EDIT_TEXT_LENGTH characters remain; with 25 characters
                // typed the counter reads 135 followed by the left_character text.
                countTextView.setText(String.valueOf(EDIT_TEXT_LENGTH - s.length())
                        + " " + getString(R.string.left_character));

        }

    };

    /**
     * Class for creating the combined image
     */
    private class CombineBitmapTask extends AsyncTask<Void, Void, Void> {
        /**
         * Replaced by the cropped and resized versions during doInBackground.
         */
        private Bitmap firstImg, secondImg;
        private Bitmap combinedBitmap;

        CombineBitmapTask(Bitmap firstImg, Bitmap secondImg) {
            this.firstImg = firstImg;
            this.secondImg = secondImg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the combining message until onPostExecute hides it.
            showProgressDialog(getString(R.string.msg_combining_bitmap));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both images are first cut to portrait so they share the 3:4 shape before sizing.
            secondImg = scaleCropBitmapToPotrait(secondImg);
            firstImg = scaleCropBitmapToPotrait(firstImg);

            int newBitmapHeight, newBitmapWidth;
            // The narrower image sets the size both are scaled to; 810x1080 and 600x800 give
            // 600x800.
            if (firstImg.getWidth() <= secondImg.getWidth()) {
                newBitmapHeight = firstImg.getHeight();
                newBitmapWidth = firstImg.getWidth();
            } else {
                newBitmapHeight = secondImg.getHeight();
                newBitmapWidth = secondImg.getWidth();
            }

            // At 600 wide each image keeps x 150 to 599, a strip 450 pixels wide.
            secondImg = getResizedBitmap(secondImg, newBitmapHeight, newBitmapWidth);
            firstImg = getResizedBitmap(firstImg, newBitmapHeight, newBitmapWidth);

            int newWidth = newBitmapWidth;
            int newHeight = newBitmapHeight;


            // The canvas has the full chosen size and uses RGB_565, which has no alpha channel.
            Bitmap comboImage = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(comboImage);

            // The first image covers x 0 to 449. The second, drawn from x 300 over it and clipped
            // at 600, fills the right half, so the left half shows the first image and the right
            // half shows the left 300 pixels of the second.
            canvas.drawBitmap(firstImg, 0, 0, null);  // the 0,0 here is how much to offset the left,top of the photo

            canvas.drawBitmap(secondImg, newWidth / 2, 0, null);  //the second photo is offset so its half-way over

            combinedBitmap = comboImage;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            // Saving runs in ImageSaveTask; its listener sets finalImageUri, which unlocks posting
            // in comparison mode and becomes the image attached to tweets.
            if (combinedBitmap != null) {

                ImageSaveTask imageSaveTask = new ImageSaveTask(combinedBitmap, PostImageActivity.this);
                imageSaveTask.setImageSavedListenrer(new SaveBitmapListenrer() {
                    @Override
                    public void onBitmapSaved(Uri fileUri) {
                        finalImageUri = fileUri;
                    }
                });

                imageSaveTask.execute();
            } else {
                // Without a combined bitmap the screen gives way to the home feed.
                goToFeeds();
            }
        }
    }


    /**
     * Call this method to set up action bar
     */
    private void setUpActionBar() {

        // The custom header carries a back button routed to onClick and the capture-details title.
        mCustomView = LayoutInflater.from(this).inflate(R.layout.inf_header, null);
        mActionBar = getSupportActionBar();
        imgbtnBack = (ImageButton) mCustomView.findViewById(R.id.imgbtnLeft);
        imgbtnBack.setOnClickListener(this);
        header = (TextView) mCustomView.findViewById(R.id.txt_header);
        header.setText(getString(R.string.capture_details));


        // The background is set twice; the later transparent drawable is the one that stays.
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background)));
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

    }

    /**********************
     * Class for Twitter Status update
     *******************/
    class PostToTwitterTask extends AsyncTask<String, String, Void> {

        boolean success = true;

        @Override
        protected Void doInBackground(String... args) {

            String message = args[0];

            try {
                // Builds a fresh Twitter instance from the consumer credentials and the stored
                // access token and secret instead of reusing the static login instance.
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
                builder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));

                String access_token = StylSharedPrefs.getTwitterOauthToken();
                String access_token_secret = StylSharedPrefs.getOauthSecret();

                AccessToken accessToken = new AccessToken(access_token, access_token_secret);
                Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

                StatusUpdate status = new StatusUpdate(message);
                // The URI path is read as a file path: the combined image when one has been saved,
                // otherwise the first capture.
                status.setMedia(new File(finalImageUri.getPath()));
                twitter4j.Status response = twitter.updateStatus(status);

                Log.d(TAG, response.getText());

            } catch (TwitterException e) {
                success = false;
                // A failed status update is only logged; the user is not told.
                Log.d(TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }


}
