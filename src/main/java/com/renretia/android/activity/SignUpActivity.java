/*
 * Runs the sign-up screen: it collects name, password, email, optional gender and birth date, and
 * a location, then posts them as one registration request. onCreate wires the views and branches
 * on the launching intent, prefilling fields from a Facebook profile JSON or a Twitter user and
 * hiding the password for those, or showing it for email sign-up. The location comes either from a
 * one-shot fused-location fix that is reverse-geocoded into a city, state and country line, or
 * from a place picked in the autocomplete list; the coordinates are cleared whenever the location
 * text is edited. Submitting runs validateFields, then checkIfGcmRegisterd to ensure a push token,
 * then performSignUpRequest and registerUser, which posts the JSON and moves to the next screen on
 * success.
 */
package com.renretia.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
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
import com.renretia.android.R;
import com.renretia.android.adapter.GooglePlacesAutocompleteAdapter;
import com.renretia.android.adapter.HintAdapter;
import com.renretia.android.callbacks.GcmRegistrationListenrer;
import com.renretia.android.callbacks.LocationFindListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.customview.HintSpinner;
import com.renretia.android.gcm.GcmRegistrationTask;
import com.renretia.android.location.AddressBean;
import com.renretia.android.location.LocationManager;
import com.renretia.android.location.LocationPrefrence;
import com.renretia.android.location.Utils;
import com.renretia.android.pojo.PlacesBean;
import com.renretia.android.pojo.SignUp;
import com.renretia.android.pojo.SignUpAddressAttributes;
import com.renretia.android.pojo.SignUpDeviceAttributes;
import com.renretia.android.pojo.SignUpProviderAttributes;
import com.renretia.android.pojo.SignUpUserBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.EnumConstants;
import com.renretia.android.utils.GA_EventPoster;
import com.renretia.android.utils.GetPlacesUtil;
import com.renretia.android.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nilzor.ottovolley.ServiceLocator;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The activity also receives its own view clicks and the permission outcomes from EasyPermissions.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Minimum password length checked by validateFields for email sign-up; a 7-character password
     * is rejected and an 8-character one passes.
     */
    private static final int PASSWORD_LENGTH = 8;
    private static final String TAG = SignUpActivity.class.getName();
    private EditText edtPassword, txtBday, edtEmail, edtUser;
    private TextView txtClearGender, txtClearDob;
    /**
     * selectedGender stays null until a gender is picked or prefilled, and the clear control
     * resets it to null; performSignUpRequest sends a gender only when it is non-empty. bio and
     * socialNetworkImageUrl are set only by the social sign-up paths.
     */
    private String selectedGender, bio, socialNetworkImageUrl;
    private Spinner spinnerGender;
    private Button btnNext;
    /**
     * Coordinates and address text for the chosen location, kept as strings. A null or blank
     * latitude blocks sign-up in performSignUpRequest, and the text watcher nulls all three on
     * every edit, so they hold values only after a fix or a picked suggestion.
     */
    private String latitude, longitude, address;
    private AutoCompleteTextView autoCompleteLocation;
    /**
     * Filled from the launching intent in onCreate and sent unchanged in the request; email
     * sign-up sets the id and name to empty strings.
     */
    private SignUpProviderAttributes provider_attributes = new SignUpProviderAttributes();
    /**
     * Device id, type and push token; the token is set by checkIfGcmRegisterd before the request
     * is built.
     */
    private SignUpDeviceAttributes device_attributes = new SignUpDeviceAttributes();
    private ImageButton backbtn,refreshLocation;
    /**
     * Suggestion list shared by the autocomplete adapter and the GetPlacesUtil instances the text
     * watcher creates, which fill it as the user types.
     */
    private ArrayList<PlacesBean> addressList = new ArrayList<>() ;
    private GooglePlacesAutocompleteAdapter adapter;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationFindListenrer mListenrer;
    private LocationRequest mLocationRequest;

    private TextView txtPrivatePolicy;
    private ActionBar mActionBar;
    private View mCustomView;

    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;

    /**
     * Request codes for the location permission prompt; 56 marks a prompt started from the refresh
     * button, so onPermissionsDenied offers the settings dialog only in that case.
     */
    private int RC_LOCATION = 55, RC_LOCATION_FROM_USER = 56;
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult.
     */
    private int REQUEST_CHECK_SETTINGS = 99;

    private HintSpinner<String> defaultHintSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the request queue and retry policy that registerUser uses.
        ServiceLocator.ensureInitialized(this);
        setContentView(R.layout.activity_signup);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setUpActionBar();
        setStatusBarColorNoOverLap();
        // Clears any stored coordinates so onResume sees a latitude of 0.0 and fetches a fresh fix
        // for this sign-up.
        LocationPrefrence.clearLocation(this);
        selectedGender =null;

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Receives the reverse-geocoded address for the current fix; setLastLocation hands this
        // listener to LocationManager.
        mListenrer=new LocationFindListenrer() {
            @Override
            public void onLocationFound(final AddressBean location) {

                // Posts the view changes to the main thread, so this callback works whichever
                // thread delivers the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.locationPb).setVisibility(View.INVISIBLE);

                        // A missing fix can arrive as a null latitude or the literal text "null";
                        // both leave the field untouched, with only the progress bar hidden.
                        if(location.getLatitude()!=null && !location.getLatitude().equalsIgnoreCase("null")) {

                            // The watcher is detached while the text is set in code; otherwise its
                            // onTextChanged would null the coordinates stored just below and
                            // afterTextChanged would start a suggestions lookup. It is attached
                            // again after setText.
                            autoCompleteLocation.removeTextChangedListener(txwatcher);

                            // Coordinates are read back from the preference written in
                            // setLastLocation, not taken from the AddressBean.
                            Location locationCoordinates = LocationPrefrence.getLocationCoordinates(SignUpActivity.this);
                            latitude = String.valueOf(locationCoordinates.getLatitude());
                            longitude = String.valueOf(locationCoordinates.getLongitude());

                            // Joins city, state and country with ", ", skipping null parts and
                            // adding a separator only after non-blank text; for example a null
                            // city, state A and country B give "A, B".
                            StringBuilder stringBuilder = new StringBuilder("");

                            if (location.getCity() != null)
                                stringBuilder.append(location.getCity());
                            if (location.getState() != null) {

                                if (stringBuilder.toString().trim().length() > 0) {
                                    stringBuilder.append(", ");
                                }
                                stringBuilder.append(location.getState());
                            }
                            if (location.getCountry() != null) {
                                if (stringBuilder.toString().trim().length() > 0) {
                                    stringBuilder.append(", ");
                                }
                                stringBuilder.append(location.getCountry());
                            }
                            address = stringBuilder.toString();
                            // Text containing "null" anywhere is not shown, though the address
                            // field keeps it.
                            if(address!=null && !address.contains("null"))
                                autoCompleteLocation.setText(address);

                            refreshLocation.setVisibility(View.VISIBLE);

                            autoCompleteLocation.addTextChangedListener(txwatcher);

                        }
                    }
                });

            }

            @Override
            public void onError() {
                // Geocoding failed: the spinner stops and the refresh button returns so the user
                // can retry.
                findViewById(R.id.locationPb).setVisibility(View.INVISIBLE);
                refreshLocation.setVisibility(View.VISIBLE);
            }
        };

        // The views must exist before the branches below write to edtUser, edtPassword and the
        // gender spinner.
        initializeViews();
        setGenderData();
        setDeviceAttributes();
        setDateTimeField();

        Bundle b = getIntent().getExtras();

        // The launching intent picks the sign-up mode; each branch also stores the login type and
        // the social flag that validateFields later reads from shared preferences.
        if (getIntent().hasExtra("key_facebook_intent")) {
            //Login with Facebook
            setFacebookFeilds(b.getString("key_facebook_intent"));
            StylSharedPrefs.setLoginType(EnumConstants.LOGIN_TYPE.FACEBOOK.toString());
            provider_attributes.setAuth_token(b.getString("auth_token"));
            // Hides the password field and sets the social flag, so validateFields skips both
            // password checks.
            isLoginWithSocialNetwork(true);
        } else if (getIntent().hasExtra("key_twitter_intent")) {
            //Login with Twitter
            setTwitterFeilds((twitter4j.User) b.getSerializable("key_twitter_intent"));
            provider_attributes.setAuth_token(b.getString("auth_token"));
            provider_attributes.setToken_secret(b.getString("key_auth_secret"));
            StylSharedPrefs.setLoginType(EnumConstants.LOGIN_TYPE.TWITTER.toString());
            isLoginWithSocialNetwork(true);
        } else {
            //Login with email
            provider_attributes.setProvider_id("");
            provider_attributes.setProvider_name("");
            edtPassword.setVisibility(View.VISIBLE);
            StylSharedPrefs.setLoginType("");
            StylSharedPrefs.setLoginThroughSocialNetwork(false);
        }

        // The adapter shares addressList with the GetPlacesUtil instances the text watcher
        // creates.
        adapter = new GooglePlacesAutocompleteAdapter(this, addressList);
        autoCompleteLocation.setAdapter(adapter);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // A stored latitude of exactly 0.0 counts as no fix. With location off, the spinner is
        // hidden and refresh shown; otherwise a fix is requested as not user-started.
        if (LocationPrefrence.getLocationCoordinates(this).getLatitude() == 0.0) {
            if (!Utils.isLocationOn(this, true)) {
                findViewById(R.id.locationPb).setVisibility(View.INVISIBLE);
                refreshLocation.setVisibility(View.VISIBLE);
            }else{
                fetchLastLocation(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending one-shot update so locationCallback is not called after the activity
        // is gone.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    /**
     * Requests a single fix when both location permissions are held: it checks the device settings
     * against a high-accuracy request, then starts updates that locationCallback cancels after its
     * first result. Without permission it asks for both, and the grant path comes back here with
     * isFromUser false.
     */
    @SuppressLint("MissingPermission")
    private void fetchLastLocation(boolean isFromUser) {

        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            // High accuracy with 1000 ms intervals; after the first result locationCallback
            // removes the updates, so only one fix is used.
            mLocationRequest = new LocationRequest().setInterval(1000).setFastestInterval(1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            builder.addLocationRequest(mLocationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            Task<LocationSettingsResponse> result =
                    LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);

            result.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
               @Override
               public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                      // A null looper makes the updates arrive on the calling thread's looper.
                      fusedLocationClient.requestLocationUpdates(mLocationRequest,
                                                                             locationCallback,
                                                                         null );
               }
           });


            result.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Only a resolvable failure shows the system dialog; its outcome returns in
                    // onActivityResult under REQUEST_CHECK_SETTINGS. A failure to launch the
                    // dialog is ignored.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(SignUpActivity.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                        }
                    }
                }
            });
        } else {
            // The request code records whether the refresh button started the prompt, which
            // changes how a denial is handled.
            int rc = isFromUser ? RC_LOCATION_FROM_USER : RC_LOCATION;
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(SignUpActivity.this, rc,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    .setRationale(R.string.location_rationale)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.AlertDialogCustom)
                    .build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted settings dialog retries the fetch; cancelling it does nothing more.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                fetchLastLocation(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, SignUpActivity.this);
    }


    /**
     * Prefills fields from the Facebook profile passed as a JSON string. Every key is optional,
     * and a string that fails to parse is logged with no field set.
     */
    void setFacebookFeilds(String intentArray) {
        try {
            JSONObject jsonObject = new JSONObject(intentArray);
            if (jsonObject.has("id")) {
                provider_attributes.setProvider_id(jsonObject.getString("id"));
                provider_attributes.setProvider_name(EnumConstants.LOGIN_TYPE.FACEBOOK.toString());
                // The provider id also builds the profile picture address that registerUser passes
                // to the next screen after a successful registration.
                socialNetworkImageUrl = "http://graph.facebook.com/" + jsonObject.getString("id") + "/picture?type=large";
            }
            if (jsonObject.has("name"))
                edtUser.setText(jsonObject.getString("name"));
            if (jsonObject.has("email"))
                edtEmail.setText(jsonObject.getString("email"));
            if (jsonObject.has("bio"))
                bio = jsonObject.getString("bio");
            if (jsonObject.has("gender")) {
                hideKeyboard();
                String gender = jsonObject.getString("gender");
                // The gender is matched case-insensitively against the first three entries of
                // gender_arrays; the matching index picks the spinner row and the stored text. A
                // value that matches none leaves the gender unset.
                if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_arrays)[0])) {
                    spinnerGender.setSelection(0);
                    selectedGender = getResources().getStringArray(R.array.gender_arrays)[0];
                } else if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_arrays)[1])) {
                    spinnerGender.setSelection(1);
                    selectedGender = getResources().getStringArray(R.array.gender_arrays)[1];
                } else if (gender.equalsIgnoreCase(getResources().getStringArray(R.array.gender_arrays)[2])) {
                    spinnerGender.setSelection(2);
                    selectedGender = getResources().getStringArray(R.array.gender_arrays)[2];
                }
            }
            // The birthday is copied as given, without the MM/dd/yyyy formatting the date picker
            // applies, and its clear control is shown.
            if (jsonObject.has("birthday")){
                txtBday.setText(jsonObject.getString("birthday"));
                txtClearDob.setVisibility(View.VISIBLE);
            } else {
                txtClearDob.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefills from a Twitter user: the numeric id as provider id, the display name, and the
     * larger profile image address. A null user changes nothing.
     */
    void setTwitterFeilds(twitter4j.User user) {
        if (user != null) {
            provider_attributes.setProvider_id(String.valueOf(user.getId()));
            provider_attributes.setProvider_name(EnumConstants.LOGIN_TYPE.TWITTER.toString());
            edtUser.setText(user.getName());
            socialNetworkImageUrl = user.getBiggerProfileImageURL();
        }
    }


    /**
     * Wraps the gender spinner so it shows a "Gender" hint row; picking a real item stores its
     * text and shows the clear control, and the clear control calls selectHint to go back to the
     * hint.
     */
    private void setGenderData() {
        defaultHintSpinner = new HintSpinner<>(
                spinnerGender,
                new HintAdapter<>(this, R.layout.spinner_item, "Gender",AppConstants.genderList),
                new HintSpinner.Callback<String>() {
                    @Override
                    public void onItemSelected(int position, String itemAtPosition) {
                        // The stored text is read from the spinner's selected item rather than
                        // from itemAtPosition.
                        selectedGender = spinnerGender.getSelectedItem().toString();
                        txtClearGender.setVisibility(View.VISIBLE);
                        Log.d(TAG, "position : " + position + "itemAtPosition : " + itemAtPosition);
                        Log.d(TAG, "spinnerGender.getSelectedItem() : " + spinnerGender.getSelectedItem().toString());
                    }
                });

        defaultHintSpinner.init();
    }

    /**
     * Called from onCreate with false, so the push token is fetched or copied now without sending
     * anything.
     */
    private void setDeviceAttributes() {
        checkIfGcmRegisterd(false);
        device_attributes.setDevice_id(Utility.getDeviceId(this));
        device_attributes.setDevice_type("android");
    }

    /**
     * Makes sure device_attributes has a push token. With true, from validateFields, it shows the
     * progress dialog and goes on to performSignUpRequest once the token is known; with false it
     * only fills the token. When no id is stored, the registration task runs first and the flow
     * continues in its listener.
     */
    private void checkIfGcmRegisterd(final boolean isEmailCheckRequest) {
        if (isEmailCheckRequest) {
            showProgressDialog();
        }
        if (StylSharedPrefs.getGcmRegistrationId() == null) {
            GcmRegistrationTask gcmRegistrationTask = new GcmRegistrationTask(this);
            gcmRegistrationTask.setGcmRegistrationListenrer(new GcmRegistrationListenrer() {
                @Override
                public void onSuccessfullRegistration() {
                    // The task stores the id in preferences, and it is read back here.
                    device_attributes.setToken(StylSharedPrefs.getGcmRegistrationId());
                    if (isEmailCheckRequest) {
                        if (isEmailCheckRequest) {
                            performSignUpRequest();
                        }
                    }
                }

                @Override
                public void onRegistrationFail() {
                    if (isEmailCheckRequest) {
                        hideProgressDialog();
                    }
                    Utility.showToast(SignUpActivity.this, "There are some problems in login. Please try again!");
                }
            });
            gcmRegistrationTask.execute();
        } else {
            // A stored id is used directly, so a submit continues at once without waiting.
            device_attributes.setToken(StylSharedPrefs.getGcmRegistrationId());
            if (isEmailCheckRequest) {
                performSignUpRequest();
            }

        }

    }

    /**
     * Builds the request body from the form and the stored coordinates. The progress dialog shown
     * by checkIfGcmRegisterd stays up until registerUser's listeners hide it, or is hidden here
     * when there are no coordinates.
     */
    void performSignUpRequest() {
        // Location text typed without picking a suggestion leaves latitude null, because the
        // watcher clears it, so this branch stops the sign-up.
        if (latitude == null || latitude.trim().length() == 0) {
            Utility.showToast(this, "Unable to get your location details.");
            hideProgressDialog();
        } else {
            SignUp signUp = new SignUp();
            SignUpUserBean signUpUserBean = new SignUpUserBean();
            SignUpAddressAttributes signUpAddressAttributes = new SignUpAddressAttributes();

            // The location sent is the visible text, while the coordinates come from the last fix
            // or picked place.
            signUpAddressAttributes.setLocation(autoCompleteLocation.getText().toString().trim());
            signUpAddressAttributes.setLatitude(latitude);
            signUpAddressAttributes.setLongitude(longitude);
            signUpUserBean.setName(edtUser.getText().toString().trim());
            signUpUserBean.setPassword(edtPassword.getText().toString().trim());
            signUpUserBean.setEmail(edtEmail.getText().toString().trim());
            // Gender and birth date are left out when cleared; the clear controls set
            // selectedGender to null and the birth date text to empty.
            if (!TextUtils.isEmpty(selectedGender))
                signUpUserBean.setGender(spinnerGender.getSelectedItem().toString());
            if (!TextUtils.isEmpty(txtBday.getText().toString()))
                signUpUserBean.setDate_of_birth(txtBday.getText().toString());
            // A 200-character bio is cut to its first 160 characters; a shorter one is sent whole.
            try {
                // Bio is limited to 160 characters
                if (bio != null && !TextUtils.isEmpty(bio))
                    signUpUserBean.setBio(bio.substring(0, Math.min(bio.length(), 160)));
            } catch (Exception e) {
                e.printStackTrace();
            }
              Log.e(TAG,txtBday.getText().toString());
            signUpUserBean.setAddress_attributes(signUpAddressAttributes);
            signUp.setUser(signUpUserBean);
            signUp.setDevice_attributes(device_attributes);
            signUp.setProvider_attributes(provider_attributes);
            Log.i(TAG, "latitude " + latitude + " longitude " + longitude + " address " + address);
            registerUser(signUp);
        }
    }

    /**
     * Sets up the birth-date picker so no date later than 13 years before today is accepted, and
     * attaches the field's click handler.
     */
    private void setDateTimeField() {
        txtBday.setOnClickListener(this);

        // The US locale keeps the MM/dd/yyyy digits and separators the same whatever the device
        // language.
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // newCalendar supplies only the picker's initial day of month: one day before today's, 13
        // years back. Its year and month are not used.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.YEAR, -13);
        newCalendar.add(Calendar.DAY_OF_MONTH, -1);

        // Latest allowed birth date: exactly 13 years ago
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -13);
        // currentDate is the cutoff for both the picker's max date and the check in onDateSet.
        final Date currentDate = minCalendar.getTime();

        // The initial selection takes the year and month from minCalendar and the day from
        // newCalendar.
        datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();

                // The picked day keeps the current time of day and is compared as an instant
                // against the cutoff captured when the picker was built.
                newDate.set(year, monthOfYear, dayOfMonth);

                // A date after the cutoff is refused with a toast and the field keeps its previous
                // value.
                if(newDate.getTime().after(currentDate)){

                    Utility.showToast(SignUpActivity.this,"You must be of minimum 13 years old for using STYL.");
                }else{
                    txtBday.setText(dateFormatter.format(newDate.getTime()));
                    txtClearDob.setVisibility(View.VISIBLE);


                }

            }
        }, minCalendar.get(minCalendar.YEAR), minCalendar.get(minCalendar.MONTH), newCalendar.get(newCalendar.DAY_OF_MONTH));

        // The picker itself also stops at the cutoff date.
        datePickerDialog.getDatePicker().setMaxDate(currentDate.getTime());
    }

    @Override
    public void onClick(View v) {

        // One handler serves the birth date field, the back button, the refresh button and both
        // clear controls; the submit button has its own listener.
        if (v == txtBday) {
            datePickerDialog.show();
            hideKeyboard();
        } else if (v == backbtn) {
            finish();
        } else if (v == refreshLocation) {

            // The spinner replaces the refresh button while a fix is sought; the location
            // callbacks and permission handlers swap them back.
            findViewById(R.id.locationPb).setVisibility(View.VISIBLE);
            refreshLocation.setVisibility(View.INVISIBLE);

            if (!Utils.isLocationOn(this, true)) {
                findViewById(R.id.locationPb).setVisibility(View.INVISIBLE);
                refreshLocation.setVisibility(View.VISIBLE);
            }else{
                // true marks the prompt as user-started, so a permanent denial leads to the
                // settings dialog.
                fetchLastLocation(true);
            }
        } else if(v == txtClearGender) {
            txtClearGender.setVisibility(View.GONE);
            selectedGender = null;
            // Puts the spinner back on its hint row so no gender is shown or sent.
            defaultHintSpinner.selectHint();
        } else if(v == txtClearDob) {
            txtClearDob.setVisibility(View.GONE);
            txtBday.setText("");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        // A grant for either request code retries the fetch as not user-started.
        fetchLastLocation(false);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a user-started prompt with a permanently denied permission opens the settings
        // dialog; other denials restore the refresh button only when location is off.
        if(requestCode == RC_LOCATION_FROM_USER && EasyPermissions.somePermissionPermanentlyDenied(SignUpActivity.this,perms)) {
            Utils.showSettingDialogue(this);
        }else{
            if (!Utils.isLocationOn(this, true)) {
                findViewById(R.id.locationPb).setVisibility(View.INVISIBLE);
                refreshLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale ends the attempt, so the spinner is hidden and refresh shown.
        try {
                findViewById(R.id.locationPb).setVisibility(View.INVISIBLE);
            refreshLocation.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the fix first, because mListenrer reads the coordinates back from preferences when
     * LocationManager reports the address.
     */
    private void setLastLocation(Location lastLocation) {
        LocationPrefrence.setLocationCoordinates(this, lastLocation);

        LocationManager.getInstance().getAddress(this, mListenrer);
    }







    /**
     * Binds the form views and their listeners, builds the clickable terms text, and sets up the
     * location autocomplete.
     */
    private void initializeViews() {
        refreshLocation=(ImageButton)findViewById(R.id.locationRefreshBtn);
        edtUser = (EditText) findViewById(R.id.editText_user);
        edtPassword = (EditText) findViewById(R.id.editText_pwd);
        edtEmail = (EditText) findViewById(R.id.editText_email);
        txtBday = (EditText) findViewById(R.id.editText_bday);
        txtClearGender = (TextView) findViewById(R.id.txt_clear_gender);
        txtClearDob = (TextView) findViewById(R.id.txt_clear_dob);
        txtClearGender.setVisibility(View.GONE);
        txtClearDob.setVisibility(View.GONE);

        txtPrivatePolicy = (TextView) findViewById(R.id.textView_privacy_conditions);
        SpannableString text = new SpannableString(getResources().getString(R.string.privacy_text));
        // Each span opens its page through addFragment and turns off the default link underline.
        ClickableSpan  termsAndCondition = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                addFragment("http://www.fashionapp.example/terms");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan  privacy = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                addFragment("http://www.fashionapp.example/privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Highlight the terms and privacy parts of the text and make them clickable
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_text_color)), 31, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The ranges 31 to 48 and 52 to 67 are character offsets into the privacy_text string and
        // must change with it; each range gets a color, bold style and click handler.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_text_color)), 52, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), 31, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), 52, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(termsAndCondition, 31, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(privacy, 52, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what makes the ClickableSpans answer taps; the transparent
        // highlight hides the tap highlight.
        txtPrivatePolicy.setMovementMethod(LinkMovementMethod.getInstance());
        txtPrivatePolicy.setGravity(Gravity.CENTER);
        txtPrivatePolicy.setHighlightColor(Color.TRANSPARENT);
        txtPrivatePolicy.setText(text);

        // Disable the soft keyboard entry for birthdate field
        txtBday.setInputType(InputType.TYPE_NULL);

        autoCompleteLocation = (AutoCompleteTextView) findViewById(R.id.editText_location);
        spinnerGender = (Spinner) findViewById(R.id.gender_spinner);

        btnNext = (Button) findViewById(R.id.btnNext);
        // The submit button gets its own listener below, so this activity's onClick never sees it.
        refreshLocation.setOnClickListener(this);
        txtClearGender.setOnClickListener(this);
        txtClearDob.setOnClickListener(this);

        // This is the watcher that onLocationFound detaches and attaches again around its setText.
        autoCompleteLocation
                .addTextChangedListener(txwatcher);

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                validateFields();
            }
        });

        // A threshold of 1 shows suggestions after the first typed character.
        autoCompleteLocation.setThreshold(1);

        autoCompleteLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rrow, long id) {

                // Picking a suggestion replaces the text, which fires the watcher and clears the
                // coordinates; the place-details lookup started here fills latitude, longitude and
                // address again when it reports back. A submit before then finds no latitude.
                if (isNetworkAvailable()) {
                    GetPlacesUtil getPlaces = new GetPlacesUtil();
                    getPlaces.setLocationFindListenrer(new LocationFindListenrer() {

                        @Override
                        public void onLocationFound(AddressBean location) {

                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            address = location.getCompleteAddress();
                        }

                        @Override
                        public void onError() {
                        }
                    });

                    // The place id and description are read from the adapter item at the clicked
                    // row.
                    getPlaces.getDetailOfPlaces(((PlacesBean) parent.getAdapter().getItem(rrow)).getPlace_id(), ((PlacesBean) parent.getAdapter().getItem(rrow)).getDescription());
                } else {
                    showNetworkErrorToast();
                }
            }
        });

        autoCompleteLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits like the Next button, but checks the network first and
                // hides the keyboard either way; other actions return false and get default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isNetworkAvailable()) {
                        validateFields();
                    } else {
                        showNetworkErrorToast();
                    }
                    Utility.hideSoftInputKeyboard(SignUpActivity.this, autoCompleteLocation);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast and focus on that
     * field. The password checks are skipped when the stored social flag is set; gender and birth
     * date are optional.
     */
    private void validateFields() {
        if (TextUtils.isEmpty(edtUser.getText().toString().trim())) {
            Utility.showToast(SignUpActivity.this, "Please enter the username.");
            edtUser.requestFocus();
        } else if (TextUtils.isEmpty(edtPassword.getText().toString().trim()) && !StylSharedPrefs.isLoginThroughSocialNetwork()) {
            Utility.showToast(SignUpActivity.this, "Please enter the password.");
            edtPassword.requestFocus();
        } else if (edtPassword.getText().toString().trim().length() < PASSWORD_LENGTH && !StylSharedPrefs.isLoginThroughSocialNetwork()) {
            edtPassword.requestFocus();
            Utility.showToast(SignUpActivity.this, "Invalid password. Password must be of 8 charcters.");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString().trim()).matches()) {
            Utility.showToast(SignUpActivity.this, "Invalid email.");
            edtEmail.requestFocus();
        }
        else if (TextUtils.isEmpty(autoCompleteLocation.getText().toString().trim())) {
            Utility.showToast(SignUpActivity.this, "Please enter the address");
            autoCompleteLocation.requestFocus();
        } else {
            // Only a fully valid form with a network starts the submit chain in
            // checkIfGcmRegisterd.
            if (isNetworkAvailable())
                checkIfGcmRegisterd(true);
            else
                showNetworkErrorToast();
        }
    }


    /**
     * When no view has focus, getCurrentFocus returns null and the resulting exception is
     * swallowed, so the call does nothing.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the password field whatever the argument is, and stores the argument as the social
     * flag that validateFields reads.
     */
    private void isLoginWithSocialNetwork(boolean isLoginWithSocialNetwork) {
        edtPassword.setVisibility(View.GONE);
        StylSharedPrefs.setLoginThroughSocialNetwork(isLoginWithSocialNetwork);
    }

    /**
     * Any edit of the location text drops the stored place: it clears the coordinates and address,
     * and for non-blank text starts a suggestions lookup that fills addressList and the adapter.
     */
    final TextWatcher txwatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {

            findViewById(R.id.locationPb).setVisibility(View.GONE);
            refreshLocation.setVisibility(View.VISIBLE);
            // This clearing is why performSignUpRequest refuses typed text that was neither picked
            // from the suggestions nor set by a fix.
            address=null;latitude=null;longitude=null;
        }

        @Override
        public void afterTextChanged(Editable p1) {
            // Blank text starts no suggestions lookup.
            if (autoCompleteLocation.getText().toString().trim().length() != 0) {
                GetPlacesUtil getPlaces = new GetPlacesUtil(adapter, addressList);
                getPlaces.getPlaces(autoCompleteLocation.getText().toString());
            }
        }
    };

    /**
     * One-shot receiver: the first non-null result is stored and geocoded, then the updates are
     * removed.
     */
    private LocationCallback locationCallback=new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (locationResult != null) {
                Location location = locationResult.getLastLocation();
                setLastLocation(location);
                fusedLocationClient.removeLocationUpdates(this);
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            // When no location is available, the spinner stops and refresh is shown; the updates
            // stay registered until a result arrives or onDestroy removes them.
            if(!locationAvailability.isLocationAvailable()){
                findViewById(R.id.locationPb).setVisibility(View.INVISIBLE);
                refreshLocation.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Starts WebViewActivity with the page address under the "ImageUrl" extra.
     */
    public void addFragment(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("ImageUrl", url);
        startActivity(intent);
    }


    /**
     * Serializes the sign-up with Gson, parses it back into a JSONObject for a Volley POST, and
     * queues it with the shared retry policy.
     */
    private void registerUser(final SignUp signUpBean) {

        String jsonInString = new Gson().toJson(signUpBean);

        JSONObject main = null;
        try {
            main = new JSONObject(jsonInString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest signupRequest = new JsonObjectRequest(
                Request.Method.POST, "https://www.fashionapp.example/api/v2/registrations/", main, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
            Log.d(TAG, "uploadUserImage() : response = " + response);
                // A null body only hides the dialog.
                if (response != null) {
                    // An empty provider name means email sign-up, reported as "Email"; otherwise
                    // the provider name is reported, capitalized for the second tracker.
                    GA_EventPoster.sendNewRegistration(TextUtils.isEmpty(signUpBean.getProvider_attributes().getProvider_name()) ? "Email" : signUpBean.getProvider_attributes().getProvider_name());
                    GA_EventPoster.sendRegistrationLocation(signUpBean.getUser().getAddress_attributes().getLocation());

                    CleverTapEventHandler.registration(TextUtils.isEmpty(signUpBean.getProvider_attributes().getProvider_name()) ? "Email" : WordUtils.capitalize(signUpBean.getProvider_attributes().getProvider_name()));
                    CleverTapEventHandler.registrationLocation(signUpBean.getUser().getAddress_attributes().getLocation());

                    // Marks the user logged in and saves the response as the profile before the
                    // next screen starts.
                    StylSharedPrefs.setUserLogin(true);
                    Utility.saveUserProfileDetailsInToPreference(response.toString());
                    // The next screen gets the social image address, null for email sign-up, and
                    // the whole SignUp object, which putExtra accepts only as Serializable or
                    // Parcelable.
                    Intent intent = new Intent(SignUpActivity.this, SaveSignUpDetailActivity.class);
                    intent.putExtra("key_signup_image_uri", socialNetworkImageUrl);
                    intent.putExtra("signup_intent",signUpBean);

                    // Before Jelly Bean the new-task flags clear the back stack; from Jelly Bean
                    // on, finishAffinity closes this activity and those below it in the task
                    // instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }

                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // A missing connection gets the network toast; any other error goes to
                // Utility.checkErrorResponse.
                if (error instanceof NoConnectionError) {
                    Utility.showNetworkErrorToast(SignUpActivity.this);
                } else {
                    Utility.checkErrorResponse(error, SignUpActivity.this);
                    error.printStackTrace();
                }
            }
        }
        );
        signupRequest.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(signupRequest);
		Log.d(TAG, " SAVE REQUEST- " + signupRequest.getUrl());
    }


    /**
     * Replaces the action bar title with the inflated header holding the back button and sign-up
     * title; the second setBackgroundDrawable call overrides the first, leaving the transparent
     * drawable.
     */
    private void setUpActionBar() {
        mCustomView = LayoutInflater.from(this).inflate(R.layout.inf_header, null);
        mActionBar = getSupportActionBar();
        backbtn = (ImageButton) mCustomView.findViewById(R.id.imgbtnLeft);
        backbtn.setOnClickListener(this);
        TextView title = (TextView) mCustomView.findViewById(R.id.txt_header);
        title.setText(getString(R.string.sign_up));
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.list_background)));
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent_drawable));
    }

}
