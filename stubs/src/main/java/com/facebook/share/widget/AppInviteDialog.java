// Stand-in for the Facebook SDK's AppInviteDialog: the signed-in person (standin.facebook.id) sends the invite, kept in FacebookSdk.SENT; with nobody signed in the dialog is cancelled.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    /** Invite results go to the callback registered last, as the SDK's shared request code does. */
    private static FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    /** The web dialog can always be shown. */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        AppInviteDialog.callback = callback;
    }

    public static void show(Activity activity, final AppInviteContent content) {
        final FacebookCallback<Result> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (System.getProperty("standin.facebook.id") == null) {
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                Bundle sent = new Bundle();
                sent.putString("graph_path", "app_invite");
                sent.putString("applink_url", content.getApplinkUrl());
                sent.putString("preview_image_url", content.getPreviewImageUrl());
                FacebookSdk.SENT.add(sent);
                if (target != null) {
                    Bundle data = new Bundle();
                    data.putBoolean("didComplete", true);
                    target.onSuccess(new Result(data));
                }
            }
        });
    }

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
