/*
 * Callback through which one Post is handed to its implementer.
 */
package com.renretia.android.listener;

import com.renretia.android.pojo.MyFeed.Post;

public interface GetPostDetails {
    void onPostDetailReceived(Post post);
}
