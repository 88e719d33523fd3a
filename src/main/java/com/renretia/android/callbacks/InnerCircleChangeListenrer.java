package com.renretia.android.callbacks;

import com.renretia.android.pojo.settings.User;

/**
 * Told when an inner-circle request went through: true for an add.
 */
public interface InnerCircleChangeListenrer {
    void onCircleChange(boolean isAdded, User user);
}
