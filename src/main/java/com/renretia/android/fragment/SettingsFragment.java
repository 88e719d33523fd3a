/*
 * Runs the user's settings screen: profile fields, profile and background images, location, feed
 * preferences, notification and privacy switches, linked Facebook and Twitter accounts, and the
 * password. onActivityCreated binds the views, and then parseUserDetail fills them from the login
 * JSON kept in StylSharedPrefs. checkIfProfileUpdated rebuilds snapshots of the form and compares
 * them with that parsed data. updateProfile sends those same snapshots as one multipart PUT, so a
 * comparison must run before every save. The image, location, social-login and permission flows
 * are asynchronous; they return through onActivityResult, listener callbacks and the
 * EasyPermissions callbacks, which restart whichever step was waiting for a permission.
 */
package com.renretia.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.mikelau.croperino.InternalStorageContentProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.WebViewActivity;
import com.renretia.android.adapter.GooglePlacesAutocompleteAdapter;
import com.renretia.android.adapter.HintAdapter;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.AgeSelectionListenrer;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.LocationFindListenrer;
import com.renretia.android.callbacks.StylProSubscriptionDataRecievedListener;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.cropimage.CropImage;
import com.renretia.android.customview.HintSpinner;
import com.renretia.android.location.AddressBean;
import com.renretia.android.location.LocationManager;
import com.renretia.android.location.LocationPrefrence;
import com.renretia.android.pojo.PlacesBean;
import com.renretia.android.pojo.Preference_attributes;
import com.renretia.android.pojo.SignUp;
import com.renretia.android.pojo.SignUpAddressAttributes;
import com.renretia.android.pojo.SignUpUserBean;
import com.renretia.android.pojo.SubscriptionBean;
import com.renretia.android.pojo.settings.NotificationSettings;
import com.renretia.android.pojo.settings.Preferences;
import com.renretia.android.pojo.settings.Provider;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AgeRangeUtil;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.EnumConstants;
import com.renretia.android.utils.GetPlacesUtil;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.MultiPartRequest;
import com.renretia.android.utils.StylProSubscription;
import com.renretia.android.utils.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.EasyPermissions.RationaleCallbacks;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Besides handling clicks, the fragment receives ImageChooserManager results through the
 * ImageChooserListener methods and permission outcomes through the EasyPermissions callbacks.
 * onTwitterLoginFinished, an override from SocialNetworkAuthorizatin, reports the end of a Twitter
 * login. The fields activity, imgBttnLeft, imgBttnRight and txtHeader are used here without being
 * declared here, so they come from SocialNetworkAuthorizatin.
 */
public class SettingsFragment extends SocialNetworkAuthorizatin implements OnClickListener, ImageChooserListener, PermissionCallbacks, RationaleCallbacks {
    public static final String TAG = SettingsFragment.class.getSimpleName();


    /**
     * getCroppedImage passes these request codes to the CropImage screen, and onActivityResult
     * reads them back to decide whether the cropped file replaces the background picture or the
     * profile picture.
     */
    private static final int REQUEST_CODE_CROP_IMAGE_BACKGROUND = 6789;
    private static final int REQUEST_CODE_CROP_IMAGE_FOREGROUND = 6788;
    /**
     * These two are EasyPermissions request codes. onPermissionsGranted uses them to restart the
     * camera capture or the gallery chooser once the user allows the permissions.
     */
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_GALLERY = 4;
    /**
     * -1 is the same value as Activity.RESULT_OK. Every resultCode check in onActivityResult
     * compares against this constant.
     */
    public static final int RESULT_OK = -1;
    /**
     * 1 means the background image and 2 means the profile image. It is set just before
     * chooseImage runs, and onImageChosen reads it later to pick the crop request code.
     */
    private int BTN_CLICK_TAG;
    /**
     * These values serve three purposes: the argument to showImageOptions, the request code of the
     * camera intent, and the key that onActivityResult uses to send the captured temp file to
     * cropping.
     */
    private static final int RESULT_LOAD_BACKGROUND_IMAGE = 1;
    private static final int RESULT_LOAD_FOREGROUND_IMAGE = 2;

    private ImageView imageViewBackgroundSelector, imageViewProfileSelector, imageViewBackground, imageViewProfile;
    private Spinner gender_spinner_for_post, gender_spinner_for_self;
    private String selectedAgeRanges;
    private String selectedGender = null;
    /**
     * Remembers which image the camera was opened for, so that onPermissionsGranted can restart
     * the capture for the same target. Because the field is static, every instance of the fragment
     * shares it.
     */
    private static int whichImageToLoad = -1;


    private EditText editText_username, editText_email, editText_firstname, editText_lastname, editText_bio, confirmPswdEdittxt, newPswdEdittxt, currentPswdEdittxt;
    private TextView textView_done, subscriptionStatusTxt, text_counter, textview_change_pswd, txt_age_range, editText_dob, buildVersion;
    private ImageLoader imageLoader;
    private DatePickerDialog datePickerDialog;
    private AutoCompleteTextView autocomplete_location;
    private Switch switch_post_from_geo_region, switch_receiveEmail, switch_show_post_only_i_follow, switch_facebook,
            switch_twitter, switch_privateAccount, switch_receivePushNotifition;
    private CallbackManager callbackManager;
    private UserDetails userDetails;

    private String facebookId, twitterId, facebookName;

    public static final String FACEBOOK = EnumConstants.LOGIN_TYPE.FACEBOOK.toString();
    public static final String TWITTER = EnumConstants.LOGIN_TYPE.TWITTER.toString();
    private GooglePlacesAutocompleteAdapter adapter;
    private AlertDialog dialog;
    private RelativeLayout imageHeader, subscriptionLayout;
    private LinearLayout mTerms, mPolicy, mFeedbackPost;
    private String[] genString = {"Male", "Female", "Other"};
    private String[] postGenString = {"All", "Male", "Female", "Other"};
    private HintSpinner<String> defaultHintSpinner;
    /**
     * Each holds the local file path of a newly cropped image, or null when the user has picked
     * nothing or has deleted the pick. getFileBundle uploads only the paths that are non-empty,
     * and checkIfProfileUpdated treats any non-empty path as a change.
     */
    private String imgbackground = null, imgforeground = null;
    private ArrayList<PlacesBean> addressList = new ArrayList<PlacesBean>();
    /**
     * Coordinates are kept as strings. txwatcher sets them to null on every edit of the location
     * text, and they are filled again only by a place-details lookup, the device-location
     * listener, or the values stored in preferences at start.
     */
    private String latitude;
    private String longitude;
    private String address;
    /**
     * These three snapshots are rebuilt from the form on each call to checkIfProfileUpdated.
     * getParamBundle reads them when updateProfile builds its request.
     */
    private SignUp updatedData; // Updated User info;
    private NotificationSettings updatedNotificationSettings;
    private Preference_attributes updatedPrefrences; // Updated Prefrenes
    //LOcation
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationFindListenrer mListenrer;
    private ProgressBar progressBar;
    private ImageButton refreshLocation;
    /**
     * RC_LOCATION and RC_LOCATION_FROM_USER are permission request codes, and both resume
     * fetchLastLocation. REQUEST_CHECK_SETTINGS is the code used when the location-settings
     * resolution dialog is shown.
     */
    private final int RC_LOCATION = 55;
    private final int RC_LOCATION_FROM_USER = 56;
    private int REQUEST_CHECK_SETTINGS = 99;
    private TextView txtClearGender, txtClearDob;
    /**
     * Holds the camera output URI that startCameraForImageCapture built; it is put on the capture
     * intent as EXTRA_OUTPUT.
     */
    private Uri fileUri;


    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        selectedGender = null;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());


    }


    /**
     * The bio counter counts down from this limit. The value only sets the displayed count here;
     * no code shown caps the text at this length.
     */
    private static int EDIT_TEXT_LENGTH = 160;
    /**
     * Shows how many characters remain. For a 40-character bio the counter reads "120 " followed
     * by the left_character string.
     */
    final TextWatcher bioTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text_counter.setText(String.valueOf(EDIT_TEXT_LENGTH - s.length()) + " " + getString(R.string.left_character));

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    // Dynamic Layout
    private void setImageLayoutParam() {
        // The header height is a fraction of the screen height. On a 1920-pixel-tall screen, 1920
        // / 2.3 = 834.78, which the int cast truncates to 834 pixels.
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (Utility.getScreenHightPixels(activity) / 2.3));
        imageHeader.setLayoutParams(layoutparam);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Panning keeps the focused field in view while the keyboard is open. onDestroy switches
        // the window back to ADJUST_RESIZE.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(true);
        } else if (activity instanceof ConversationActivity) {
            ((ConversationActivity) activity).setOverLayTheme(true);
        }
        hideSearchButtonFromHeader();
        imgBttnRight.setVisibility(View.GONE);
        txtHeader.setText(getString(R.string.setting));

        // The order of these calls matters. initViews binds every widget and field, widgetActions
        // needs editText_dob, and parseUserDetail sets switches and text that must already be
        // bound.
        initViews();
        widgetActions();
        parseUserDetail();
        // The subscription request goes out only for pro users; for everyone else
        // subscriptionLayout keeps the visibility it was given in the layout.
        if (StylSharedPrefs.isStylPro()) {
            getSubscriptionDate();
        }

        adapter = new GooglePlacesAutocompleteAdapter(activity, addressList);
        autocomplete_location.setAdapter(adapter);

        // The last name can be edited only when a first name exists. Emptying the first name also
        // clears the last name, which matches the comparison rule in checkIfProfileUpdated that
        // skips the last name when the stored first name is empty.
        editText_firstname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(editText_firstname.getText().toString())) {
                    editText_lastname.setEnabled(false);
                    editText_lastname.setText("");
                } else {
                    editText_lastname.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Receives the address that LocationManager resolves after the refresh button finds a
        // device location. The callback can arrive off the UI thread, so it returns early if the
        // fragment has no activity and otherwise switches to the UI thread.
        mListenrer = new LocationFindListenrer() {
            @Override
            public void onLocationFound(final AddressBean locationAddress) {
                if (activity == null)
                    return;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (locationAddress.getLatitude() != null && !locationAddress.getLatitude().equalsIgnoreCase(null)) {
                            // txwatcher is detached while the resolved address is written, so that
                            // setText does not wipe the coordinates just set or start a place
                            // search. It is attached again after the text is written.
                            autocomplete_location.removeTextChangedListener(txwatcher);
                            progressBar.setVisibility(View.INVISIBLE);
                            // The coordinates come from what setLastLocation stored in
                            // LocationPrefrence, not from the AddressBean, so they match the
                            // location that was actually fetched.
                            Location locLatLong = LocationPrefrence.getLocationCoordinates(activity);
                            latitude = String.valueOf(locLatLong.getLatitude());
                            longitude = String.valueOf(locLatLong.getLongitude());

                            // Builds the address from whichever of city, state and country are
                            // present, separated by ", ". For example, a null city with state
                            // "Ontario" and country "Canada" gives "Ontario, Canada".
                            StringBuilder builder = new StringBuilder("");
                            if (locationAddress.getCity() != null)
                                builder.append(locationAddress.getCity());

                            if (locationAddress.getState() != null) {
                                if (builder.toString().trim().length() > 0)
                                    builder.append(", ");
                                builder.append(locationAddress.getState());
                            }

                            if (locationAddress.getCountry() != null) {
                                if (builder.toString().trim().length() > 0)
                                    builder.append(", ");
                                builder.append(locationAddress.getCountry());
                            }

                            address = builder.toString();

                            // If any part contained the literal text "null", the field keeps its
                            // old text, while latitude and longitude have already been updated.
                            // Either way the refresh button becomes visible again.
                            if (address != null && !address.contains("null")) {
                                autocomplete_location.setText(address);
                                refreshLocation.setVisibility(View.VISIBLE);
                            } else {
                                refreshLocation.setVisibility(View.VISIBLE);
                            }

                            autocomplete_location.addTextChangedListener(txwatcher);

                        }
                    }
                });


            }

            @Override
            public void onError() {

            }
        };


    }


    /**
     * Hides the header elements inherited from the base class that this screen does not use,
     * including the comparison layout looked up in the activity.
     */
    @Override
    public void onRefresh() {
        if (stack_icon != null)
            stack_icon.setVisibility(View.GONE);
        if (profile_image != null)
            profile_image.setVisibility(View.GONE);
        if (stack_icon_parent_layout != null)
            stack_icon_parent_layout.setVisibility(View.GONE);
        if (activity.findViewById(R.id.comaprisonlayout) != null)
            activity.findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);
        if (imgBttnRight != null)
            imgBttnRight.setVisibility(View.GONE);
    }


    /**
     * Opens the photo-source dialog for the target given by request: RESULT_LOAD_BACKGROUND_IMAGE
     * or RESULT_LOAD_FOREGROUND_IMAGE. Taking a photo goes to the camera flow and choosing from
     * the gallery goes to the ImageChooserManager flow; both end in getCroppedImage.
     */
    private void showImageOptions(final int request) {
        final AlertDialog imageDialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        imageDialog.setCancelable(true);


        View itemView = activity.getLayoutInflater().inflate(R.layout.dialog_picture, null);
        imageDialog.setView(itemView);
        itemView.findViewById(R.id.txtTakePhoto).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                imageDialog.dismiss();

                startCameraForImageCapture(request);

            }
        });
        // The delete option appears only when a new image has been picked for this target in this
        // session. It does not remove the image already on the server.
        if ((request == RESULT_LOAD_BACKGROUND_IMAGE && imgbackground == null) || (request == RESULT_LOAD_FOREGROUND_IMAGE && imgforeground == null)) {
            itemView.findViewById(R.id.txtDeletePic).setVisibility(View.GONE);
            itemView.findViewById(R.id.infView).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.txtDeletePic).setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {
                    imageDialog.dismiss();
                    // Deleting clears the pending path and reloads the stored URL, so
                    // checkIfProfileUpdated no longer counts this image as a change.
                    if (request == RESULT_LOAD_BACKGROUND_IMAGE && imgbackground != null) {
                        imgbackground = null;
                        setDefaultBackGround();
                    } else if (request == RESULT_LOAD_FOREGROUND_IMAGE && imgforeground != null) {
                        imgforeground = null;
                        setDefaultForeground();
                    }
                }


            });
        }

        itemView.findViewById(R.id.txtChooseFromGallery).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                // The progress dialog stays up until onImageChosen, onError, the chooser result in
                // onActivityResult, or onPermissionsDenied hides it.
                showProgressDialog();
                if (request == RESULT_LOAD_BACKGROUND_IMAGE) {
                    backGroundImageSelect();
                } else if (request == RESULT_LOAD_FOREGROUND_IMAGE) {
                    profileImageSelect();
                }
            }
        });
        imageDialog.show();
    }


    /**
     * Clears the current drawable first so a cropped bitmap that was shown earlier disappears
     * while the stored URL loads, and falls back to the default avatar.
     */
    private void setDefaultForeground() {
        imageViewProfile.setImageDrawable(null);
        imageLoader.displayImage(StylSharedPrefs.getUserProfileImageUrl(), imageViewProfile, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_avtar2));
    }

    private void setDefaultBackGround() {
        imageViewBackground.setImageDrawable(null);
        imageLoader.displayImage(StylSharedPrefs.getUserProfileBGImgUrl(), imageViewBackground, ImageLoaderUtil.getNoScaleTypeDisplayOption(activity, R.color.transparent));
    }

    /**
     * Fills the form from the login JSON in StylSharedPrefs through Gson. Any exception, including
     * a null section in the JSON, is caught and printed, and whatever was set before the failure
     * stays on screen. userDetails is assigned before any of the widgets are set.
     */
    private void parseUserDetail() {
        if (StylSharedPrefs.getUserLoginDetails() != null) {
            Log.i("User details", StylSharedPrefs.getUserLoginDetails());
            try {
                JSONObject jsonObject = new JSONObject(StylSharedPrefs.getUserLoginDetails());
                UserDetails user = null;
                Log.e(TAG + "Parser", StylSharedPrefs.getUserLoginDetails());
                user = new Gson().fromJson(jsonObject.toString(), UserDetails.class);
                userDetails = user;
                List<Provider> providers = user.getProviders();
                // These switches are set before their listeners exist, so loading the stored state
                // does not open the privacy prompt or a social-login flow.
                switch_receivePushNotifition.setChecked(user.getNotificationSettings().getPushNotification());
                switch_privateAccount.setChecked(userDetails.getUser().is_private());

                // The privacy listener is attached only after the stored value is applied.
                // Otherwise, loading a private account would show the confirmation prompt.
                setPrivacyChangeListenrer();
                switch_receiveEmail.setChecked(user.getNotificationSettings().getEmailNotification());
                switch_post_from_geo_region.setChecked(user.getPreferences().getGeoRegion());
                switch_show_post_only_i_follow.setChecked(user.getPreferences().isShow_following_post_only());
                // The age range and the post gender are applied only when Utility.validateData
                // returns a non-empty string for them; otherwise the text view and the spinner
                // keep their defaults.
                if (!Utility.validateData(user.getPreferences().getAgeRange(), activity).equals(""))
                    setAgeRange(user.getPreferences().getAgeRange());
                if (!Utility.validateData(user.getPreferences().getGender(), activity).equals(""))
                    setGenderPrefrences(user.getPreferences().getGender());

                // The social listeners are removed while the switches are set from the provider
                // list. Otherwise setChecked(true) would start a login, and setChecked(false)
                // would open the unlink confirmation.
                disableSocialNetworkCheckChangeListenrer();

                List<Provider> listOfProviders = userDetails.getProviders();

                // Both switches start unchecked, and only providers whose names match FACEBOOK or
                // TWITTER (case-insensitive) turn a switch on and record its id. A non-null id
                // later tells the switch listener that no new login is needed.
                if (listOfProviders != null && userDetails.getProviders().size() > 0) {
                    switch_facebook.setChecked(false);
                    switch_twitter.setChecked(false);

                    for (int i = 0; i < providers.size(); i++) {
                        Log.i("providers", providers.get(i).getProviderName() + " " + providers.get(i).getProviderId());
                        if (providers.get(i).getProviderName().equalsIgnoreCase(FACEBOOK)) {
                            switch_facebook.setChecked(true);
                            facebookId = providers.get(i).getProviderId();
                        } else if (providers.get(i).getProviderName().equalsIgnoreCase(TWITTER)) {
                            switch_twitter.setChecked(true);
                            twitterId = providers.get(i).getProviderId();
                        }
                    }

                } else {
                    switch_facebook.setChecked(false);
                    switch_twitter.setChecked(false);
                }


                enableSocialNetworkCheckChangeListenrer();

                Log.i(TAG, "userDetails-->" + userDetails);

                if (user.getUser() != null) {

                    if (!TextUtils.isEmpty(user.getUser().getName())) {
                        editText_username.setText(user.getUser().getName());
                    }

                    if (!TextUtils.isEmpty(user.getUser().getEmail()))
                        editText_email.setText(user.getUser().getEmail());

                    // An account created through a social login that has no password offers "set
                    // password" instead of "change password". onClick chooses the dialog to open
                    // by comparing this label text.
                    if (StylSharedPrefs.isLoginThroughSocialNetwork() && !user.getUser().isPassword_present())
                        textview_change_pswd.setText(getString(R.string.set_password));
                    else
                        textview_change_pswd.setText(getString(R.string.change_password));

                    // The bio comes from the separately stored preference rather than the JSON,
                    // and it is copied into user so that isBioUpdated compares against what is
                    // shown.
                    if (!TextUtils.isEmpty(StylSharedPrefs.getUserProfileBio())) {
                        editText_bio.setText(Utility.validateData(StylSharedPrefs.getUserProfileBio(), activity));
                        user.getUser().setBio(Utility.validateData(StylSharedPrefs.getUserProfileBio(), activity));

                    }

                    if (!TextUtils.isEmpty(user.getUser().getDateOfBirth())) {
                        editText_dob.setText(user.getUser().getDateOfBirth());
                        txtClearDob.setVisibility(View.VISIBLE);
                    } else {
                        txtClearDob.setVisibility(View.GONE);
                    }

                    // A first name that is null, empty or the literal "null" is stored as "" and
                    // disables the last-name field. A missing last name is likewise stored as "",
                    // so the equals checks in checkIfProfileUpdated never see null for these two
                    // names.
                    if ((user.getUser().getFirstName() != null && !user.getUser().getFirstName().equalsIgnoreCase("null")) && !TextUtils.isEmpty(user.getUser().getFirstName())) {
                        editText_firstname.setText(user.getUser().getFirstName());
                    } else {
                        editText_lastname.setEnabled(false);
                        user.getUser().setFirstName("");
                    }


                    if (user.getUser().getLastName()!= null && !TextUtils.isEmpty(user.getUser().getLastName())) {
                        editText_lastname.setText(user.getUser().getLastName());
                    }else {
                        user.getUser().setLastName("");
                    }
                    if (!TextUtils.isEmpty(user.getUser().getGender())) {
                        Log.i("gender", user.getUser().getGender());
                        String strGender = user.getUser().getGender();
                        // "Male" maps to position 0 and "Female" to position 1, ignoring case;
                        // every other non-empty value maps to position 2. Showing the clear button
                        // marks that a gender is set.
                        int position = 1;
                        if (strGender.equalsIgnoreCase(genString[0])) {
                            position = 0;
                        } else if (strGender.equalsIgnoreCase(genString[1])) {
                            position = 1;
                        } else {
                            position = 2;
                        }
                        gender_spinner_for_self.setSelection(position);
                        txtClearGender.setVisibility(View.VISIBLE);
                    } else {
                        txtClearGender.setVisibility(View.GONE);
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * selectDOB must build datePickerDialog before the click listener can show it.
     */
    private void widgetActions() {
        selectDOB();
        editText_dob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    /**
     * Builds the birth-date picker. Its maximum date is exactly 13 years before today. The dialog
     * opens on the year and month of that date and on the day of the month from a calendar one day
     * earlier. Dates are written as MM/dd/yyyy in the US locale.
     */
    private void selectDOB() {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.YEAR, -13);
        newCalendar.add(Calendar.DAY_OF_MONTH, -1);
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.add(Calendar.YEAR, -13);
        final Date currentDate = tempCalendar.getTime();
        datePickerDialog = new DatePickerDialog(activity, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // Picking a date later than the 13-year limit only shows a toast, and the field
                // keeps its old value. The picker's max date normally blocks such a date, and this
                // check covers any date that gets past it.
                if (newDate.getTime().after(currentDate)) {
                    Utility.showToast(activity, "You must be of minimum 13 years old for using STYL.");
                } else {
                    editText_dob.setText(dateFormatter.format(newDate.getTime()));
                    txtClearDob.setVisibility(View.VISIBLE);
                }
            }


        }, tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(currentDate.getTime());
    }

    /**
     * Binds the widgets and wires their listeners. The done button and the app-version label are
     * looked up in the activity rather than in this fragment's view, so both belong to the host's
     * layout.
     */
    private void initViews() {
        View view = getView();
        if (view != null) {
            txtClearGender = (TextView) view.findViewById(R.id.txt_clear_gender);
            txtClearDob = (TextView) view.findViewById(R.id.txt_clear_dob);
            mTerms = (LinearLayout) view.findViewById(R.id.linear_term_services);
            mPolicy = (LinearLayout) view.findViewById(R.id.linear_policy);
            mFeedbackPost = (LinearLayout) view.findViewById(R.id.linear_feedback);
            mFeedbackPost.setOnClickListener(this);
            mTerms.setOnClickListener(this);
            mPolicy.setOnClickListener(this);
            txtClearGender.setVisibility(View.GONE);
            txtClearDob.setVisibility(View.GONE);
            switch_receiveEmail = (Switch) view.findViewById(R.id.switch_EmailNotification);
            switch_receivePushNotifition = (Switch) view.findViewById(R.id.switch_PushNotification);

            imageHeader = (RelativeLayout) view.findViewById(R.id.imageHeader);
            // The host activity owns the done button, so onDestroy has to hide it again.
            textView_done = (TextView) activity.findViewById(R.id.textView_done);
            textView_done.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            buildVersion = (TextView) activity.findViewById(R.id.txtAppVersion);

            textView_done.setVisibility(View.VISIBLE);
            textView_done.setOnClickListener(this);

            text_counter = (TextView) view.findViewById(R.id.text_counter);
            progressBar = (ProgressBar) view.findViewById(R.id.locationPb);
            refreshLocation = (ImageButton) view.findViewById(R.id.locationRefreshBtn);
            editText_username = (EditText) view.findViewById(R.id.editText_username);
            editText_email = (EditText) view.findViewById(R.id.editText_email);
            editText_firstname = (EditText) view.findViewById(R.id.editText_firstname);
            editText_lastname = (EditText) view.findViewById(R.id.editText_lastname);
            editText_dob = (TextView) view.findViewById(R.id.textview_dob);
            autocomplete_location = (AutoCompleteTextView) view.findViewById(R.id.editText_location);
            editText_bio = (EditText) view.findViewById(R.id.editText_bio);
            editText_bio.addTextChangedListener(bioTextWatcher);

            textview_change_pswd = (TextView) view.findViewById(R.id.textivew_chnge_pswd);
            textview_change_pswd.setOnClickListener(this);

            subscriptionStatusTxt = (TextView) view.findViewById(R.id.txt_subscription_days_left);
            subscriptionLayout = (RelativeLayout) view.findViewById(R.id.rl_subscription_days_left);

            gender_spinner_for_self = (Spinner) view.findViewById(R.id.gender_spinner);
            gender_spinner_for_post = (Spinner) view.findViewById(R.id.spinner_gender);
            txt_age_range = (TextView) view.findViewById(R.id.txt_age_range);
            txt_age_range.setOnClickListener(this);
            txtClearGender.setOnClickListener(this);
            txtClearDob.setOnClickListener(this);
            setAdapterOnSpinner();

            switch_post_from_geo_region = (Switch) view.findViewById(R.id.switch_post_from_geo_region);
            switch_facebook = (Switch) view.findViewById(R.id.switch_facebook);
            switch_twitter = (Switch) view.findViewById(R.id.switch_twitter);
            switch_privateAccount = (Switch) view.findViewById(R.id.switch_private_account);
            switch_show_post_only_i_follow = (Switch) view.findViewById(R.id.switch_post_from_i_follow);

            imageViewBackgroundSelector = (ImageView) view.findViewById(R.id.imageView_background_selector);

            imageViewProfileSelector = (ImageView) view.findViewById(R.id.imageView_profile_selector);

            imageViewBackground = (ImageView) view.findViewById(R.id.imgUserBackground);
            imageViewProfile = (ImageView) view.findViewById(R.id.imgUserPic);

            imageViewProfileSelector.setOnClickListener(this);
            imageViewBackgroundSelector.setOnClickListener(this);

            view.findViewById(R.id.txt_logout).setOnClickListener(this);
            refreshLocation.setOnClickListener(this);

            txtHeader.setTextColor(getResources().getColor(R.color.white));

            buildVersion.setText(getString(R.string.app_version) + " " + getVersion());
            setDefaultForeground();
            setDefaultBackGround();
            setImageLayoutParam();

            refreshLocation.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            enableSocialNetworkCheckChangeListenrer();


            // A location stored in preferences fills the field and seeds address, latitude and
            // longitude. txwatcher is attached only after this setText, so the seeded coordinates
            // survive.
            if (!TextUtils.isEmpty(StylSharedPrefs.getUserProfileLocation())) {
                autocomplete_location.setText(Utility.validateData(StylSharedPrefs.getUserProfileLocation(), activity));
                address = autocomplete_location.getText().toString();
                latitude = StylSharedPrefs.getUserProfileLocationLat();
                longitude = StylSharedPrefs.getUserProfileLocationLong();
            }

            // From here on, every edit of the location text clears the coordinates and starts a
            // place search.
            autocomplete_location.addTextChangedListener(txwatcher);

        }
        // A threshold of 1 shows suggestions from the first typed character. The suggestions come
        // from GetPlacesUtil filling addressList behind the adapter.
        autocomplete_location.setThreshold(1);
        // Picking a suggestion fetches that place's details by its place id. The callback then
        // sets latitude, longitude and the full address that getSignUpObject sends.
        autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                if (isNetworkAvailable()) {
                    GetPlacesUtil utilGetPlace = new GetPlacesUtil();
                    utilGetPlace.setLocationFindListenrer(new LocationFindListenrer() {
                        @Override
                        public void onLocationFound(AddressBean addressBean) {
                            latitude = addressBean.getLatitude();
                            longitude = addressBean.getLongitude();
                            address = addressBean.getCompleteAddress();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    utilGetPlace.getDetailOfPlaces(((PlacesBean) parent.getAdapter().getItem(position)).getPlace_id(), ((PlacesBean) parent.getAdapter().getItem(position)).getDescription());
                } else {
                    showNetworkErrorToast();
                }


            }
        });


        imgBttnLeft.setImageResource(R.drawable.ic_back_white);
        // Back leaves at once when nothing changed. Otherwise it asks whether to save before
        // leaving.
        imgBttnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIfProfileUpdated()) {
                    activity.getSupportFragmentManager().popBackStackImmediate();
                } else {
                    promptUserToUpdateProfile();
                }
            }
        });
    }

    /**
     * Only switching to private asks for confirmation. Cancel turns the switch off again, and that
     * second call does nothing more because the listener acts only when isChecked is true.
     * Switching to public needs no prompt.
     */
    private void setPrivacyChangeListenrer() {
        switch_privateAccount.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DialogPrompt dialogPrompt = new DialogPrompt(getString(R.string.privacy_setting), getString(R.string.private_profile_prompt), activity, false, getString(R.string.cancel), getString(R.string.ok));
                    dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
                        @Override
                        public void onOkButtonClick() {

                        }

                        @Override
                        public void onCancelButtonClick() {
                            switch_privateAccount.setChecked(false);
                        }
                    });
                    dialogPrompt.showDialog();
                }
            }
        });

    }

    /**
     * OK saves through updateProfile, which leaves the screen only after a successful response.
     * Cancel discards the edits and pops the fragment.
     */
    private void promptUserToUpdateProfile() {
        DialogPrompt dialogPrompt = new DialogPrompt(getString(R.string.save_prompt_message), activity, false);
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                updateProfile();
            }

            @Override
            public void onCancelButtonClick() {
                if (activity.getSupportFragmentManager() != null)
                    activity.getSupportFragmentManager().popBackStackImmediate();
            }
        });
        dialogPrompt.showDialog();


    }

    /**
     * Handles a user toggle on a social switch. The listeners are removed while a step is pending
     * so that programmatic setChecked calls cannot trigger this method again. Each ending path
     * attaches them again, either here or in the login, dialog or request callbacks.
     */
    private void setSocialNetworkCheckChangeListenrer(final String type, final Switch mSwitch) {
        mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning a switch on with no stored id for that network starts a login. If an id
                // is already known, the link is simply kept and the controls are enabled again.
                if (mSwitch.isChecked()) {
                    disableSocialNetworkCheckChangeListenrer();
                    if (isNetworkAvailable()) {
                        enableDisableView(false);
                        if (type.equalsIgnoreCase(FACEBOOK) && facebookId == null) {
                            loginWithFacebook();
                        } else if (type.equalsIgnoreCase(TWITTER) && twitterId == null) {
                            enableDisableView(false);
                            loginToTwitter();
                        } else {
                            enableDisableView(true);

                            enableSocialNetworkCheckChangeListenrer();
                        }
                    } else {
                        // Without a network the switch is put back off while the listeners are
                        // still detached, so this reset does not come back here as an unlink.
                        showNetworkErrorToast();
                        mSwitch.setChecked(false);
                        enableSocialNetworkCheckChangeListenrer();
                    }
                } else {
                    disableSocialNetworkCheckChangeListenrer();
                    // Unlinking the last network from an account without a password would leave no
                    // way to log in, so a password must be set first. isLastSocialNetwork checks
                    // the switches after the toggle, which is already off at this point.
                    if (isLastSocialNetwork(mSwitch) && !userDetails.getUser().isPassword_present()) {
                        promptUserTOSetPassword(mSwitch);
                    } else {
                        showConfirmationDialog(mSwitch, type);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when both the Twitter and Facebook switches are off. The mSwitch argument
     * is not consulted.
     */
    private boolean isLastSocialNetwork(Switch mSwitch) {
        if (switch_twitter.isChecked()) {
            return false;
        } else if (switch_facebook.isChecked()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the set-password dialog with the current-password field hidden. mSwitch is the switch
     * being unlinked, or null when the dialog was opened from the password label. Save goes to
     * setPasswordHit only after validatePassword passes, and the dialog cannot be cancelled by
     * touching outside it.
     */
    private void promptUserTOSetPassword(final Switch mSwitch) {
        dialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.change_pswd_dialog, null);
        dialog.setView(view);
        TextView txtTitle = ((TextView) view.findViewById(R.id.textview_title));
        txtTitle.setText(getString(R.string.set_password));
        currentPswdEdittxt = (EditText) view.findViewById(R.id.editText_old_pswd);
        currentPswdEdittxt.setVisibility(View.GONE);
        newPswdEdittxt = (EditText) view.findViewById(R.id.editText_new_pswd);
        confirmPswdEdittxt = (EditText) view.findViewById(R.id.editText_confirm_pswd);

        view.findViewById(R.id.textView_save).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (validatePassword(newPswdEdittxt.getText().toString(), confirmPswdEdittxt.getText().toString())) {

                    setPasswordHit(newPswdEdittxt.getText().toString(), mSwitch);
                }

            }
        });
        view.findViewById(R.id.textView_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Cancelling the forced password setup restores the link by checking the switch
                // again, and then attaches the listeners again.
                if (mSwitch != null) {
                    mSwitch.setChecked(true);
                    enableSocialNetworkCheckChangeListenrer();
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Confirms unlinking a network. OK leaves the switch off and Cancel checks it again. In both
     * cases the listeners are attached again afterwards, and the actual unlink only reaches the
     * server when the profile is saved.
     */
    private void showConfirmationDialog(final Switch mSwitch, String socialNetwork) {
        DialogPrompt dialogPrompt = new DialogPrompt(getResources().getString(R.string.setting_dialog_heading), "You will not be able to login with " + socialNetwork + " in future.", activity, false);
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                mSwitch.setChecked(false);
                enableSocialNetworkCheckChangeListenrer();
            }

            @Override
            public void onCancelButtonClick() {
                mSwitch.setChecked(true);
                enableSocialNetworkCheckChangeListenrer();
            }
        });
        dialogPrompt.showDialog();
    }


    /**
     * Starts the Facebook SDK login with read permissions. The result comes back through
     * onActivityResult, which forwards it to callbackManager. callbackManager is created here, so
     * Facebook results are forwarded only after this method has run once.
     */
    private void loginWithFacebook() {
        enableDisableView(false);
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a successful login, a Graph "me" request reads the Facebook id and name.
                // The id lets getParamBundle send the provider link, and the name is passed to
                // CleverTapEventHandler after a save.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            enableDisableView(true);
                            Log.d(TAG, object.toString());
                            // A response without an id leaves facebookId null, so the switch stays
                            // on but getParamBundle and checkIfProfileUpdated ignore it.
                            if (object.has("id")) {
                                facebookId = object.getString("id");
                                facebookName = object.has("name") ? object.getString("name") : null;
                            }

                            enableSocialNetworkCheckChangeListenrer();

                        } catch (Exception e) {
                            hideProgressDialog();
                            enableDisableView(true);
                            switch_facebook.setChecked(false);
                            enableSocialNetworkCheckChangeListenrer();
                            e.printStackTrace();
                        }

                    }

                });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled or failed login turns the switch off while the listeners are
                // detached, then attaches them again, so this reset does not open the unlink
                // dialog.
                enableDisableView(true);
                switch_facebook.setChecked(false);
                enableSocialNetworkCheckChangeListenrer();
                Log.e(TAG, "facebook login canceled");
            }

            @Override
            public void onError(FacebookException e) {
                enableDisableView(true);
                switch_facebook.setChecked(false);
                enableSocialNetworkCheckChangeListenrer();
                Log.e(TAG, "facebook login failed error");
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(activity, AppConstants.permissionRead);
    }


    /**
     * The post-gender spinner lists postGenString, so its selected text is sent unchanged as the
     * gender preference. The user's own gender uses a HintSpinner over AppConstants.genderList
     * with a "Gender" hint, so an empty choice is possible.
     */
    private void setAdapterOnSpinner() {
        // Creating adapter for spinner
        ArrayAdapter<String> genderAdapt = new ArrayAdapter<String>(activity, R.layout.spinner_transparent_textview, postGenString);
        genderAdapt.setDropDownViewResource(R.layout.custum_spinner_dropdown);
        gender_spinner_for_post.setAdapter(genderAdapt);
        defaultHintSpinner = new HintSpinner<>(
                gender_spinner_for_self,
                new HintAdapter<>(activity, R.layout.custum_spinner_textview, "Gender", AppConstants.genderList),
                new HintSpinner.Callback<String>() {
                    @Override
                    public void onItemSelected(int position, String itemAtPosition) {
                        // selectedGender is set only by a user selection or cleared by the clear
                        // button; the stored gender selected by parseUserDetail does not set it.
                        selectedGender = gender_spinner_for_self.getSelectedItem().toString();
                        txtClearGender.setVisibility(View.VISIBLE);
                        Log.d(TAG, "position : " + position + "itemAtPosition : " + itemAtPosition);
                        Log.d(TAG, "spinnerGender.getSelectedItem() : " + gender_spinner_for_self.getSelectedItem().toString());
                    }
                });
        defaultHintSpinner.init();
    }


    /**
     * Keeps the comma-separated value for saving and shows a summary. For example, "18-24,25-34"
     * displays "Multi", while a single range such as "18-24" displays as is.
     */
    private void setAgeRange(String ageRanges) {
        selectedAgeRanges = ageRanges;
        if (selectedAgeRanges.contains(",")) {
            txt_age_range.setText("Multi");
        } else {
            txt_age_range.setText(selectedAgeRanges);
        }
    }

    /**
     * Selects the first entry of postGenString that matches ignoring case; "female", for example,
     * selects index 2. An unmatched value leaves the spinner where it was.
     */
    private void setGenderPrefrences(String gender) {

        for (int i = 0; i < postGenString.length; i++) {

            if (gender.equalsIgnoreCase(postGenString[i])) {
                gender_spinner_for_post.setSelection(i);
                return;
            }

        }

    }


    /**
     * Opens the given address in WebViewActivity, passed under the "ImageUrl" extra, which is the
     * key this code uses for it.
     */
    public void addFragment(String str) {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("ImageUrl", str);
        startActivity(i);
    }

    /**
     * One handler serves the fragment's own views, the done button in the host activity and the
     * change-password dialog's save and cancel buttons, which popUpDialog routes here. It matches
     * some views by reference and others by id.
     */
    @Override
    public void onClick(View v) {
        if (v == mFeedbackPost) {
            sendMail();
        } else if (v == mTerms) {
            addFragment("http://www.appsite.example/terms");
        } else if (v == mPolicy) {
            addFragment("http://www.appsite.example/privacy");
        } else if (v == txt_age_range) {
            AgeRangeUtil ageRangeUtil = new AgeRangeUtil(activity, selectedAgeRanges);
            ageRangeUtil.setAgeSelectionListenrer(new AgeSelectionListenrer() {
                @Override
                public void onNewAgeSelection(String ageRange) {
                    setAgeRange(ageRange);
                }
            });
            ageRangeUtil.showAgeRangeDialog();

        } else if (v.getId() == R.id.txt_logout) {
            // Logout goes through HomeActivity when that is the host, and otherwise through the
            // activity held by GlobalSingleton.
            if (activity instanceof HomeActivity)
                ((HomeActivity) activity).performLogoutOperation();
            else
                GlobalSingleton.getInstance().activity.performLogoutOperation();

        } else if (v.getId() == R.id.textivew_chnge_pswd) {
            // The label text chooses the dialog. The change-password dialog needs the current
            // password, while the set-password form opens with a null switch, so a successful set
            // does not change any social link.
            if (textview_change_pswd.getText().toString().equalsIgnoreCase(getString(R.string.change_password)))
                popUpDialog();
            else
                promptUserTOSetPassword(null);
        } else if (v.getId() == R.id.textView_save) {

            // The current password is checked first, so an empty old password stops the request
            // before the new one is validated.
            if (newPswdEdittxt != null || confirmPswdEdittxt != null) {

                String oldPassword = currentPswdEdittxt.getText().toString().trim();
                String newPassword = newPswdEdittxt.getText().toString().trim();
                String confirmPassword = confirmPswdEdittxt.getText().toString().trim();


                if (TextUtils.isEmpty(oldPassword)) {
                    Utility.showToast(activity, "Please! fill your Current Password");
                    return;
                }
                if (validatePassword(newPassword, confirmPassword)) {

                    pswdChangeHit(oldPassword, newPassword, confirmPassword);
                }
            }

        } else if (v.getId() == R.id.textView_cancel) {
            hideDialog();
        } else if (v.getId() == R.id.textView_done) {

            // The save button sends data only when checkIfProfileUpdated finds a change, and that
            // call also refreshes the snapshots updateProfile sends. With no change it just closes
            // the fragment.
            if (checkIfProfileUpdated()) {
                updateProfile();
            } else {
                try {
                    if (activity.getSupportFragmentManager() != null)
                        activity.getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (v.getId() == R.id.imageView_background_selector) {
            // The dialog is only displayed at this point, so whichImageToLoad is already set
            // before the user can pick a photo source.
            showImageOptions(RESULT_LOAD_BACKGROUND_IMAGE);
            whichImageToLoad = RESULT_LOAD_BACKGROUND_IMAGE;
        } else if (v.getId() == R.id.imageView_profile_selector) {
            showImageOptions(RESULT_LOAD_FOREGROUND_IMAGE);
            whichImageToLoad = RESULT_LOAD_FOREGROUND_IMAGE;
        } else if (v == refreshLocation) {
            // The progress bar replaces the refresh button until an address arrives, the settings
            // dialog is declined, or the user edits the text.
            progressBar.setVisibility(View.VISIBLE);
            refreshLocation.setVisibility(View.INVISIBLE);
            fetchLastLocation(false);
        } else if (v == txtClearGender) {
            // Clearing resets the spinner to its hint and selectedGender to null, so
            // getSignUpObject leaves gender unset.
            selectedGender = null;
            defaultHintSpinner.selectHint();
            txtClearGender.setVisibility(View.GONE);
        } else if (v == txtClearDob) {
            editText_dob.setText("");
            txtClearDob.setVisibility(View.GONE);
        }

    }


    /**
     * With both location permissions granted, this checks that the device settings allow
     * high-accuracy updates at 1000 ms intervals and then requests updates; locationCallback stops
     * them after the first result. Without the permissions it asks for them, and
     * onPermissionsGranted calls back here. fromLocBtn only changes the request code.
     */
    @SuppressLint("MissingPermission")
    private void fetchLastLocation(boolean fromLocBtn) {
        if (EasyPermissions.hasPermissions(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            mLocationRequest = new LocationRequest().setInterval(1000L).setFastestInterval(1000L)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            builder.addLocationRequest(mLocationRequest);

            Task<LocationSettingsResponse> settingsResponseTask = LocationServices.getSettingsClient(getActivity()).checkLocationSettings(builder.build());
            settingsResponseTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // Passing a null Looper makes the client deliver updates on the calling
                    // thread's looper.
                    fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
                }
            });
            settingsResponseTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A resolvable failure shows the system dialog, and onActivityResult handles
                    // REQUEST_CHECK_SETTINGS. Any other failure is ignored, so the progress bar
                    // keeps spinning until the user edits the location.
                    if (e instanceof ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed  by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error.
                        }
                    }
                }
            });

        } else {
            int requestId = fromLocBtn ? RC_LOCATION_FROM_USER : RC_LOCATION;
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestId,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    .setRationale(R.string.location_rationale)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.CustomDialog)
                    .build());
        }
    }


    /**
     * Opens a mail chooser addressed to the address in the consumer_mail resource. The body starts
     * with a separator line and the current username, which leaves room for the user's text above
     * it.
     */
    private void sendMail() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);


        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.consumer_mail)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n------------\nUsername : " + StylSharedPrefs.getUserProfileName());
        emailIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Styl Community");
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, "");
        emailIntent.setType("text/html");
        startActivity(Intent.createChooser(emailIntent, "Send mail"));
    }


    /**
     * Stores the fix for mListenrer to read back, then asks LocationManager to resolve it into an
     * address, which arrives in mListenrer.onLocationFound.
     */
    private void setLastLocation(Location location) {
        LocationPrefrence.setLocationCoordinates(getActivity(), location);
        LocationManager.getInstance().getAddress(getActivity(), mListenrer);
    }

    /**
     * The checks run in order: new password non-empty, confirmation non-empty, both equal, at
     * least 8 characters. For example, "abc1234" typed twice fails only the length check, because
     * it has 7 characters.
     */
    private boolean validatePassword(String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            Utility.showToast(activity, "Please! fill your New Password");
            return false;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            Utility.showToast(activity, "Please! fill your Confirm Password");
            return false;
        }
        if (!newPassword.equals(confirmPassword)) {
            Utility.showToast(activity, "Your New Password and Confirm Password does not match");
            return false;
        }
        if (newPassword.length() < 8) {
            Utility.showToast(activity, "Your New Password character should be 8 or more.");
            return false;
        }
        return true;
    }

    /**
     * These set BTN_CLICK_TAG so that onImageChosen knows which crop request code to use once the
     * chooser returns.
     */
    private void profileImageSelect() {
        BTN_CLICK_TAG = 2;
        chooseImage();
    }

    private void backGroundImageSelect() {
        BTN_CLICK_TAG = 1;
        chooseImage();
    }

    /**
     * Saves the profile through a multipart PUT. It first requires a non-blank username and a
     * valid email. It reads the snapshots refreshed by the most recent checkIfProfileUpdated,
     * which every caller in this class runs before it.
     */
    private void updateProfile() {
        if (editText_username.getText().toString().trim().length() == 0) {
            Utility.showToast(activity, "Username cannot be blank!");
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(editText_email.getText()).matches()) {
            Utility.showToast(activity, "Invalid email.");
            return;
        }

        showProgressDialog("Updating...");
        // The request URL ends with the stored user id. getFileBundle and getParamBundle are
        // evaluated when the request is built, so the images and fields are read at this moment.
        MultiPartRequest multipartRequest = new MultiPartRequest(Request.Method.PUT, "https://www.appsite.example/api/v2/users/" + StylSharedPrefs.getUserProfileId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.d(TAG, "uploadUserImage() : response = " + response);
                if (response != null) {
                    try {
                        // On success the bio and notification flags are written to preferences and
                        // the response is saved as the new profile details. The feed filters are
                        // reset only when none are applied, and the screen is popped. Any
                        // exception in this block is swallowed, which leaves the user on the
                        // screen.
                        if (!TextUtils.isEmpty(editText_bio.getText().toString()))
                            StylSharedPrefs.setUserProfileBio(editText_bio.getText().toString());
                        StylSharedPrefs.setReceiveEmail(switch_receiveEmail.isChecked());
                        StylSharedPrefs.setReceivePuchNotification(switch_receivePushNotifition.isChecked());
                        Utility.saveUserProfileDetailsInToPreference(response);
                        Utility.showToast(activity, "Your profile has been successfully updated.");
                        if (!StylApplication.getInstance().getFeedFilters().isFilterApplied()) {
                            StylApplication.getInstance().resetFilters();
                        }
                        if (activity instanceof HomeActivity)
                            ((HomeActivity) activity).setUserProfileImage();
                        updateCleverTapEvents();
                        activity.getSupportFragmentManager().popBackStackImmediate();
                    } catch (Exception e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                if (error instanceof NoConnectionError) {
                    Utility.showNetworkErrorToast(activity);
                } else {
                    Utility.checkErrorResponse(error, activity);
                    error.printStackTrace();
                }
            }
        }, getFileBundle(), getParamBundle());

        // The auth_token header authenticates the request; the retry policy and queue come from
        // ServiceLocator.
        multipartRequest.setRetryPolicy(ServiceLocator.getRetryPolicy());
        multipartRequest.setHeader("Content-Type", "multipart/form-data");
        multipartRequest.setHeader("auth_token", StylSharedPrefs.getLoginOauthToken());
        ServiceLocator.VolleyRequestQueue.add(multipartRequest);

    }

    /**
     * Reports linked accounts to CleverTapEventHandler. Facebook is reported only when its switch
     * is on, an id exists and a name was read during this session's login.
     */
    private void updateCleverTapEvents() {
        if (switch_facebook.isChecked() && facebookId != null && !TextUtils.isEmpty(facebookName))
            CleverTapEventHandler.linkedSocialAccount(FACEBOOK.toUpperCase(), facebookName);
        if (switch_twitter.isChecked() && twitterId != null) {
            try {
                if (StylSharedPrefs.isTwitterLoggedIn() && !TextUtils.isEmpty(instagramUserName)) {
                    CleverTapEventHandler.linkedSocialAccount(TWITTER.toUpperCase(), instagramUserName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the form into a SignUp object. The bio, birth date and gender stay unset when empty,
     * so checkIfProfileUpdated and the upload see null for them.
     */
    private SignUp getSignUpObject() {
        SignUp data = new SignUp();
        SignUpUserBean user = new SignUpUserBean();


        user.setFirst_name(editText_firstname.getText().toString());
        user.setLast_name(editText_lastname.getText().toString());
        SignUpAddressAttributes address_attributes = new SignUpAddressAttributes();
        // The typed location is used only with both coordinates present. Otherwise the stored
        // location and its coordinates are sent, so text typed without picking a suggestion is
        // replaced by the saved place.
        if (!TextUtils.isEmpty(autocomplete_location.getText().toString().trim()) && latitude != null && longitude != null) {
            address_attributes.setLocation(autocomplete_location.getText().toString());
            address_attributes.setLatitude(latitude);
            address_attributes.setLongitude(longitude);
        } else {
            address_attributes.setLocation(StylSharedPrefs.getUserProfileLocation());
            address_attributes.setLatitude(StylSharedPrefs.getUserProfileLocationLat());
            address_attributes.setLongitude(StylSharedPrefs.getUserProfileLocationLong());
        }

        user.setAddress_attributes(address_attributes);
        user.setEmail(editText_email.getText().toString().trim());
        user.setName(editText_username.getText().toString().trim());

        if (!TextUtils.isEmpty(editText_bio.getText().toString())) {
            user.setBio(editText_bio.getText().toString());
        }
        if (!TextUtils.isEmpty(editText_dob.getText())) {
            user.setDate_of_birth(editText_dob.getText().toString());
        }
        if (!TextUtils.isEmpty(selectedGender)) {
            user.setGender(selectedGender);
        }


        data.setUser(user);
        return data;
    }

    /**
     * Snapshots the feed preferences: the raw selectedAgeRanges string, the post-gender spinner
     * text and the two switches.
     */
    private Preference_attributes getPrefrenceAttributes() {
        Preference_attributes preference_attributes = new Preference_attributes();
        preference_attributes.setAge_range(selectedAgeRanges);
        preference_attributes.setGender(gender_spinner_for_post.getSelectedItem().toString());
        preference_attributes.setGeo_region(switch_post_from_geo_region.isChecked());
        preference_attributes.setShow_following_post_only(switch_show_post_only_i_follow.isChecked());

        return preference_attributes;
    }

    private NotificationSettings getNotification_settings() {
        NotificationSettings notification = new NotificationSettings();
        notification.setEmailNotification(switch_receiveEmail.isChecked());
        notification.setPushNotification(switch_receivePushNotifition.isChecked());

        return notification;
    }

    /**
     * Builds the form fields for the multipart request from the snapshots made by
     * checkIfProfileUpdated. That call must come first, because updatedData, updatedPrefrences and
     * updatedNotificationSettings start out null.
     */
    private List<Pair> getParamBundle() {
        SignUpUserBean user = updatedData.getUser();

        SignUpAddressAttributes address_attributes = user.getAddress_attributes();


        List<Pair> paramlist = new ArrayList<>();

        paramlist.add(new Pair("user[email]", user.getEmail()));
        paramlist.add(new Pair("user[gender]", user.getGender()));
        paramlist.add(new Pair("user[date_of_birth]", user.getDate_of_birth()));
        paramlist.add(new Pair("user[name]", user.getName()));
        paramlist.add(new Pair("user[bio]", user.getBio()));

        paramlist.add(new Pair("user[first_name]", user.getFirst_name()));
        paramlist.add(new Pair("user[last_name]", user.getLast_name()));
        paramlist.add(new Pair("user[is_private]", String.valueOf(switch_privateAccount.isChecked())));

        // Each linked network adds a provider_name and provider_id pair under the same array keys.
        // A List of Pair, unlike a Map, keeps these repeated keys, so Facebook and Twitter can
        // both be sent.
        if (switch_facebook.isChecked() && (facebookId != null)) {
            paramlist.add(new Pair("provider_attributes[][provider_name]", FACEBOOK));
            paramlist.add(new Pair("provider_attributes[][provider_id]", facebookId));
        }

        // The address fields are sent only when the location text is non-empty, even though
        // getSignUpObject also fills them from preferences.
        if (!TextUtils.isEmpty(autocomplete_location.getText())) {
            paramlist.add(new Pair("user[address_attributes][location]", address_attributes.getLocation()));
	        paramlist.add(new Pair("user[address_attributes][latitude]", address_attributes.getLatitude()));
	        paramlist.add(new Pair("user[address_attributes][longitude]", address_attributes.getLongitude()));
        }

        paramlist.add(new Pair("preference_attributes[gender]", updatedPrefrences.getGender()));

        if (switch_twitter.isChecked() && (twitterId != null)) {
            paramlist.add(new Pair("provider_attributes[][provider_name]", TWITTER));
            paramlist.add(new Pair("provider_attributes[][provider_id]", twitterId));
        }
        paramlist.add(new Pair("preference_attributes[age_range]", updatedPrefrences.getAge_range()));
        paramlist.add(new Pair("preference_attributes[geo_region]", String.valueOf(updatedPrefrences.getGeo_region())));
        paramlist.add(new Pair("preference_attributes[show_following_post_only]", String.valueOf(updatedPrefrences.getShow_following_post_only())));
        paramlist.add(new Pair("notification_settings[email_notification]", updatedNotificationSettings.getEmailNotification() + ""));
        paramlist.add(new Pair("notification_settings[push_notification]", updatedNotificationSettings.getPushNotification() + ""));

        return paramlist;
    }

    /**
     * A key and value for one multipart form field. Keys may repeat within a list.
     */
    public class Pair {
        public String key, value;

        public Pair(String key, String value) {
            this.key = key;
            this.value = value;
        }

    }

    /**
     * Uses the form keys of the image fields and puts a key in the bundle only when a new cropped
     * image path exists.
     */
    private Bundle getFileBundle() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(imgforeground))
            bundle.putString("user[profile_image][image]", imgforeground);
        if (!TextUtils.isEmpty(imgbackground))
            bundle.putString("user[background_image][image]", imgbackground);

        return bundle;
    }

    /**
     * Sets a first password with an authenticated JSON PUT. On success the switch being unlinked
     * (if any) is turned off, the label switches to "change password" and userDetails records that
     * a password exists, so later unlinks skip this step. On failure the switch is checked again.
     */
    private void setPasswordHit(final String newPassword, final Switch mSwitch) {

        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            return;
        }
        showProgressDialog("Setting password...");
        StringRequest request = new StringRequest(Request.Method.PUT, Utility.encodeUrl("https://www.appsite.example/api/v2/passwords/set_password"), new Response.Listener<String>() {
            public void onResponse(String result) {
                hideProgressDialog();
                hideDialog(); // Hide NewPasswordDialog after http callback
                // Unchecking the switch finishes the unlink that needed a password. The listeners
                // were detached earlier, so this setChecked does not loop back into the switch
                // listener.
                if (mSwitch != null)
                    mSwitch.setChecked(false);
                enableSocialNetworkCheckChangeListenrer();
                try {
                    textview_change_pswd.setText(getString(R.string.change_password));
                    userDetails.getUser().setPassword_present(true);
                    JSONObject response = new JSONObject(result);
                    Utility.showToast(activity, response.getString("message"));
                    Log.e(TAG, response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "" + error.toString());
                hideProgressDialog();
                if (mSwitch != null)
                    mSwitch.setChecked(true);
                enableSocialNetworkCheckChangeListenrer();

                Utility.checkErrorResponse(error, activity);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // JSONObject.quote escapes the password and wraps it in quotes. For example, the
                // password a"b becomes {"password": "a\"b"}.
                String loin = "{\"password\": " + JSONObject.quote(newPassword) + "}";
                return loin.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        Log.i(TAG, request.getUrl());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    private void hideDialog() {
        if (dialog != null)
            dialog.dismiss();

    }

    /**
     * Changes the password with a JSON body of the form
     * {"user":{"current_password":...,"password":...}}. With no network it returns without any
     * message and leaves the dialog open.
     */
    private void pswdChangeHit(String oldPassword, final String newPassword, final String confirmPassword) {
        if (!Utility.isNetworkAvailable(activity))
            return;
        showProgressDialog("Updating password...");
        String encodeUrl = Utility.encodeUrl("https://www.appsite.example/api/v2/passwords/reset_password");
        final JSONObject newJsonObject = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("current_password", oldPassword);
            jsonObject.put("password", newPassword);
            newJsonObject.put("user", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.PUT, encodeUrl, new Response.Listener<String>() {
            public void onResponse(String result) {
                hideProgressDialog();
                hideDialog(); // Hide ChangePasswordDialog after http callback
                try {
                    JSONObject response = new JSONObject(result);
                    Utility.showToast(activity, response.getString("message"));
                    Log.e(TAG, response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "" + error.toString());
                hideProgressDialog();
                hideDialog(); // Hide ChangePasswordDialog after http callback
                Utility.checkErrorResponse(error, activity);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return newJsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        Log.i(TAG, request.getUrl());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    /**
     * Shows the change-password dialog. Its save and cancel buttons are routed to this fragment's
     * onClick, which reads the three EditText fields assigned here.
     */
    private void popUpDialog() {

        dialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);

        View view = activity.getLayoutInflater().inflate(R.layout.change_pswd_dialog, null);
        dialog.setView(view);

        currentPswdEdittxt = (EditText) view.findViewById(R.id.editText_old_pswd);
        newPswdEdittxt = (EditText) view.findViewById(R.id.editText_new_pswd);
        confirmPswdEdittxt = (EditText) view.findViewById(R.id.editText_confirm_pswd);

        view.findViewById(R.id.textView_save).setOnClickListener(this);
        view.findViewById(R.id.textView_cancel).setOnClickListener(this);
        dialog.show();

    }

    /**
     * Undoes what onActivityCreated changed in the host: the soft-input mode, the overlay theme
     * for HomeActivity and the done button. It also stops any location updates still pending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
        }
        textView_done.setVisibility(View.GONE);
        imgBttnLeft.setOnClickListener(null);
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Runs when ImageChooserManager has a picked file. The crop screen is started on the UI thread
     * with the request code for the target that BTN_CLICK_TAG recorded.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        hideProgressDialog();
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (image != null) {
                        if (BTN_CLICK_TAG == 1) {
                            getCroppedImage(REQUEST_CODE_CROP_IMAGE_BACKGROUND, image.getFilePathOriginal());
                        } else {
                            getCroppedImage(REQUEST_CODE_CROP_IMAGE_FOREGROUND, image.getFilePathOriginal());
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A chooser failure hides the progress dialog and asks the user to pick another image; the
     * current picture is left as it is.
     */
    @Override
    public void onError(String reason) {
        hideProgressDialog();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Utility.showToast(activity, "Please choose another image!");
            }
        });
    }

    /**
     * chooserType and chooserFilePath are kept in fields so that reinitializeImageChooser can
     * rebuild the manager with the same values.
     */
    private ImageChooserManager imageChooserManager;
    private int chooserType;
    private String chooserFilePath;

    /**
     * Opens the image chooser when the camera and storage permissions are all granted. Otherwise
     * it asks for them under REQUEST_CODE_GALLERY, and onPermissionsGranted calls this method
     * again.
     */
    private void chooseImage() {

        if (EasyPermissions.hasPermissions(getActivity(), android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // gallery pick request code of the image chooser
            chooserType = 291;
            imageChooserManager = new ImageChooserManager(this, chooserType, "styl", true);
            imageChooserManager.setImageChooserListener(this);

            try {
                // The value from choose() is kept in chooserFilePath so that
                // reinitializeImageChooser can pass it back after recreation.
                chooserFilePath = imageChooserManager.choose();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Ask for camera and storage permissions
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_GALLERY,
                    android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setRationale(R.string.allow_setting_gallery)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.CustomDialog)
                    .build());
        }


    }

    /**
     * Used when a chooser result arrives while imageChooserManager is null. Rebuilds the manager
     * with the same type and hands back the value saved by chooseImage.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "styl", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(chooserFilePath);
    }

    /**
     * Several flows share this method, and each branch is matched by request code: the
     * location-settings resolution, the image chooser (291), both crop results, the camera
     * captures (1 and 2) and finally the Facebook login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        Log.i("On activity result", "on activity result");
        // Accepting the settings dialog retries the location fetch. Declining it restores the
        // refresh button.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {
                fetchLastLocation(false);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                refreshLocation.setVisibility(View.VISIBLE);
            }
        }
        // The chooser result goes to its manager. If the manager is null, it is rebuilt first with
        // the saved type and path. A failure hides the progress dialog and asks for another image.
        if (resultCode == RESULT_OK && requestCode == 291) {
            try {
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            } catch (Exception e) {

                e.printStackTrace();
                hideProgressDialog();
                Utility.showToast(activity, "Please choose another image!");
            }

        } else if (requestCode == 291 && resultCode == 0) {
            hideProgressDialog();
        }


        // The crop screen returns a URI string under "image_uri". The real file path is kept for
        // upload, and the bitmap is shown right away after cancelling any pending load from the
        // stored URL, so that the load cannot overwrite it.
        if (requestCode == REQUEST_CODE_CROP_IMAGE_BACKGROUND && resultCode == RESULT_OK) {

            imgbackground = Utility.getRealPathFromURI(Uri.parse(data.getStringExtra("image_uri")), activity);
            try {
                imageLoader.cancelDisplayTask(imageViewBackground);
                imageViewBackground.setImageBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(data.getStringExtra("image_uri"))));
            } catch (IOException e) {

                e.printStackTrace();
            }


        } else if (requestCode == REQUEST_CODE_CROP_IMAGE_FOREGROUND && resultCode == RESULT_OK) {
            imgforeground = Utility.getRealPathFromURI(Uri.parse(data.getStringExtra("image_uri")), activity);
            Log.i(TAG, imgforeground.toString());
            try {
                imageLoader.cancelDisplayTask(imageViewProfile);
                imageViewProfile.setImageBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(data.getStringExtra("image_uri"))));
            } catch (IOException e) {

                e.printStackTrace();
            }

        } else if (requestCode == RESULT_LOAD_BACKGROUND_IMAGE && resultCode == RESULT_OK) {
            // The camera writes its image to Croperino's temp file, which is passed on to cropping
            // with the crop request code for the same target.
            getCroppedImage(REQUEST_CODE_CROP_IMAGE_BACKGROUND, CroperinoFileUtil.getmFileTemp().getAbsolutePath());

        } else if (requestCode == RESULT_LOAD_FOREGROUND_IMAGE && resultCode == RESULT_OK) {
            getCroppedImage(REQUEST_CODE_CROP_IMAGE_FOREGROUND, CroperinoFileUtil.getmFileTemp().getAbsolutePath());

        }

        // The Facebook SDK needs every activity result passed to it to finish a login. That
        // happens only after loginWithFacebook has created callbackManager.
        if (callbackManager != null) {
            Log.i("facebook callback", "facebook callback");

            callbackManager.onActivityResult(requestCode, resultCode, data);

        }

    }

    /**
     * Starts CropImage with a fixed aspect ratio: 12:8 (3:2) for the background and 8:8 (square)
     * for the profile picture. The result returns under the same request code.
     */
    private void getCroppedImage(int requestCode, String absolutePath) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", absolutePath);
        intent.putExtra("scale", true);
        double multiplier;
        if (requestCode == REQUEST_CODE_CROP_IMAGE_BACKGROUND) {
            multiplier = 12;
        } else {
            multiplier = 8;
        }
        intent.putExtra("image-pick", "true");
        intent.putExtra("aspectX", multiplier);
        intent.putExtra("aspectY", 8.0);
        startActivityForResult(intent, requestCode);

    }


    /**
     * A user_id of -1 marks a failed or cancelled Twitter login, and the switch is turned off. Any
     * other value is kept as twitterId so that saving sends the link.
     */
    @Override
    public void onTwitterLoginFinished(long user_id) {
        enableDisableView(true);


        if (user_id != -1) {
            twitterId = String.valueOf(user_id);
            switch_twitter.setChecked(true);
        } else {
            switch_twitter.setChecked(false);
        }

        enableSocialNetworkCheckChangeListenrer();
    }

    /**
     * Blocks the done button and both social switches while a social login is running, so the user
     * cannot save or start a second link in the meantime.
     */
    void enableDisableView(boolean isEnable) {
        textView_done.setClickable(isEnable);
        switch_twitter.setClickable(isEnable);
        switch_facebook.setClickable(isEnable);


    }

    /**
     * Removes both social listeners before code sets the switches itself. Every path that calls
     * this must later call enableSocialNetworkCheckChangeListenrer, or user toggles stop doing
     * anything.
     */
    void disableSocialNetworkCheckChangeListenrer() {
        Log.i(TAG, "Social n/w disabled");
        switch_facebook.setOnCheckedChangeListener(null);
        switch_twitter.setOnCheckedChangeListener(null);

    }

    private void enableSocialNetworkCheckChangeListenrer() {
        Log.i(TAG, "Social n/w enabled");
        setSocialNetworkCheckChangeListenrer(FACEBOOK, switch_facebook);
        setSocialNetworkCheckChangeListenrer(TWITTER, switch_twitter);

    }


    /**
     * Only a gallery request showed a progress dialog before asking, so only that request needs to
     * hide it. The other denied requests leave everything as it is.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_GALLERY)
            hideProgressDialog();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {


        // Each granted request restarts the step that asked for it. The camera uses the target
        // that whichImageToLoad saved, and both location codes retry without the button flag.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:


                startCameraForImageCapture(whichImageToLoad);

                break;
            case REQUEST_CODE_GALLERY:

                chooseImage();
                break;
            case RC_LOCATION_FROM_USER:
            case RC_LOCATION:
                fetchLastLocation(false);
                break;
            default:

                break;
        }

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what calls onPermissionsGranted and
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Takes the first location update, hands it to setLastLocation and unregisters itself, so each
     * refresh yields a single fix.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (locationResult != null) {
                setLastLocation(locationResult.getLastLocation());
                fusedLocationClient.removeLocationUpdates(this);
            }
        }
    };


    /**
     * Watches the location field. Every edit drops the stored coordinates, so typed text is never
     * saved with stale ones, and every non-blank text starts a place search that fills addressList
     * for the adapter.
     */
    final TextWatcher txwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            progressBar.setVisibility(View.GONE);
            refreshLocation.setVisibility(View.VISIBLE);
            latitude = null;
            longitude = null;
            address = null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (autocomplete_location.getText().toString().trim().length() != 0) {
                GetPlacesUtil utilGetPlace = new GetPlacesUtil(adapter, addressList);
                utilGetPlace.getPlaces(autocomplete_location.getText().toString());
            }

        }
    };


    /**
     * Opens the camera for the given target once the camera and storage permissions are granted.
     * The output goes to a new Croperino camera file, through a FileProvider URI on API 23 and
     * later, or to the internal-storage provider when external storage is not mounted. Without the
     * permissions it asks for them under REQUEST_CODE_CAMERA.
     */
    private void startCameraForImageCapture(int request) {
        if (EasyPermissions.hasPermissions(getActivity(), android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            new CroperinoConfig("imagePicked", "", getActivity().getCacheDir().getAbsolutePath() + "/");
            CroperinoFileUtil.setupDirectory(getActivity());

            try {


                if (Environment.getExternalStorageState()
                        .equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {


                    if (Uri.fromFile(CroperinoFileUtil.newCameraFile()) != null) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", CroperinoFileUtil.newCameraFile());
                        } else
                            fileUri = Uri.fromFile(CroperinoFileUtil.newCameraFile());
                    } else {
                        fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", CroperinoFileUtil.newCameraFile());
                    }
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The read-URI grant lets the camera app use a FileProvider URI. The intent is started
            // from the activity, and the result returns under request code 1 or 2.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(takePictureIntent, request);
        } else {
            // Ask for camera and storage permissions
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_CAMERA,
                    android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setRationale(R.string.allow_setting_camera)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.CustomDialog)
                    .build());
        }

    }

    /**
     * Reports whether the form differs from the parsed userDetails. As a side effect it refreshes
     * updatedPrefrences, updatedData and updatedNotificationSettings, which updateProfile uploads.
     * It returns true at the first difference found, so the checks after that point do not run.
     */
    private boolean checkIfProfileUpdated() {

        updatedPrefrences = getPrefrenceAttributes();
        updatedData = getSignUpObject();
        updatedNotificationSettings = getNotification_settings();
        // A newly picked profile or background image counts as a change

        if (!TextUtils.isEmpty(imgforeground))
            return true;
        if (!TextUtils.isEmpty(imgbackground))
            return true;


        // Preferences are compared first, ignoring case for the text values. A stored age range or
        // gender of null would throw here.
        Preferences preferences = userDetails.getPreferences();
        if (!preferences.getAgeRange().equalsIgnoreCase(updatedPrefrences.getAge_range()))
            return true;
        if (!preferences.getGender().equalsIgnoreCase(updatedPrefrences.getGender()))
            return true;
        if (preferences.getGeoRegion() != updatedPrefrences.getGeo_region())
            return true;
        if (preferences.isShow_following_post_only() != updatedPrefrences.getShow_following_post_only())
            return true;

        User user = userDetails.getUser();

        SignUpUserBean updatedUserData = updatedData.getUser();

        // User fields are compared next. Email and the first name are compared exactly, and the
        // username ignoring case. Gender, birth date and bio treat null and empty as equal. The
        // last name is compared only when the stored first name is non-empty, because a missing
        // first name also clears the last name.
        if (!user.getEmail().equals(updatedUserData.getEmail()))
            return true;
        else if (isGenderUpdated(updatedUserData, user))
            return true;
        else if (isDobUpdated(updatedUserData, user))
            return true;
        else if (!user.getName().equalsIgnoreCase(updatedUserData.getName()))
            return true;
        else if (isBioUpdated(updatedUserData, user))
            return true;
        else if (!user.getFirstName().equals(updatedUserData.getFirst_name()))
            return true;
        else if (!user.getFirstName().equals("") && !user.getLastName().equals(updatedUserData.getLast_name()))
            return true;


        // The notification switches are compared with the stored settings.
        NotificationSettings notificationSettings = userDetails.getNotificationSettings();

        if (notificationSettings.getPushNotification() != updatedNotificationSettings.getPushNotification())
            return true;
        if (notificationSettings.getEmailNotification() != updatedNotificationSettings.getEmailNotification())
            return true;


        // The location counts as changed only when address is set, that is, after a suggestion or
        // a device location, and it differs from the stored location ignoring case.
        if (address != null && !address.equalsIgnoreCase(user.getAddress().getLocation()))
            return true;

        if (userDetails.getUser().is_private() != switch_privateAccount.isChecked())
            return true;


        // The linked networks on screen are collected (switch on and an id present) and compared
        // with the stored providers as sets of names. For example, stored [Facebook] against
        // on-screen [Twitter] has equal sizes but fails the matching loop, so it counts as a
        // change.
        List<Provider> providersList = userDetails.getProviders();
        if (providersList == null)
            providersList = new ArrayList<>();

        ArrayList<String> tempArray = new ArrayList<>();


        if (switch_facebook.isChecked() && facebookId != null)
            tempArray.add(FACEBOOK);
        if (switch_twitter.isChecked() && twitterId != null)
            tempArray.add(TWITTER);


        // The size check catches an added or removed link. The two matching loops catch a swap
        // between networks, checking containment in both directions.
        if (tempArray.size() != providersList.size())
            return true;
        else {
            for (int i = 0; i < providersList.size(); i++) {
                boolean isMatched = false;
                for (int j = 0; j < tempArray.size(); j++) {
                    if (providersList.get(i).getProviderName().equalsIgnoreCase(tempArray.get(j))) {
                        isMatched = true;
                        break;
                    }
                }
                if (!isMatched)
                    return true;
            }


            for (int i = 0; i < tempArray.size(); i++) {
                boolean isMatched = false;
                for (int j = 0; j < providersList.size(); j++) {
                    if (providersList.get(j).getProviderName().equalsIgnoreCase(tempArray.get(i))) {
                        isMatched = true;
                        break;
                    }
                }
                if (!isMatched)
                    return true;
            }
        }


        return false;
    }

    /**
     * isBioUpdated and the two methods below it share one rule: two empty values are unchanged,
     * two non-empty values differ only by a case-insensitive comparison, and exactly one empty
     * value is a change.
     */
    private boolean isBioUpdated(SignUpUserBean updatedUserData, User user) {
        if (TextUtils.isEmpty(updatedUserData.getBio()) && TextUtils.isEmpty(user.getBio()))
            return false;
        else if (!TextUtils.isEmpty(updatedUserData.getBio()) && !TextUtils.isEmpty(user.getBio()))
            return !updatedUserData.getBio().equalsIgnoreCase(user.getBio());
        else
            return true;
    }

    private boolean isGenderUpdated(SignUpUserBean updatedUserData, User user) {
        if (TextUtils.isEmpty(updatedUserData.getGender()) && TextUtils.isEmpty(user.getGender()))
            return false;
        else if (!TextUtils.isEmpty(updatedUserData.getGender()) && !TextUtils.isEmpty(user.getGender()))
            return !updatedUserData.getGender().equalsIgnoreCase(user.getGender());
        else
            return true;
    }

    private boolean isDobUpdated(SignUpUserBean updatedUserData, User user) {
        if (TextUtils.isEmpty(updatedUserData.getDate_of_birth()) && TextUtils.isEmpty(user.getDateOfBirth()))
            return false;
        else if (!TextUtils.isEmpty(updatedUserData.getDate_of_birth()) && !TextUtils.isEmpty(user.getDateOfBirth()))
            return !updatedUserData.getDate_of_birth().equalsIgnoreCase(user.getDateOfBirth());
        else
            return true;
    }

    /**
     * Lets the host activity run the same save-or-leave check as the back button in the header.
     */
    public void performBackAction() {
        if (checkIfProfileUpdated()) {
            promptUserToUpdateProfile();
        } else {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private void getSubscriptionDate() {
        StylProSubscription stylProSubscription = new StylProSubscription(activity);
        stylProSubscription.setSubscriptionListener(new StylProSubscriptionDataRecievedListener() {
            @Override
            public void onSubscriptionDataReceived(SubscriptionBean subscriptionBean) {


                Log.d(TAG, "subscription days left :  " + subscriptionBean.getSubscription_days_left());


                if (activity == null)
                    return;

                // The layout is shown only when the user is not on a chat trial and the trial
                // count is zero. A positive day count fills the format string; for example, 5 puts
                // "5" into your_subscription_will_expired. Zero or fewer days shows the expired
                // message.
                if (!subscriptionBean.is_chat_trail() && subscriptionBean.getTrail_count() == 0) {
                    subscriptionLayout.setVisibility(View.VISIBLE);
                    if (subscriptionBean.getSubscription_days_left() > 0) {
                        subscriptionStatusTxt.setText(String.format(getString(R.string.your_subscription_will_expired), "" + subscriptionBean.getSubscription_days_left()));

                    } else {
                        subscriptionStatusTxt.setText(getString(R.string.your_subscription_has_expired));

                    }
                }
            }

            @Override
            public void onError() {
                // No activity check is made before this text is set.
                subscriptionStatusTxt.setText("Unable to get your subscription detail.");
            }
        });
        stylProSubscription.getSubscriptionDetails();
    }


    /**
     * Returns the installed versionName for the footer, or "" if the package lookup throws.
     */
    public String getVersion() {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return version;
    }


}
