/*
 * Fetches posts and shows one at a time as a FragmentFeedContent child fragment in
 * feed_page_container. The posts list and currentPosition live on the fragment object, so when the
 * view is rebuilt onActivityCreated shows the remembered page instead of fetching again. Every
 * page change goes through showPage. The like/dislike listener writes votes back into posts and
 * moves to other positions. getPosts replaces the whole list with the single post its request
 * returns.
 */
package com.renretia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.callbacks.LikeDislikeChangeListener;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.utils.Utility;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

/**
 * Feed shown one FragmentFeedContent page at a time. The pages are not swiped: a vote moves on to
 * the next post through likeDislikeChangeListener. Opened from a push it shows the one post
 * KEY_POST_ID names.
 */
public class FeedFragmentWithPager extends BaseFragment {

    public static final String TAG = "FeedFragmentWithPager";
    /**
     * Argument keys read in onCreate; without arguments postId stays 0 and the notification flag
     * stays false.
     */
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_IS_LANCHED_FROM_NOTIFICATION = "isLanchedFromNotification";

    public boolean isLanchedFromNotification;

    private final List<Post> posts = new ArrayList<>();
    private int postId;
    private int currentPosition;
    private boolean isSwipeRefreshEnabled = true;

    public LikeDislikeChangeListener likeDislikeChangeListener = new LikeDislikeChangeListener() {
        @Override
        public void onLikeDisLikeChange(Post post, int position) {
            // Keeps the list copy in step with the vote so a page shown again carries it; a null
            // post or a position past the end is ignored.
            if (post != null && position < posts.size()) {
                posts.set(position, post);
            }
        }

        @Override
        public void updatePosition(int position) {
            // A position past the last post is ignored by showPage, so the last page stays on
            // screen.
            showPage(position);
        }

        @Override
        public void onError(VolleyError error) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            postId = getArguments().getInt(KEY_POST_ID);
            isLanchedFromNotification = getArguments().getBoolean(KEY_IS_LANCHED_FROM_NOTIFICATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_with_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty list means this instance has loaded nothing yet.
        if (posts.isEmpty()) {
            getPosts();
        } else {
            showPage(currentPosition);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setIsSwipeRefreshEnabled(boolean isSwipeRefreshEnabled) {
        this.isSwipeRefreshEnabled = isSwipeRefreshEnabled;
    }

    /**
     * Reloads from the server unless a page is being zoomed.
     */
    public void pullToRefresh() {
        if (isSwipeRefreshEnabled) {
            getPosts();
        }
    }

    /**
     * Shows the current position again, e.g. after its post was removed.
     */
    public void notifyPager() {
        showPage(currentPosition);
    }

    private void showPage(int position) {
        // Nothing changes while the fragment is not added or when the position has no post, so
        // currentPosition only ever holds a position that was shown.
        if (!isAdded() || position >= posts.size()) {
            return;
        }
        currentPosition = position;
        // A fresh page replaces the old one, so it always shows the current list entry for that
        // position.
        FragmentFeedContent page = new FragmentFeedContent();
        page.setCurrentItem(position, posts.get(position));
        // The state-loss variant lets this run from the network callback even after the activity
        // has saved its state.
        getChildFragmentManager().beginTransaction().replace(R.id.feed_page_container, page).commitAllowingStateLoss();
    }

    private void getPosts() {
        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            return;
        }
        showHeaderProgressBar();
        // Requests the single post that postId names.
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://www.fashionapp.example/api/v2/posts/" + postId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideHeaderProgressBar();
                try {
                    // The post sits under the "post" key of the body; a body that fails to parse
                    // is only printed, and the list and page stay as they were.
                    Post post = new Gson().fromJson(new JSONObject(response).getJSONObject("post").toString(), Post.class);
                    // Clearing first leaves exactly this post in the list, so it is shown at index
                    // 0.
                    posts.clear();
                    posts.add(post);
                    showPage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideHeaderProgressBar();
                // The progress bar is hidden before the error goes to Utility.checkErrorResponse.
                Utility.checkErrorResponse(error, activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the headers Utility.getHeaders builds.
                return Utility.getHeaders();
            }
        };
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    @Override
    public void onRefresh() {
    }
}
