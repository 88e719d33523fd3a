/*
 * Handles three chat broadcast actions outside any activity. Incoming chat increments the stored
 * message count, posts a notification and tells local listeners the count changed. End chat resets
 * user preferences, stops the socket service if running and posts a notification. Session timeout
 * opens ChatActivity over HomeActivity and, 200 ms later, sends a local timeout broadcast.
 * BaseReceiverActivity registers for the same action constants, so a resumed activity receives
 * these actions too.
 */
package com.renretia.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.renretia.android.activity.ChatActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

public class StylProChatReceiver extends WakefulBroadcastReceiver {
    public static final String ACTION_STYL_PRO_CHAT_SESSION_TIMEOUT = "com.renretia.android.stylpro.chat.session.timeout";
    private static final String TAG = StylProChatReceiver.class.getSimpleName();
    public static final String ACTION_STYL_PRO_END_CHAT = "com.renretia.android.stylpro.end.chat";
    public static final String ACTION_STYL_PRO_CHAT_INCOMING_CHAT = "com.renretia.android.stylpro.chat.incoming.chat";
    public static final String ACTION_CHAT_MSG_COUNT_UPDATED = "com.renretia.android.stylpro.chat.msg.count.updated";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "onReceive stylProChatReceiver " + intent);
        Bundle extras = intent.getExtras();
        try {
            // Wrapped in try because extras may be null; the exception is printed and the action
            // checks still run.
            for (String key : extras.keySet()) {
                Log.d(TAG, key + "=" + extras.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ACTION_STYL_PRO_CHAT_INCOMING_CHAT.equals(intent.getAction())) {
            // Reads the count and writes it back incremented in two calls, e.g. 3 becomes 4;
            // ACTION_CHAT_MSG_COUNT_UPDATED then lets in-app listeners reload it.
            StylSharedPrefs.setMsgCount(StylSharedPrefs.getMsgCount() + 1);
            Utility.sendNotificationWithLauncher(context, extras);
            Intent intent1 = new Intent();
            intent1.setAction(ACTION_CHAT_MSG_COUNT_UPDATED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

        } else if (intent != null && ACTION_STYL_PRO_END_CHAT.equals(intent.getAction())) {
            Log.i(TAG, "onReceive stylProChatReceiver ACTION_STYL_PRO_END_CHAT");
            Utility.resetUserPreference();
            if (SocketConnectionService.getsInstance() != null) {
                SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
            }
            Utility.sendNotificationWithLauncher(context, extras);
        } else if (ACTION_STYL_PRO_CHAT_SESSION_TIMEOUT.equals(intent.getAction())) {
            launchChatWithTimeOutDialog(context);
            // Sends the timeout broadcast delay ms (200) after the activities are started; only
            // receivers registered with LocalBroadcastManager in this process get it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.renretia.pro.chat.timeout");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

                }
            }, delay);

        }

    }

    private void launchChatWithTimeOutDialog(Context mContext) {
        Intent newIntent = new Intent();
        newIntent.setClass(mContext, ChatActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent homeActivityIntent = new Intent();
        homeActivityIntent.setClass(mContext, HomeActivity.class);
        homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // startActivities builds a back stack from the array, leaving ChatActivity on top with
        // HomeActivity beneath it. FLAG_ACTIVITY_NEW_TASK is required because this context is not
        // an activity.
        mContext.startActivities(new Intent[]{homeActivityIntent, newIntent});


    }

    private static final long delay = 200;
    private Handler handler = new Handler();
}
