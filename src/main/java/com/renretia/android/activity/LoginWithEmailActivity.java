/*
 * Signs a user in with email and password: it checks the fields locally, then posts them as JSON,
 * together with device attributes, to a login endpoint through the shared Volley queue. Submission
 * starts from the login button or from the keyboard Done action on the password field, and both
 * paths run loginClick. loginClick validates the input and calls checkIfGcmRegisterd, which
 * shrinks the button into a loader, gets a push token first if none is stored, and then calls
 * performLoginRequest. On success the code stores login state and the profile in preferences,
 * plays a completion animation and opens HomeActivity. On failure it stretches the button back and
 * shows a toast.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.callbacks.GcmRegistrationListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.gcm.GcmRegistrationTask;
import com.renretia.android.pojo.SignUp;
import com.renretia.android.pojo.SignUpDeviceAttributes;
import com.renretia.android.pojo.SignUpUserBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.GA_EventPoster;
import com.renretia.android.utils.Utility;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginWithEmailActivity is used by User to perform login.
 */
public class LoginWithEmailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginWithEmailActivity.class.getName();
    private TextView forgotPass, signUp, headerLeftImage;
    private Button btnLogin;
    private EditText userName, edtPassword;
    private ImageView icEmailImageView;
    private ImageView imageViewLoaderBackGround;
    private ProgressBar progressBar;
    private ActionBar mActionBar;
    private View mCustomView;
    /**
     * Reused for every attempt. setDeviceAttributes refills it before each request, so a token
     * obtained after onCreate is still sent.
     */
    private SignUpDeviceAttributes device_attributes = new SignUpDeviceAttributes();
    /**
     * backBtn belongs to the custom header inflated in setUpActionBar, not to the activity layout,
     * so setUpActionBar must run before anything uses it.
     */
    private ImageButton btnFlag, backBtn, btnHeaderRight;

    /**
     * Meathod in @{@link LoginWithEmailActivity} will provide initialization  and configuration to views .
     *
     * @param savedInstanceState : It is used to reconstruct saved instance of activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_with_email);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must come after setSupportActionBar, because setUpActionBar configures the bar that
        // getSupportActionBar returns for the toolbar installed here.
        setUpActionBar();
        setStatusBarColorNoOverLap();
        final String userDetailResponse = StylSharedPrefs.getUserLoginDetails();
        if (userDetailResponse != null)
            Log.e("LoginEmail SHARED -  :", "" + userDetailResponse);
        // Runs before any request so that performLoginRequest can later add to
        // ServiceLocator.VolleyRequestQueue and read its retry policy.
        ServiceLocator.ensureInitialized(this);
        btnHeaderRight = (ImageButton) findViewById(R.id.imgbtnRight);
        btnFlag = (ImageButton) findViewById(R.id.imgBttnMessage);
        userName = (EditText) findViewById(R.id.editText_user);
        edtPassword = (EditText) findViewById(R.id.editText_pass);
        forgotPass = (TextView) findViewById(R.id.forgote_pwd);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        signUp = (TextView) findViewById(R.id.signup);
        icEmailImageView = (ImageView) findViewById(R.id.imageView);
        imageViewLoaderBackGround = (ImageView) findViewById(R.id.login_loader_bckground);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnLogin.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
        // Fills the attributes early. The token read here is whatever is stored at this moment and
        // may be null before push registration.
        setDeviceAttributes();
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed by returning true. Other actions return false
                // so their default handling still runs. The keyboard is hidden whether or not the
                // network is available.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isNetworkAvailable()) {
                        loginClick();
                    } else {
                        showNetworkErrorToast();
                    }
                    Utility.hideSoftInputKeyboard(LoginWithEmailActivity.this, edtPassword);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Meathod loginClick will perfrom login click.
     */
    private void loginClick() {
        // Checks run in a fixed order: empty email, malformed email, empty password, then
        // connectivity. The first failure shows its toast and stops. Both fields are trimmed
        // first, so a password of only spaces counts as empty.
        if (TextUtils.isEmpty(userName.getText().toString().trim())) {
            Utility.showToast(LoginWithEmailActivity.this, "Please enter the Email ID");
        } else if (!isValidEmail(userName.getText().toString().trim())) {
            Utility.showToast(LoginWithEmailActivity.this, "Please enter valid Email ID");
        } else if (TextUtils.isEmpty(edtPassword.getText().toString().trim())) {
            Utility.showToast(LoginWithEmailActivity.this, "Please enter the password");
        } else if (isNetworkAvailable()) {
            checkIfGcmRegisterd();
        } else {
            showNetworkErrorToast();
        }
    }

    /**
     * Meathod isValidEmail will perfrom is validEmail check.
     */
    private boolean isValidEmail(CharSequence target) {
        return !(TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Meathod onClick will perfrom click listener on views.
     */
    @Override
    public void onClick(final View v) {
        // Views are compared by identity. The keyboard is hidden before validation so that toasts
        // are not covered. Connectivity is checked here and again inside loginClick.
        if (v == btnLogin) {
            Utility.hideSoftInputKeyboard(LoginWithEmailActivity.this, edtPassword);
            if (isNetworkAvailable()) {
                loginClick();
            } else {
                showNetworkErrorToast();
            }
            Log.d("Login Click", "click ");
        } else if (v == forgotPass) {
            Intent intent = new Intent(this, ForgotPswdActivity.class);
            startActivity(intent);
        } else if (v == signUp) {
            startActivity(new Intent(this, SignUpActivity.class));
            overridePendingTransition(0, 0);
        } else if (v == backBtn) {
            finish();
        }
    }

    /**
     * Meathod setDeviceAttributes will set devic id ,Token and device type.
     */
    private void setDeviceAttributes() {
        device_attributes.setDevice_id(Utility.getDeviceId(LoginWithEmailActivity.this));
        device_attributes.setToken(StylSharedPrefs.getGcmRegistrationId());
        device_attributes.setDevice_type("android");
    }

    /**
     * Meathod checkIfGcmRegisterd will check gcm registered or not.
     */
    private void checkIfGcmRegisterd() {
        // The loader appears at once and stays while registration or the request runs. Every
        // failure path calls animationStretchStart to bring the button back.
        animationShrinkStart();
        String gcmToken = StylSharedPrefs.getGcmRegistrationId();
        // With no stored token, GcmRegistrationTask runs first and the login request is sent only
        // from its success callback. Its failure callback restores the button and sends nothing.
        if (gcmToken == null) {
            GcmRegistrationTask task = new GcmRegistrationTask(LoginWithEmailActivity.this);
            task.setGcmRegistrationListenrer(new GcmRegistrationListenrer() {
                @Override
                public void onSuccessfullRegistration() {
                    performLoginRequest();
                }

                @Override
                public void onRegistrationFail() {
                    Utility.showToast(LoginWithEmailActivity.this, "There are some problems in login. Please try again!");
                    animationStretchStart();
                }
            });
            task.execute();
        } else {
            performLoginRequest();
        }
    }

    /**
     * Meathod performLoginRequest will call api to perfrom login request.
     */
    private void performLoginRequest() {
        // Re-reads the stored token, so a token saved by a registration that has just finished is
        // included in the body.
        setDeviceAttributes();
        SignUp submitReq = new SignUp();
        SignUpUserBean userBean = new SignUpUserBean();
        userBean.setEmail(userName.getText().toString().trim().toLowerCase());
        userBean.setPassword(edtPassword.getText().toString().trim());
        submitReq.setUser(userBean);
        submitReq.setDevice_attributes(device_attributes);
        JSONObject signUpBean = null;
        // Gson turns the SignUp bean into a JSON string, which is parsed back into the JSONObject
        // that JsonObjectRequest takes. If this throws, the exception is only printed, and
        // signUpBean stays null and is passed on as it is.
        try {
            signUpBean = new JSONObject(new Gson().toJson(submitReq));
            Log.i(TAG, "signUpBean " + submitReq.getDevice_attributes());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://www.service.example/api/v2/sessions/login_by_email/";
        JsonObjectRequest loginReq = new JsonObjectRequest(Request.Method.POST, url, signUpBean,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "createUser() : response = " + response.toString());
                        // On success the code sends the analytics events, marks the user as logged
                        // in and not logged in through a social network, saves the raw response as
                        // the profile, and then plays the animation that navigates away.
                        if (response != null) {
                            GA_EventPoster.sendLoginEvent("Email");
                            CleverTapEventHandler.login("Email");
                            StylSharedPrefs.setUserLogin(true);
                            StylSharedPrefs.setLoginThroughSocialNetwork(false);
                            Utility.saveUserProfileDetailsInToPreference(response.toString());
                            loginCompleteAnimate();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The button is restored before any message, whatever the error type.
                animationStretchStart();
                // Network-level errors are split by their message. If it contains "No
                // authentication challenges found", compared case-insensitively, the toast reports
                // bad credentials; any other network-level error gets the generic network toast.
                // All other error types go to Utility.checkErrorResponse.
                if (error instanceof NoConnectionError
                        || error instanceof NetworkError) {
                    if (error.getMessage() != null
                            && error.getMessage().toString()
                            .toLowerCase()
                            .contains(
                                    "No authentication challenges found"
                                            .toString().toLowerCase())) {
                        Utility.showToast(LoginWithEmailActivity.this, "Invalid email or password.");
                    } else {
                        Utility.showNetworkErrorToast(LoginWithEmailActivity.this);
                    }
                } else {
                    Utility.checkErrorResponse(error, LoginWithEmailActivity.this);
                }
            }
        });

        loginReq.setRetryPolicy(ServiceLocator.getRetryPolicy());
        Log.i(TAG, "LOGIN REQ  " + loginReq.getUrl());
        loginReq.setRetryPolicy(ServiceLocator.getRetryPolicy());
        // Queuing is asynchronous. Volley delivers the listener callbacks on the main thread, so
        // they may touch views directly.
        ServiceLocator.VolleyRequestQueue.add(loginReq);
    }

    /**
     * Meathod loginCompleteAnimate will update ui according to animation.
     */
    private void loginCompleteAnimate() {
        // The animation plays on the loader background. Its start hides the progress bar. Its end
        // swaps the header icons and title, hides the form, and launches HomeActivity with no
        // transition.
        final Animation animate = AnimationUtils.loadAnimation(LoginWithEmailActivity.this, R.anim.login_complete_anim);
        imageViewLoaderBackGround.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {

                backBtn.setImageResource(R.drawable.ic_nav_app);
                backBtn.setVisibility(View.VISIBLE);
                btnHeaderRight.setVisibility(View.VISIBLE);
                btnFlag.setImageResource(R.drawable.ic_filter);
                userName.setVisibility(View.INVISIBLE);
                edtPassword.setVisibility(View.INVISIBLE);
                forgotPass.setVisibility(View.INVISIBLE);
                btnLogin.setVisibility(View.INVISIBLE);
                signUp.setVisibility(View.INVISIBLE);
                icEmailImageView.setVisibility(View.INVISIBLE);
                imageViewLoaderBackGround.setVisibility(View.INVISIBLE);
                headerLeftImage.setText("FEED");
                Intent intent = new Intent(LoginWithEmailActivity.this, HomeActivity.class);
                // Below API 16 the new-task and clear-task flags clear the existing task. From API
                // 16 on, finishAffinity closes this activity and those beneath it in the task
                // after the start instead.
                if (Build.VERSION.SDK_INT < 16) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
                if (Build.VERSION.SDK_INT >= 16)
                    finishAffinity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Meathod animationStretchStart will update ui stretchable animation.
     */
    private void animationStretchStart() {
        // Undoes animationShrinkStart. At the start the button is shown and the loader hidden with
        // GONE. At the end the animation is detached and the label is reloaded from resources,
        // because the shrink blanked it.
        final Animation animate = AnimationUtils.loadAnimation(LoginWithEmailActivity.this, R.anim.login_btn_stretch);
        btnLogin.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnLogin.setVisibility(View.VISIBLE);
                imageViewLoaderBackGround.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                btnLogin.setAnimation(null);
                btnLogin.setText(LoginWithEmailActivity.this.getResources().getString(R.string.login));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Meathod animationShrinkStart will update ui shrinkable animation.
     */
    private void animationShrinkStart() {
        // The label is cleared as the shrink begins. When it ends, the animation is detached, the
        // button becomes INVISIBLE so its space is kept, and the loader background and progress
        // bar appear in its place.
        final Animation animate = AnimationUtils.loadAnimation(LoginWithEmailActivity.this, R.anim.login_btn_shrink);
        btnLogin.startAnimation(animate);

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnLogin.setText("");
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                btnLogin.setAnimation(null);
                btnLogin.setVisibility(View.INVISIBLE);
                imageViewLoaderBackGround.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Meathod setUpActionBar will update custom action bar.
     */
    private void setUpActionBar() {
        // Inflates the header with no parent and makes this activity handle its left button, which
        // is why onClick checks backBtn.
        mCustomView = LayoutInflater.from(this).inflate(R.layout.inf_header, null);
        mActionBar = getSupportActionBar();
        backBtn = (ImageButton) mCustomView.findViewById(R.id.imgbtnLeft);
        backBtn.setOnClickListener(this);
        headerLeftImage = (TextView) mCustomView.findViewById(R.id.txt_header);
        headerLeftImage.setText(getString(R.string.login_with_email));
        // The background is set twice. The transparent drawable set at the end is the one that
        // stays.
        mActionBar.setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.list_background)));
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces every display flag, which
        // leaves home and title hidden and the custom view shown.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
    }
}
