/*
 * Maps a numeric request type to an action word, then posts an empty JSON body to the follow URL
 * built from the user id and that word. The caller's view stays unclickable, and its progress bar
 * visible, until the answer arrives. On success it copies follow flags and counts from the
 * answer's user and current_user objects into StylApplication, clears the received-request flag
 * after an accept or reject, logs a follow event, and then calls the listener. On failure it only
 * restores the views and passes the error to Utility.
 */
package com.renretia.android.utils;

import android.content.Context;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

/**
 * Sends one follow action for a user: 12 follow, 13 unfollow, 14 accept the user's follow request,
 * 15 reject it, -1 withdraw the request already sent (an unfollow). The user's new follow state and
 * counts, and the signed-in user's counts, from the answer go into StylApplication's follow maps
 * before the listener is told.
 */
public class FollowUnfollowRequest {
    /**
     * Every request of this class carries this Volley tag, so queued ones can be cancelled
     * together by tag.
     */
    public static final String TAG = FollowUnfollowRequest.class.getSimpleName();

    /**
     * userId is the other user, and requestType holds one of the codes listed above.
     */
    private int userId, requestType;
    private View view, progressBar;
    private Context context;
    private FollowUnfollowListenrer listenrer;

    /**
     * view is not clickable while the request runs; progressBar, when given, shows meanwhile.
     */
    public FollowUnfollowRequest(int userId, int requestType, View view, View progressBar, Context context) {
        this.userId = userId;
        this.requestType = requestType;
        this.view = view;
        this.progressBar = progressBar;
        this.context = context;
    }

    /**
     * Optional; without a listener the application maps still update, but no caller is told.
     */
    public void setFollowUnfollowRequest(FollowUnfollowListenrer listenrer) {
        this.listenrer = listenrer;
    }

    public void followUnfollowUser() {
        String action;
        // Only 12, 14 and 15 get their own action. Code 13, -1 and any other value become
        // unfollow, so requestType 7 also sends an unfollow.
        switch (requestType) {
            case 12:
                action = "follow";
                break;
            case 14:
                action = "accept_request";
                break;
            case 15:
                action = "reject_request";
                break;
            default:
                action = "unfollow";
                break;
        }
        // Set before the request is queued, so further taps on the view do nothing while this
        // request runs.
        setBusy(true);
        // FOLLOW_CONFIRMATION is filled with the user id first and then the action word.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                String.format(UrlConstants.FOLLOW_CONFIRMATION, userId, action), new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Restored before any parsing, so the views come back even if a later step
                        // throws.
                        setBusy(false);
                        StylApplication application = StylApplication.getInstance();
                        JSONObject user = response.optJSONObject("user");
                        if (user != null) {
                            // optBoolean and optInt give false and 0 for missing keys, so a
                            // partial user object resets those entries rather than leaving the old
                            // values.
                            application.putIdFollowingMapping(userId, user.optBoolean("is_following"));
                            application.putIdFollowRequestSentMapping(userId, user.optBoolean("is_requested"));
                            application.putIdFollowerCountMapping(userId, user.optInt("followers_count"));
                            application.putIdFollowingCountMapping(userId, user.optInt("following_count"));
                        }
                        // The signed-in user's own counts change too (own profile lists).
                        JSONObject me = response.optJSONObject("current_user");
                        // Keyed by the id inside current_user, so one answer refreshes both users'
                        // count entries.
                        if (me != null) {
                            application.putIdFollowerCountMapping(me.optInt("id"), me.optInt("followers_count"));
                            application.putIdFollowingCountMapping(me.optInt("id"), me.optInt("following_count"));
                        }
                        // An accepted or rejected request is answered, so none is pending any more.
                        if (requestType == 14 || requestType == 15) {
                            StylApplication.getInstance().putIdFollowRequestReceivedMapping(userId, false);
                        }
                        // Only a plain follow is reported to CleverTap; accepts, rejects and
                        // unfollows are not.
                        if (requestType == 12) {
                            CleverTapEventHandler.userFollowed();
                        }
                        if (listenrer != null) {
                            // The listener gets no data, so any new state has to be read from
                            // StylApplication's maps.
                            listenrer.onSuccess();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No map changes on failure, so the stored state stays as it was before
                        // the tap.
                        setBusy(false);
                        Utility.checkErrorResponse(error, context);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        request.setTag(TAG);
        request.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    /**
     * When busy is true the view is unclickable and the progress bar shows; when false the view is
     * clickable and the bar is GONE, taking no layout space. Either view may be null.
     */
    private void setBusy(boolean busy) {
        if (view != null) {
            view.setClickable(!busy);
        }
        if (progressBar != null) {
            progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }
}
