package com.renretia.android.callbacks;

/**
 * Told when a follow, unfollow or follow-request answer went through.
 */
public interface FollowUnfollowListenrer {
    void onSuccess();
}
