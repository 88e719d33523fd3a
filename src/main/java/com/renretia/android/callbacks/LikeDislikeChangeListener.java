package com.renretia.android.callbacks;

import com.android.volley.VolleyError;
import com.renretia.android.pojo.MyFeed.Post;

/**
 * Receives the post as updated by a vote, or the error, and the position to show next.
 */
public interface LikeDislikeChangeListener {
    void onLikeDisLikeChange(Post post, int position);

    void onError(VolleyError error);

    void updatePosition(int position);
}
