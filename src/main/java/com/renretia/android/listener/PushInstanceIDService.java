/*
 * Firebase instance ID service whose token refresh only logs the current token at error level.
 * String concatenation prints "null" when no token is available.
 */
package com.renretia.android.listener;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.e("refresh_token = ", "" + FirebaseInstanceId.getInstance().getToken());
    }
}
