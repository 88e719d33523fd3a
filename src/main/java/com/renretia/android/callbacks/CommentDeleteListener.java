package com.renretia.android.callbacks;

/**
 * Told when a comment was deleted, with the post's new comment count.
 */
public interface CommentDeleteListener {
    void onSucessfulDelete(int commentCount);
}
