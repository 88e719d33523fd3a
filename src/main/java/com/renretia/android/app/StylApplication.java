/*
 * Sets up the shared services once, at process start: Volley through ServiceLocator, the image
 * loader with a default placeholder, CleverTap, and on API 26 and up the notification channel. It
 * then publishes itself through a static instance for code that has no Context. Activities report
 * resume and stop by calling the matching methods here, which keep mActivity and the foreground
 * flag in step. Everything else is in-memory state shared across screens: feed filters built
 * lazily from the stored preferences, deleted post and comment ids, and per-id counts and follow
 * flags whose getters fall back to 0 or false.
 */
package com.renretia.android.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.clevertap.CleverTapFactory;
import com.renretia.android.pojo.MyFeed.FeedFilterBean;
import com.renretia.android.pojo.SubscriptionBean;
import com.renretia.android.pojo.settings.Preferences;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.ImageLoaderUtil;

import java.util.HashMap;

import nilzor.ottovolley.ServiceLocator;

/**
 * The application: it sets up the Volley queue, the image loader and CleverTap, tracks the activity
 * in front (BaseActivity forwards its lifecycle here by hand) and keeps the state screens share:
 * feed filters, deleted posts and comments, counts and follow states by id, the chosen StylPro.
 */
public class StylApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before that runs.
     */
    private static StylApplication instance;

    /**
     * The activity in front, or null while none is started.
     */
    public static Activity mActivity;

    /**
     * True from an activity's resume until the stop of that same activity.
     */
    public boolean isAppIsForeGround;

    /**
     * Used as sets. The put methods only store true, and isCommentDeleted looks only at the key.
     */
    public HashMap<Integer, Boolean> deletedPostIds = new HashMap<>();
    public HashMap<Integer, Boolean> deletedCommentIds = new HashMap<>();

    /**
     * Keyed by post id, while the follow maps below are keyed by user id. Their getters read a
     * missing key as 0 or false.
     */
    private final HashMap<Integer, Integer> idCommentCountMapping = new HashMap<>();
    private final HashMap<Integer, Boolean> idFollowingMapping = new HashMap<>();
    private final HashMap<Integer, Integer> idFollowerCountMapping = new HashMap<>();
    private final HashMap<Integer, Integer> idFollowingCountMapping = new HashMap<>();
    private final HashMap<Integer, Boolean> idFollowRequestSentMapping = new HashMap<>();
    private final HashMap<Integer, Boolean> idFollowRequestReceivedMapping = new HashMap<>();

    private FeedFilterBean feedFilters;
    private User stylProUser;
    private SubscriptionBean subscriptionData;

    public static StylApplication getInstance() {
        return instance;
    }

    public static void setmCurrentActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Application.onCreate runs before any activity is created, so these services are ready
        // for the first screen.
        ServiceLocator.ensureInitialized(this);
        ImageLoaderUtil.initImageLoader(this, R.drawable.ic_default_follow__following);
        CleverTapFactory.getInstance().initialize();
        // Utility posts every notification to this channel; from API 26 it must be registered.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("my_channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Left empty: only resume and stop change any state.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        mActivity = activity;
        isAppIsForeGround = true;
    }

    public void onActivityPaused(Activity activity) {
    }

    /**
     * The app counts as in the background once the activity in front stops.
     */
    public void onActivityStopped(Activity activity) {
        // Compared by identity. When A starts B, B's resume runs before A's stop, so A's stop
        // finds mActivity already set to B and leaves it alone. The app therefore stays in the
        // foreground.
        if (mActivity == activity) {
            mActivity = null;
            isAppIsForeGround = false;
        }
    }

    /**
     * The filters start as the user's feed preferences from the stored login details.
     */
    public FeedFilterBean getFeedFilters() {
        // Built on first use. A login made after that only shows up once resetFilters is called.
        if (feedFilters == null) {
            resetFilters();
        }
        return feedFilters;
    }

    public void setFeedFilters(FeedFilterBean feedFilters) {
        this.feedFilters = feedFilters;
    }

    /**
     * Back to the defaults: no brand, store or tag, and gender, age range, region and
     * following-only as saved in the user's preferences.
     */
    public void resetFilters() {
        FeedFilterBean filterBean = new FeedFilterBean();
        String loginDetails = StylSharedPrefs.getUserLoginDetails();
        // With no stored login, or no preferences in it, the filters stay a bare FeedFilterBean.
        if (!TextUtils.isEmpty(loginDetails)) {
            UserDetails userDetails = new Gson().fromJson(loginDetails, UserDetails.class);
            Preferences preferences = userDetails == null ? null : userDetails.getPreferences();
            if (preferences != null) {
                // A null gender or age range becomes an empty string, while the region is copied
                // as is, null included.
                filterBean.setPostFromGender(preferences.getGender() == null ? "" : preferences.getGender());
                filterBean.setAgeRange(preferences.getAgeRange() == null ? "" : preferences.getAgeRange());
                filterBean.setGeoRegion(preferences.getGeoRegion());
                filterBean.setUserFollow(preferences.isShow_following_post_only());
            }
        }
        feedFilters = filterBean;
    }

    public void putDeleteFeedIdList(int postId) {
        // Deleting the same id twice only overwrites the entry.
        deletedPostIds.put(postId, true);
    }

    public void putDeleteCommentList(int commentId) {
        deletedCommentIds.put(commentId, true);
    }

    public boolean isCommentDeleted(int commentId) {
        return deletedCommentIds.containsKey(commentId);
    }

    public void putIdCommentCountMapping(int postId, int count) {
        idCommentCountMapping.put(postId, count);
    }

    public int getIdCommentCountMapping(int postId) {
        // Unboxing null would throw, hence the check: an unknown post reads as 0 comments.
        Integer count = idCommentCountMapping.get(postId);
        return count == null ? 0 : count;
    }

    public void putIdFollowingMapping(int userId, boolean isFollowing) {
        idFollowingMapping.put(userId, isFollowing);
    }

    public boolean getIdFollowingMapping(int userId) {
        // Boolean.TRUE.equals maps a missing or false entry to false without unboxing null.
        return Boolean.TRUE.equals(idFollowingMapping.get(userId));
    }

    public void putIdFollowerCountMapping(int userId, int count) {
        idFollowerCountMapping.put(userId, count);
    }

    public int getIdFollowerCountMapping(int userId) {
        Integer count = idFollowerCountMapping.get(userId);
        return count == null ? 0 : count;
    }

    public void putIdFollowingCountMapping(int userId, int count) {
        idFollowingCountMapping.put(userId, count);
    }

    public int getIdFollowingCountMapping(int userId) {
        Integer count = idFollowingCountMapping.get(userId);
        return count == null ? 0 : count;
    }

    public void putIdFollowRequestSentMapping(int userId, boolean isSent) {
        idFollowRequestSentMapping.put(userId, isSent);
    }

    public boolean getIdFollowRequestSentMapping(int userId) {
        return Boolean.TRUE.equals(idFollowRequestSentMapping.get(userId));
    }

    public void putIdFollowRequestReceivedMapping(int userId, boolean isReceived) {
        idFollowRequestReceivedMapping.put(userId, isReceived);
    }

    public boolean getIdFollowRequestReceivedMapping(int userId) {
        return Boolean.TRUE.equals(idFollowRequestReceivedMapping.get(userId));
    }

    public User getStylProUser() {
        return stylProUser;
    }

    public void setStylProUser(User stylProUser) {
        this.stylProUser = stylProUser;
    }

    public void setSubscriptionData(SubscriptionBean subscriptionData) {
        this.subscriptionData = subscriptionData;
    }
}
