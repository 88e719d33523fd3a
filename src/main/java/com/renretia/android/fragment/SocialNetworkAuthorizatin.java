/*
 * Runs the Twitter OAuth sign-in in two halves. loginToTwitter gets a request token on a worker
 * thread and opens the sign-in screen; onActivityResult exchanges the returned verifier for an
 * access token on another worker thread. The twitter and requestToken fields carry state from the
 * first half to the second, so the second needs the first to have run on the same instance. Each
 * outcome goes through finishTwitterLogin, which hands it back to the handler's thread.
 */
package com.renretia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.renretia.android.R;
import com.renretia.android.activity.TwitterDialogActivity;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Base of the screens that link Facebook and Twitter. Twitter sign-in runs through
 * TwitterDialogActivity and ends in onTwitterLoginFinished (-1 when it failed or was cancelled);
 * other results go to the Facebook callback manager a subclass creates, and a cancelled one to
 * onAppInviteCancelled.
 */
public abstract class SocialNetworkAuthorizatin extends BaseFragment {

    /**
     * Tells the sign-in screen's result apart from the results routed to callbackManager.
     */
    private static final int TWITTER_WEBVIEW_REQUEST_CODE = 100;

    protected CallbackManager callbackManager;

    /**
     * Name of the Twitter account signed in last.
     */
    protected String instagramUserName;

    private Twitter twitter;
    private RequestToken requestToken;
    /**
     * Built on the thread that creates the fragment, so work posted from the worker threads runs
     * there instead.
     */
    private final Handler handler = new Handler();

    public abstract void onTwitterLoginFinished(long userId);

    public void onAppInviteCancelled() {
    }

    protected void loginToTwitter() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
        builder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));
        twitter = new TwitterFactory(builder.build()).getInstance();
        final String callbackUrl = getString(R.string.twitter_callback);
        // twitter4j blocks on the network, so the token is fetched off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(callbackUrl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The token can arrive after the fragment was detached; the screen is
                            // then not started and the subclass hears nothing.
                            if (isAdded()) {
                                Intent intent = new Intent(getActivity(), TwitterDialogActivity.class);
                                intent.putExtra(TwitterDialogActivity.EXTRA_URL, requestToken.getAuthenticationURL());
                                startActivityForResult(intent, TWITTER_WEBVIEW_REQUEST_CODE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    finishTwitterLogin(-1);
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TWITTER_WEBVIEW_REQUEST_CODE) {
            // A cancelled or empty result is reported as -1 without any network call.
            if (resultCode != Activity.RESULT_OK || data == null) {
                finishTwitterLogin(-1);
                return;
            }
            // The key of this extra is itself a string resource.
            final String verifier = data.getStringExtra(getString(R.string.twitter_oauth_verifier));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays -1 unless every step succeeds; if reading the account fails after the
                    // tokens are stored, the token, secret and logged-in flag remain saved while
                    // -1 is reported.
                    long userId = -1;
                    try {
                        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                        StylSharedPrefs.setTwitterOauthToken(accessToken.getToken());
                        StylSharedPrefs.setOauthSecret(accessToken.getTokenSecret());
                        StylSharedPrefs.setTwitterLoggedIn(true);
                        // The name is set on the worker thread before finishTwitterLogin posts the
                        // callback, so it is in place when onTwitterLoginFinished runs.
                        instagramUserName = twitter.showUser(accessToken.getUserId()).getName();
                        userId = accessToken.getUserId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finishTwitterLogin(userId);
                }
            }).start();
        } else {
            // callbackManager stays null until a subclass sets it; from then on every non-Twitter
            // result goes to it.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            // A cancelled result with any other request code also calls onAppInviteCancelled.
            if (resultCode == Activity.RESULT_CANCELED) {
                onAppInviteCancelled();
            }
        }
    }

    private void finishTwitterLogin(final long userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onTwitterLoginFinished runs only while the fragment is added; otherwise the
                // outcome is dropped.
                if (isAdded()) {
                    onTwitterLoginFinished(userId);
                }
            }
        });
    }
}
