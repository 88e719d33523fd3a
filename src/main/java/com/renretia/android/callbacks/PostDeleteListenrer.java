package com.renretia.android.callbacks;

/**
 * Told when a post was deleted.
 */
public interface PostDeleteListenrer {
    void onPostDelete();
}
