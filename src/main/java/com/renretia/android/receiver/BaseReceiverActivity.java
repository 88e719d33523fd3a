/*
 * Base activity that, while resumed, handles permission-protected broadcasts about pushes, chat
 * sessions and toast requests, turning them into count updates, local rebroadcasts and dialogs.
 * Subclasses supply the three count callbacks, which the push receiver calls. All receivers are
 * registered in onResume and unregistered in onPause, so nothing is handled while the activity is
 * paused. The chat receiver takes the same actions as StylProChatReceiver at priority 2 and calls
 * abortBroadcast after each one; its dialogs either open ChatActivity or stop
 * SocketConnectionService.
 */
package com.renretia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.renretia.android.activity.ChatActivity;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.Utility;

public abstract class BaseReceiverActivity extends AppCompatActivity {
    public static final String PUSH_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Action given to a "Message" push before it is rebroadcast locally.
     */
    public static final String ACTION_CONVERSATION_MESSAGE_UPDATED = "com.renretia.action.conversation.message.updated";
    public static final String ACTION_SHOW_TOAST_FROM_SERVICE = "com.renretia.action.show.message.toast";

    private static final String TAG = BaseReceiverActivity.class.getSimpleName();
    /**
     * Holds the timeout dialog so that timeoutRunnable can dismiss it once the two-minute wait
     * runs out.
     */
    private DialogPrompt dialogPrompt;
    private Handler dialogHandler = new Handler();


    /**
     * Dispatches on the "type" extra: checks run in order and the first match wins. "SaleAlert"
     * also needs product_count, "StylChat" needs nothing more, and all later types require a
     * "message" extra; Comment, Like, Follow and VersionUpdate match but do nothing.
     */
    BroadcastReceiver pushScenarioCustomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i(TAG, "onReceive" + intent);
            final Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("type") && bundle.get("type") != null && bundle.get("type").equals("SaleAlert") && bundle.containsKey("product_count")) {
                // Going through toString accepts either a String or a numeric extra, e.g. "5"
                // becomes 5; a non-numeric value throws NumberFormatException.
                int count = Integer.valueOf(bundle.get("product_count").toString());
                Log.i(TAG, "push type=SaleAlert");
                Log.i(TAG, "push count=" + count);
                updateSaleCount(count);
                // Renames the same intent and resends it within the process, so local listeners
                // receive the full push payload.
                intent.setAction("com.renretia.action.sale.alert");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (bundle != null && bundle.containsKey("type") && bundle.get("type") != null && bundle.get("type").equals("StylChat")) {
                // Starts the socket service at once and shows the chat prompt 1500 ms later,
                // posted on a Handler created with this activity.
                startService(new Intent(BaseReceiverActivity.this, SocketConnectionService.class));
                dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showWantToChatDialog(bundle);
                    }
                }, 1500);
            } else if (bundle != null && bundle.containsKey("message") && bundle.containsKey("type") && bundle.getString("type").equals("Message")) {
                intent.setAction(ACTION_CONVERSATION_MESSAGE_UPDATED);
                // The subclass updates its count before local listeners receive
                // ACTION_CONVERSATION_MESSAGE_UPDATED.
                updateMessageCount();
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (bundle != null && bundle.containsKey("message") && bundle.containsKey("type") && bundle.getString("type").equals("AddInCircle")) {
                // Only the "Requested" sub type changes the inner-circle count; other sub types
                // are ignored.
                if (bundle.containsKey("sub_type") && bundle.getString("sub_type").equals("Requested")) {
                    updateInnerCircleCount();
                }
            } else if (bundle != null && bundle.containsKey("message") && bundle.containsKey("type") && bundle.getString("type").equals("Comment")) {

                //NOT NEEDED
            } else if (bundle != null && bundle.containsKey("message") && bundle.containsKey("type") && bundle.getString("type").equals("Like")) {

                //NOT NEEDED
            } else if (bundle != null && bundle.containsKey("message") && bundle.containsKey("type") && bundle.getString("type").equals("Follow")) {

                //NOT NEEDED
            } else if (bundle != null && bundle.containsKey("message") && bundle.containsKey("type") && bundle.getString("type").equals(("VersionUpdate"))) {
                //NOT NEEDED
            }
        }
    };

    /**
     * Schedules timeoutRunnable; onDestroy and both buttons of the timeout dialog cancel it
     * through this same handler.
     */
    private Handler deleyHandler = new Handler();

    /**
     * Runs only if the timeout dialog gets no answer within 120 s: it dismisses the dialog, marks
     * the chat ended and opens ChatActivity.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "timeoutRunnable ");
            dialogPrompt.dismissDialog();
            StylSharedPrefs.setEndChatStatus(true);
            Intent intent = new Intent(BaseReceiverActivity.this, ChatActivity.class);
            startActivity(intent);
        }
    };

    private Handler delayHandler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        // Every registration requires senders to hold AppConstants.PERMISSION_APP_BROADCAST;
        // priority 2 places these receivers among others for ordered broadcasts.
        IntentFilter filter = new IntentFilter("actiontoupdatecount");
        filter.setPriority(2);
        registerReceiver(pushScenarioCustomReceiver, filter, AppConstants.PERMISSION_APP_BROADCAST, null);
        // One receiver object is registered under three filters, and its onReceive tells the three
        // apart by action.
        IntentFilter filter1 = new IntentFilter(StylProChatReceiver.ACTION_STYL_PRO_CHAT_INCOMING_CHAT);
        filter1.setPriority(2);
        registerReceiver(stylProChatReceiver, filter1, AppConstants.PERMISSION_APP_BROADCAST, null);
        IntentFilter filter3 = new IntentFilter(StylProChatReceiver.ACTION_STYL_PRO_END_CHAT);
        filter3.setPriority(2);
        registerReceiver(stylProChatReceiver, filter3, AppConstants.PERMISSION_APP_BROADCAST, null);
        IntentFilter filter2 = new IntentFilter(StylProChatReceiver.ACTION_STYL_PRO_CHAT_SESSION_TIMEOUT);
        filter2.setPriority(2);
        registerReceiver(stylProChatReceiver, filter2, AppConstants.PERMISSION_APP_BROADCAST, null);
        registerReceiver(showToastReceiver, new IntentFilter(ACTION_SHOW_TOAST_FROM_SERVICE), AppConstants.PERMISSION_APP_BROADCAST, null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each call removes every filter of that receiver. These calls must stay paired with
        // onResume, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(pushScenarioCustomReceiver);
        unregisterReceiver(stylProChatReceiver);
        unregisterReceiver(showToastReceiver);

    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout so it cannot open ChatActivity after this activity is
        // destroyed.
        deleyHandler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }


    /**
     * Prompts with the push's "message" text. onOkButtonClick saves the stylist data from the
     * bundle, clears the pending channel request, marks the chat not ended and the session open,
     * then opens ChatActivity. onCancelButtonClick stops the socket service that the push receiver
     * started.
     */
    private void showWantToChatDialog(final Bundle bundle) {

        // This local dialog is separate from the dialogPrompt field, so timeoutRunnable never
        // dismisses it.
        DialogPrompt dialogPrompt = new DialogPrompt(null, bundle.get("message").toString(),
                BaseReceiverActivity.this, false, "CANCEL", "START CHAT");
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {

                Utility.parseAndSaveStylistData(bundle);
                StylSharedPrefs.setStatusForAddToChannelRequest(false);
                StylSharedPrefs.setEndChatStatus(false);
                StylSharedPrefs.setIsSessionOpen(true);

                Intent intent = new Intent(BaseReceiverActivity.this, ChatActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancelButtonClick() {
                if (SocketConnectionService.getsInstance() != null) {
                    SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                }
            }
        });
        dialogPrompt.showDialog();
    }

    private BroadcastReceiver stylProChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i(TAG, "onReceive stylProChatReceiver " + intent);
            Bundle extras = intent.getExtras();
            // Extras are logged inside try because getExtras may return null; a failure only
            // prints a stack trace.
            try {
                for (String key : intent.getExtras().keySet()) {
                    Log.d(TAG, key + "=" + extras.get(key));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StylProChatReceiver.ACTION_STYL_PRO_CHAT_INCOMING_CHAT.equals(intent.getAction())) {
                StylSharedPrefs.setMsgCount(StylSharedPrefs.getMsgCount() + 1);
                // Unlike StylProChatReceiver, this notifies through Utility.sendNotification with
                // the "StylChat" label instead of the launcher variant.
                Utility.sendNotification(context, extras, "StylChat");
                Intent intent1 = new Intent();
                intent1.setAction(StylProChatReceiver.ACTION_CHAT_MSG_COUNT_UPDATED);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

            } else if (intent != null && StylProChatReceiver.ACTION_STYL_PRO_END_CHAT.equals(intent.getAction())) {
                showEndChatDialog(context, extras);
            } else if (intent != null && StylProChatReceiver.ACTION_STYL_PRO_CHAT_SESSION_TIMEOUT.equals(intent.getAction())) {
                showTimeOutDialog(context, intent);
            }
            // For an ordered broadcast, this stops delivery to lower-priority receivers, so the
            // activity's handling takes their place.
            this.abortBroadcast();
        }
    };

    /**
     * Starts a 120000 ms countdown before showing the dialog, and either button cancels it.
     * onOkButtonClick reopens ChatActivity as it is, while onCancelButtonClick sends handler
     * message 0 after 200 ms, which marks the chat ended and then opens ChatActivity.
     */
    private DialogPrompt showTimeOutDialog(final Context mContext, Intent intent) {
        deleyHandler.postDelayed(timeoutRunnable, 120000);
        dialogPrompt = new DialogPrompt(null, "Time Up for this chat session!!", mContext, false, "END CHAT", "CONTINUE");
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                deleyHandler.removeCallbacks(timeoutRunnable);
                Intent intent = new Intent(mContext, ChatActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancelButtonClick() {
                deleyHandler.removeCallbacks(timeoutRunnable);
                handler.sendEmptyMessageDelayed(0, 200);

            }
        });
        dialogPrompt.showDialog();
        return dialogPrompt;
    }

    /**
     * Ignores the message contents: any message marks the chat ended and opens ChatActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            StylSharedPrefs.setEndChatStatus(true);
            Intent intent = new Intent(BaseReceiverActivity.this, ChatActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Either button stops the socket service if an instance exists. onOkButtonClick first sends
     * the global "com.renretia.end.chat" broadcast and resets user preferences, but does both only
     * when that instance is non-null.
     */
    private void showEndChatDialog(Context context, Bundle extras) {
        Log.d(TAG, "showEndChatDialog End Chat broadcast is sent");
        DialogPrompt dialogPrompt = new DialogPrompt(null, extras.getString("message"), context, false,
                "CANCEL", "OK");
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                if (SocketConnectionService.getsInstance() != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.renretia.end.chat");
                    sendBroadcast(intent);
                    Utility.resetUserPreference();

                    if (SocketConnectionService.getsInstance() != null) {
                        SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                    }
                }
            }

            @Override
            public void onCancelButtonClick() {
                if (SocketConnectionService.getsInstance() != null) {
                    SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                }
            }
        });

        dialogPrompt.showDialog();
    }

    /**
     * Called from pushScenarioCustomReceiver: updateMessageCount for "Message" pushes,
     * updateInnerCircleCount for "AddInCircle" requests, and updateSaleCount with the parsed
     * product_count.
     */
    public abstract void updateMessageCount();

    public abstract void updateInnerCircleCount();

    public abstract void updateSaleCount(int count);

    /**
     * Shows the "message" extra as a toast; any exception, such as from a null action, is caught
     * and printed.
     */
    private BroadcastReceiver showToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ACTION_SHOW_TOAST_FROM_SERVICE) && intent.hasExtra("message")) {
                    Utility.showToast(context, intent.getStringExtra("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
