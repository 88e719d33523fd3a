/*
 * Fetches one post by GET and shows a progress dialog until the answer or the error comes. It then
 * either hands the parsed Post to a GetPostDetails callback or opens the post itself. How it opens
 * depends on linkType: COMMENT starts CommentScreenActivity with the post and bundle, and any
 * other value replaces the content frame with a DemographicFragment added to the back stack. The
 * URL is set only by a constructor, and the one-argument constructor leaves it null.
 */
package com.renretia.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.fragment.CommentFragment;
import com.renretia.android.fragment.DemographicFragment;
import com.renretia.android.listener.GetPostDetails;
import com.renretia.android.pojo.MyFeed.Post;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

/**
 * Fetches one post (GET posts/{id}, answered with {"post": {...}}) and opens it where a link points:
 * its vote demographics in the activity's content frame, or its comment screen with the link's
 * bundle (under CommentFragment.INTENT_KEY_POSTBUNDLE).
 */
public class DemographicUtil {

    public enum LinkType {
        COMMENT, DEMOGRAPHIC
    }

    private Activity activity;
    private String url;
    /**
     * Defaults to DEMOGRAPHIC, so the constructors without a link type open the demographics view.
     */
    private int linkType = LinkType.DEMOGRAPHIC.ordinal();
    private Bundle bundle;

    public DemographicUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * url is used exactly as given, so the caller must pass the full post URL.
     */
    public DemographicUtil(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * linkType is a LinkType ordinal; bundle goes on to the comment screen.
     */
    public DemographicUtil(Activity activity, int postId, int linkType, Bundle bundle) {
        this.activity = activity;
        // The id is appended straight onto POSTS_URL, so that constant must end where the id
        // belongs; with id 42 the URL ends in 42.
        this.url = UrlConstants.POSTS_URL + postId;
        this.linkType = linkType;
        this.bundle = bundle;
    }

    /**
     * Fetches the post and opens it.
     */
    public void getPostDetail() {
        // A null callback tells the answer path to open the post rather than return it.
        request(null);
    }

    /**
     * Fetches the post and hands it over; null when the answer holds none.
     */
    public void getPostDetailBean(GetPostDetails getPostDetails) {
        request(getPostDetails);
    }

    /**
     * Shared by both entry points. Both listener paths hide the dialog shown here, so it comes
     * down after an answer and after a network error alike.
     */
    private void request(final GetPostDetails getPostDetails) {
        Utility.showProgressDialog(activity);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utility.hideProgressDialog();
                        if (getPostDetails != null) {
                            // The callback gets null when parsing fails, so it must handle a
                            // missing post.
                            getPostDetails.onPostDetailReceived(parsePost(response));
                        } else {
                            openDemographicPost(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utility.hideProgressDialog();
                        // On error nothing opens and no callback runs; Utility decides what the
                        // user sees.
                        Utility.checkErrorResponse(error, activity);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries Utility's headers, fetched when Volley sends it.
                return Utility.getHeaders();
            }
        };
        request.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    private Post parsePost(String response) {
        try {
            // Takes the object under the post key, turns it back into JSON text and lets Gson map
            // it onto Post. Bad JSON, a missing post key or a type mismatch all throw, and any of
            // these yields null.
            return new Gson().fromJson(new JSONObject(response).getJSONObject("post").toString(), Post.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the post of a GET posts/{id} answer as the link type says.
     */
    public void openDemographicPost(String response) {
        Post post = parsePost(response);
        // Nothing opens when parsing failed or no activity is held, and the user gets no message
        // in that case.
        if (post == null || activity == null) {
            return;
        }
        // linkType is compared as an ordinal, so any value other than COMMENT's, even one out of
        // range, takes the demographics branch. That branch casts the activity to
        // FragmentActivity, so it needs one.
        if (linkType == LinkType.COMMENT.ordinal()) {
            Intent intent = new Intent(activity, CommentScreenActivity.class);
            intent.putExtra("post", post);
            intent.putExtra(CommentFragment.INTENT_KEY_POSTBUNDLE, bundle);
            activity.startActivity(intent);
            // The slide animations replace the default activity transition and must follow
            // startActivity to apply.
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
        } else {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_fragment, DemographicFragment.getInstance(post, 1004), DemographicFragment.TAG)
                    .addToBackStack(DemographicFragment.TAG).commitAllowingStateLoss();
        }
    }
}
