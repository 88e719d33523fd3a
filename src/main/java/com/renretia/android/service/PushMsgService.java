/*
 * Receives Firebase Cloud Messaging data messages, copies their key/value pairs into a Bundle and
 * routes each one by its type value. For each known type it does one of two things: it broadcasts
 * the Bundle to a matching screen that is on display, judged from StylApplication.mActivity,
 * GlobalSingleton's baseFragment or the fragment in R.id.content_fragment, or it asks Utility to
 * post a system notification. Chat pushes also start SocketConnectionService and save stylist
 * data, and version pushes store Play Store details in StylSharedPrefs. Other types get a generic
 * notification plus a CleverTap notification. Each routed data message ends with a count-update
 * broadcast.
 */
package com.renretia.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renretia.android.R;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.app.StylApplication;
import com.renretia.android.clevertap.CleverTapFactory;
import com.renretia.android.fragment.CommentFragment;
import com.renretia.android.fragment.DemographicFragment;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

public class PushMsgService extends FirebaseMessagingService {
    private static final String TAG = PushMsgService.class.getSimpleName();
    /**
     * Built while the service is constructed, so this Handler is bound to the main looper, and the
     * delayed chat notification runs there rather than on the Firebase callback thread.
     */
    private Handler daleyBindServiceHandler = new Handler();


    @Override
    public void onCreate() {
        super.onCreate();
        // Done on every service creation so the ServiceLocator's shared instances exist before the
        // first message is handled.
        ServiceLocator.ensureInitialized(this);
    }


    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Any exception thrown while parsing or routing is caught by the outer catch and printed,
        // so a bad payload drops only that message.
        try {
            final Intent intent = new Intent();
            // Only data payloads are processed; a message with an empty data map produces no
            // notification and no broadcast.
            if (remoteMessage.getData().size() > 0) {
                final Bundle bundle = new Bundle();
                // Every data entry rides along (sender_id, channel_id, product_count, app_version,
                // url...); the keys below are then set in their own form.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                String pushType = remoteMessage.getData().get("type");
                String userId = remoteMessage.getData().get("user_id");
                String userName = remoteMessage.getData().get("user_name");
                String message = remoteMessage.getData().get("message");

                try {
                    // post_id replaces the copied string with an int, so receivers must read it
                    // with getInt. For example "42" becomes 42. A value such as "abc" throws
                    // NumberFormatException, which the inner catch absorbs, so the string stays in
                    // the Bundle and routing continues.
                    if (remoteMessage.getData().get("post_id") != null && !remoteMessage.getData().get("post_id").isEmpty()) {
                        String post_id = remoteMessage.getData().get("post_id");
                        bundle.putInt("post_id", Integer.parseInt(post_id));
                        Log.e("Postid",post_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (remoteMessage.getData().get("sub_type") != null && !remoteMessage.getData().get("sub_type").isEmpty()) {
                    String subType = remoteMessage.getData().get("sub_type");
                    bundle.putString("sub_type", subType);
                }

                // These four keys are put even when the payload lacks them, with a null value. As
                // a result, the Bundle is non-empty and containsKey("message") and
                // containsKey("type") hold for every data message. Which branch runs therefore
                // depends only on the type value, compared case-sensitively.
                bundle.putString("type", pushType);
                bundle.putString("user_id", userId);
                bundle.putString("user_name", userName);
                bundle.putString("message", message);

                // The Intent takes its own copy of the Bundle's entries at this point, and its
                // extras feed the StylChat branch.
                intent.putExtras(bundle);

                if (!bundle.isEmpty()) {

                    if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            "SaleAlert".equals(bundle.getString("type"))) {
                        // SaleAlert always becomes a system notification, whatever screen is
                        // showing.
                        Utility.sendNotification(PushMsgService.this, bundle, "SaleAlert");
                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            "StylChat".equals(bundle.getString("type"))) {
                        // Push Type:StylChat

                        startService(new Intent(this, SocketConnectionService.class));

                        // Alongside the SocketConnectionService start request, the stylist data is
                        // saved from a copy of the extras, and both chat flags are reset to false
                        // before the user is notified.
                        final Bundle extras = intent.getExtras();
                        Utility.parseAndSaveStylistData(extras);
                        StylSharedPrefs.setEndChatStatus(false);
                        StylSharedPrefs.setStatusForAddToChannelRequest(false);

                        // The chat notification is posted 1500 ms later on the main looper, using
                        // the extras copy captured above.
                        daleyBindServiceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utility.sendNotificationWithLauncher(PushMsgService.this, extras);
                            }
                        }, 1500);


                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            "Message".equals(bundle.getString("type"))) {
                        // Push Type:Message

                        if (StylApplication.mActivity instanceof ConversationActivity) {
                            // When the conversation screen is the current activity, the message
                            // goes to it as an in-app broadcast; setPackage limits delivery to
                            // receivers in this app.
                            Intent intentForChantbox = new Intent("actionformessage");
                            intentForChantbox.setPackage(getPackageName());
                            intentForChantbox.putExtras(bundle);
                            sendBroadcast(intentForChantbox);
                        } else {
                            Utility.sendNotification(PushMsgService.this, bundle, "Message");
                        }

                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            "Comment".equals(bundle.getString("type"))) {
                        // Push Type:Comment
                        if (StylApplication.mActivity != null) {
                            // The broadcast is used only when an activity exists and the global
                            // base fragment is a CommentFragment. In every other case, including
                            // no activity, a notification is shown instead.
                            if (GlobalSingleton.getInstance().baseFragment instanceof CommentFragment) {
                                Intent intentForChantbox = new Intent("actionforcomment");
                                intentForChantbox.setPackage(getPackageName());
                                intentForChantbox.putExtras(bundle);
                                sendBroadcast(intentForChantbox);
                            } else {
                                Utility.sendNotification(PushMsgService.this, bundle, "Comment");
                            }
                        } else {
                            Utility.sendNotification(PushMsgService.this, bundle, "Comment");
                        }
                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            "Like".equals(bundle.getString("type"))) {
                        // Push Type:Like

                        if (StylApplication.mActivity instanceof CommentScreenActivity) {
                            // Like pushes are broadcast only when CommentScreenActivity is current
                            // and its content_fragment slot holds a DemographicFragment.
                            // FashionAdvice below uses the same test and the same action.
                            if (((CommentScreenActivity) StylApplication.mActivity)
                                    .getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof DemographicFragment) {
                                Intent intentForChantbox = new Intent("actionforlikeorfashioadvice");
                                intentForChantbox.setPackage(getPackageName());
                                intentForChantbox.putExtras(bundle);
                                sendBroadcast(intentForChantbox);
                            } else {
                                Utility.sendNotification(PushMsgService.this, bundle, "Like");
                            }

                        } else {
                            Utility.sendNotification(PushMsgService.this, bundle, "Like");
                        }
                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            "VersionUpdate".equals(bundle.getString("type"))) {
                        // Push Type:VersionUpdate
                        if (bundle.containsKey("app_version") && bundle.getString("app_version") != null) {
                            // The version, URL and message are stored only when app_version is
                            // present and non-null. url may still be null here.
                            StylSharedPrefs.setPlayStoreAppVersion(bundle.getString("app_version"));
                            StylSharedPrefs.setPlayStoreAppUrl(bundle.getString("url"));
                            StylSharedPrefs.setVersionUpdateMessage(bundle.getString("message"));
                        }
                        // while in background, check running version with playstore version and notify if an update is available

                        if (!StylApplication.getInstance().isAppIsForeGround) {
                            // A notification appears only while the app is in the background and
                            // checkForUpdate reports that the stored Play Store version differs in
                            // its favour from the running one. In the foreground this branch only
                            // stores the values.
                            if (Utility.checkForUpdate(Utility.getRunningAppVersionName(PushMsgService.this), StylSharedPrefs.getPlayStoreAppVersion())) {
                                Utility.sendNotification(PushMsgService.this, bundle, "VersionUpdate");
                            }
                        }
                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            ("Follow".equals(bundle.getString("type")))) {
                        // Push Type:Follow
                        if (StylApplication.mActivity != null) {
                            // Follow and AddInCircle share one action, so a profile screen must
                            // inspect the type extra to tell them apart.
                            if (GlobalSingleton.getInstance().baseFragment instanceof MyProfileFragment) {
                                Intent intentForChantbox = new Intent("actionforProfileupdate");
                                intentForChantbox.setPackage(getPackageName());
                                intentForChantbox.putExtras(bundle);
                                sendBroadcast(intentForChantbox);
                            } else {
                                Utility.sendNotification(PushMsgService.this, bundle, "Follow");
                            }

                        } else {
                            Utility.sendNotification(PushMsgService.this, bundle, "Follow");
                        }
                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            ("AddInCircle".equals(bundle.getString("type")))) {
                        // Push Type:AddInCircle

                        if (StylApplication.mActivity != null) {
                            if (GlobalSingleton.getInstance().baseFragment instanceof MyProfileFragment) {
                                Intent intentForChantbox = new Intent("actionforProfileupdate");
                                intentForChantbox.setPackage(getPackageName());
                                intentForChantbox.putExtras(bundle);
                                sendBroadcast(intentForChantbox);
                            } else {
                                Utility.sendNotification(PushMsgService.this, bundle, "AddInCircle");
                            }
                        } else {
                            Utility.sendNotification(PushMsgService.this, bundle, "AddInCircle");
                        }
                    } else if (bundle.containsKey("message") && bundle.containsKey("type") &&
                            "FashionAdvice".equals(bundle.getString("type"))) {
                        //Push Type:FashionAdvice
                        if (StylApplication.mActivity instanceof CommentScreenActivity) {
                            if (((CommentScreenActivity) StylApplication.mActivity)
                                    .getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof DemographicFragment) {
                                Intent intentForChantbox = new Intent("actionforlikeorfashioadvice");
                                intentForChantbox.setPackage(getPackageName());
                                intentForChantbox.putExtras(bundle);
                                sendBroadcast(intentForChantbox);
                            } else {
                                Utility.sendNotification(PushMsgService.this, bundle, "FashionAdvice");
                            }

                        } else {
                            Utility.sendNotification(PushMsgService.this, bundle, "FashionAdvice");
                        }
                    } else {
                        //default notifications

                        if (bundle.containsKey("type") && !TextUtils.isEmpty(bundle.getString("type")))
                            Utility.sendNotification(PushMsgService.this, bundle, bundle.getString("type"));

                        // CleverTap gets the Bundle for every unmatched type, even when a
                        // notification was already sent for a non-empty type above.
                        CleverTapFactory.getInstance().createNotification(this, bundle);

                        // The log line is written for every unmatched type, not just when message
                        // or type is missing.
                        Log.d(TAG, "KEY_MESSAGE or KEY_PUSH_TYPE field is missing!");
                    }

                    //updating count
                    Intent intentForChantbox = new Intent("actiontoupdatecount");
                    // Sent after any branch, including VersionUpdate and the default, so receivers
                    // of this action see every data message.
                    intentForChantbox.setPackage(getPackageName());
                    intentForChantbox.putExtras(bundle);
                    sendBroadcast(intentForChantbox);

                }
            }
        } catch (Exception e) {
            // Exceptions from any step end up here and are printed rather than rethrown.
            e.printStackTrace();
        }
    }
}
