/*
 * Login screen offering Facebook, Twitter and email sign-in. Each social flow gets a provider id
 * and token, makes sure a GCM registration id is stored, then posts them with device data to the
 * server's login-by-provider endpoint. A non-empty response saves the profile and opens
 * HomeActivity. An HTTP 422 opens SignUpActivity with the provider data. The three rows are made
 * unclickable while a social flow runs and made clickable again by its callbacks. Twitter state is
 * kept in static fields between starting the web view and handling its result.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renretia.android.R;
import com.renretia.android.callbacks.GcmRegistrationListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.gcm.GcmRegistrationTask;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.EnumConstants;
import com.renretia.android.utils.GA_EventPoster;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LoginActivity extends BaseActivity {
    /**
     * onActivityResult checks this code with result 0 (cancelled) and -1 (OK) from
     * TwitterDialogActivity.
     */
    public static final int TWITTER_WEBVIEW_REQUEST_CODE = 100;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * These four are filled from string resources by initTwitterConfigs at the start of each
     * Twitter login.
     */
    private static String consumerKey = null;
    private static String consumerSecret = null;
    private static String callbackUrl = null;
    private static String oAuthVerifier = null;
    /**
     * Set in loginWithTwitter and read in onActivityResult after the web view returns, so a
     * Twitter result is only usable after loginWithTwitter has run.
     */
    private static Twitter twitter;
    private static RequestToken requestToken;
    private RelativeLayout rlfacebook;
    private RelativeLayout rlTwitter;
    private RelativeLayout rlEmail;
    private CallbackManager callbackManager;
    /**
     * One listener serves all three rows. Each press dims the pressed row to half opacity for 100
     * ms as touch feedback, then starts that row's login.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_facebook:
                    findViewById(R.id.rl_facebook).setAlpha(0.5f);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.rl_facebook).setAlpha(1f);
                        }
                    }, 100);
                    if (Utility.isNetworkAvailable(LoginActivity.this)) {
                        // The rows stay unclickable until a Facebook callback or the profile
                        // request re-enables them.
                        enableDisableView(false);
                        loginWithFacebook();
                        StylSharedPrefs.setLoginThroughSocialNetwork(true);
                    } else {
                        showNetworkErrorToast();
                    }
                    break;
                case R.id.rl_twitter:
                    findViewById(R.id.rl_twitter).setAlpha(0.5f);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.rl_twitter).setAlpha(1f);
                        }
                    }, 100);
                    if (isNetworkAvailable()) {
                        loginWithTwitter();
                        StylSharedPrefs.setLoginThroughSocialNetwork(true);
                    } else {
                        showNetworkErrorToast();
                    }
                    break;
                case R.id.rl_email:
                    findViewById(R.id.rl_email).setAlpha(0.5f);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.rl_email).setAlpha(1f);
                        }
                    }, 100);
                    loginWithEmail();
                    // Email login needs no network check here and leaves the rows clickable.
                    StylSharedPrefs.setLoginThroughSocialNetwork(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs before the GCM task is started, so this call cannot clear anything that task
        // stores.
        StylSharedPrefs.clearSharedPrefrence();

        // Gcm registration
        new GcmRegistrationTask(this).execute();

        // The shared Volley queue must be initialized before its cache is cleared here and before
        // validateUser adds its request.
        ServiceLocator.ensureInitialized(LoginActivity.this);
        if (ServiceLocator.VolleyRequestQueue.getCache() != null) {
            ServiceLocator.VolleyRequestQueue.getCache().clear();
        }

        setStatusBarColor(getResources().getColor(R.color.status_bar_red));
        rlfacebook = (RelativeLayout) findViewById(R.id.rl_facebook);
        rlTwitter = (RelativeLayout) findViewById(R.id.rl_twitter);
        rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
        rlEmail.setOnClickListener(onClickListener);
        rlfacebook.setOnClickListener(onClickListener);
        rlTwitter.setOnClickListener(onClickListener);
        findViewById(R.id.rl_email).setOnClickListener(onClickListener);
    }

    /**
     * Logs out of any earlier Facebook session and registers a fresh CallbackManager. The login
     * result reaches that manager only through the forwarding at the end of onActivityResult. On
     * success a Graph "me" request fetches the listed profile fields, and the user id, raw JSON
     * and access token go on to checkIfGcmRegisterd.
     */
    private void loginWithFacebook() {
        LoginManager.getInstance().logOut();
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        showProgressDialog("Verifying credentials");
                        GraphRequest graphRequest = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            // The rows are re-enabled as soon as the profile
                                            // arrives, while the progress dialog stays until the
                                            // server responds.
                                            enableDisableView(true);
                                            Log.d(TAG, object.toString());
                                            if (object.has("id")) {
                                                checkIfGcmRegisterd(object.getString("id"), EnumConstants.LOGIN_TYPE.FACEBOOK.toString(), object.toString(), null, AccessToken.getCurrentAccessToken().getToken(), null);
                                            }
                                        } catch (Exception e) {
                                            // Any failure while reading the profile hides the
                                            // dialog and makes the rows usable again.
                                            hideProgressDialog();
                                            enableDisableView(true);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        graphRequest.setParameters(parameters);
                        graphRequest.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        enableDisableView(true);
                        Log.e(TAG, "facebook login canceled");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        enableDisableView(true);
                        Log.e(TAG, "facebook login failed error");
                    }
                });

        List<String> list = new ArrayList<>();
        list.add("email");
        list.add("public_profile");
        list.add("user_birthday");
        LoginManager.getInstance().logInWithReadPermissions(this, list);
    }

    /**
     * Builds a twitter4j client with email included and fetches a request token on a worker
     * thread, since network calls are not allowed on Android's main thread. The authentication URL
     * is then opened in TwitterDialogActivity from the UI thread.
     */
    private void loginWithTwitter() {
        enableDisableView(false);
        initTwitterConfigs();
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(consumerKey);
        builder.setOAuthConsumerSecret(consumerSecret);
        builder.setIncludeEmailEnabled(true);
        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        twitter = factory.getInstance();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(callbackUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LoginActivity.this,TwitterDialogActivity.class);
                            intent.putExtra(TwitterDialogActivity.EXTRA_URL, requestToken.getAuthenticationURL());
                            startActivityForResult(intent, TWITTER_WEBVIEW_REQUEST_CODE);
                        }
                    });
                } catch (TwitterException e) {
                    e.printStackTrace();
                    // Safe to call from this worker thread because enableDisableView posts its
                    // work to the UI thread.
                    enableDisableView(true);
                }
            }
        }).start();
    }

    private void loginWithEmail() {
        startActivity(new Intent(LoginActivity.this,LoginWithEmailActivity.class));
    }

    private void initTwitterConfigs() {
        consumerKey = getString(R.string.twitter_consumer_key);
        consumerSecret = getString(R.string.twitter_consumer_secret);
        callbackUrl = getString(R.string.twitter_callback);
        oAuthVerifier = getString(R.string.twitter_oauth_verifier);
    }


    /**
     * Handles a cancelled or successful Twitter web view and forwards every result to the Facebook
     * CallbackManager once one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TWITTER_WEBVIEW_REQUEST_CODE && resultCode == 0) {
            enableDisableView(true);
        }
        if (requestCode == TWITTER_WEBVIEW_REQUEST_CODE && resultCode == -1) {
            showProgressDialog("Verifying credentials");
            // The verifier is read from the extra whose key is the value of the
            // twitter_oauth_verifier string resource.
            final String verifier = data.getExtras().getString(getString(R.string.twitter_oauth_verifier));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exchanges the stored request token and the verifier for an access token,
                        // then looks up the user. Both are network calls, so they run off the main
                        // thread.
                        twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                        long user_id = accessToken.getUserId();
                        Log.d(TAG, "access_token_id " + accessToken.getUserId());
                        final User user = twitter.showUser(user_id);
                        // The token and secret are saved before the server login, so they stay
                        // stored even if that login later fails.
                        StylSharedPrefs.setTwitterOauthToken(accessToken.getToken());
                        StylSharedPrefs.setOauthSecret(accessToken.getTokenSecret());
                        StylSharedPrefs.setTwitterLoggedIn(true);
                        enableDisableView(true);
                        checkIfGcmRegisterd(String.valueOf(user.getId()), EnumConstants.LOGIN_TYPE.TWITTER.toString(), null, user, accessToken.getToken(), accessToken.getTokenSecret());
                    } catch (Exception e) {
                        // Any failure in the exchange or lookup hides the dialog and re-enables
                        // the rows.
                        hideProgressDialog();
                        e.printStackTrace();
                        enableDisableView(true);
                    }
                }
            }).start();
        }
        // Stays null until a Facebook login has been started, so the forwarding happens only after
        // that.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts to the UI thread, so callbacks and worker threads can call it directly.
     */
    void enableDisableView(final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlfacebook.setClickable(value);
                rlTwitter.setClickable(value);
                rlEmail.setClickable(value);
            }
        });
    }

    /**
     * The server request needs the GCM registration id as the device token. If none is stored yet,
     * a registration task runs first, and validateUser follows only on success. On failure the
     * flow stops with a toast and the dialog hidden.
     */
    private void checkIfGcmRegisterd(final String providerID, final String providerName, final String userJson, final User user, final String authToken, final String authSecret) {
        if (StylSharedPrefs.getGcmRegistrationId() == null) {
            GcmRegistrationTask task = new GcmRegistrationTask(this);
            task.setGcmRegistrationListenrer(new GcmRegistrationListenrer() {
                @Override
                public void onSuccessfullRegistration() {
                    validateUser(providerID, providerName, userJson, user, authToken, authSecret);
                }

                @Override
                public void onRegistrationFail() {
                    hideProgressDialog();
                    Utility.showToast(LoginActivity.this, "There are some problems in login. Please try again!");
                }
            });
            task.execute();
        } else {
            validateUser(providerID, providerName, userJson, user, authToken, authSecret);
        }
    }

    /**
     * @param providerID   - Provider ID is id of social network through which login is made (Facebook, Twitter).
     *                     In case of Facebook provider id is id of facebook and in case of twitter providerId is id of twitter.
     * @param providerName - Provider Name is name of social network through which login is made (Facebook, Twitter etc.)
     * @param userJson     - userJson is userDetails received in case of facebook login ONLY otherwise null
     * @param user         - user is object which contains userDetails received in case of Twitter login ONLY otherwise null
     * @param auth_token   - auth_token is token received from Social networks it is called by facebook api or twitter api.
     * @param auth_secret  - auth_secret is token received from twitter network ONLY otherwise null.
     */
    private void validateUser(final String providerID, final String providerName, final String userJson, final User user, final String auth_token, final String auth_secret) {
        // Posts the form fields built by getParams below. Any non-null, non-empty body counts as a
        // successful login.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.photo-app.example/api/v2/sessions/login_by_provider/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        Log.i(TAG, response);
                        if (response != null && !TextUtils.isEmpty(response)) {
                            GA_EventPoster.sendLoginEvent(providerName);
                            CleverTapEventHandler.login(providerName.toUpperCase());
                            StylSharedPrefs.setLoginThroughSocialNetwork(true);
                            StylSharedPrefs.setLoginType(providerName);
                            // The profile is saved from the response before HomeActivity starts.
                            // finish removes the login screen from the back stack, and
                            // overridePendingTransition(0, 0) turns off the transition animation.
                            Utility.saveUserProfileDetailsInToPreference(response);
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // A missing connection shows a toast. Other errors are acted on only when they
                // carry a response body.
                if (error instanceof NoConnectionError) {
                    Utility.showNetworkErrorToast(LoginActivity.this);
                } else if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    switch (error.networkResponse.statusCode) {
                        case 422:
                            // Unknown social account: continue with sign up
                            try {
                                // The sign-up screen gets the Facebook JSON or the Twitter user
                                // plus secret, depending on the provider name, and the token in
                                // both cases. The login screen is not finished, so Back returns to
                                // it.
                                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                if (providerName.equalsIgnoreCase(EnumConstants.LOGIN_TYPE.FACEBOOK.toString()))
                                    intent.putExtra("key_facebook_intent", userJson);
                                if (providerName.equalsIgnoreCase(EnumConstants.LOGIN_TYPE.TWITTER.toString())) {
                                    intent.putExtra("key_twitter_intent", user);
                                    intent.putExtra("key_auth_secret", auth_secret);
                                }
                                intent.putExtra("auth_token", auth_token);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            break;
                        // All other status codes only hide the progress dialog.
                        default:
                            break;
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Log.i("Provider det", "Provider name -- " + providerName + " provider id --" + providerID);
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_attributes[device_type]", "android");
                // Non-null at this point because checkIfGcmRegisterd runs before validateUser is
                // called.
                params.put("device_attributes[token]", StylSharedPrefs.getGcmRegistrationId());
                params.put("device_attributes[device_id]", Utility.getDeviceId(LoginActivity.this));

                params.put("provider_attributes[provider_id]", providerID);
                params.put("provider_attributes[provider_name]", providerName);

                if (!TextUtils.isEmpty(auth_token)) {
                    params.put("provider_attributes[auth_token]", auth_token);
                    if (!TextUtils.isEmpty(auth_secret))
                        params.put("provider_attributes[token_secret]", auth_secret);
                }
                return params;
            }
        };

        // The request runs asynchronously, and Volley delivers the listeners above on the main
        // thread.
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }
}
