/*
 * Shows a waiting screen with a 90-step countdown ring before a chat with a stylist begins. On
 * creation it shows a connecting dialog; when the dialog appears, it stops the socket service if
 * already connected and starts it again two seconds later for non-StylPro users. Local broadcasts
 * then drive the flow: the start action closes the dialog and starts a one-second timer, the
 * unavailable action shows an Ok prompt that leaves the screen, and the users-in-channel action
 * cancels the timer and opens ChatActivity. When the count reaches zero, the screen either asks
 * the socket service to delete the selected channel or pops the back stack and stops the service.
 * Receivers are registered in onResume and removed in onPause, and isForeground follows the same
 * span.
 */
package com.renretia.android.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.ChatActivity;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.customview.DonutProgress;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class StylProTimerFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = StylProTimerFragment.class.getSimpleName();

    private String stylistName;
    private int stylistId;
    private ImageLoader imageLoader;
    private TextView timerText, screenTxt;
    private Timer timer;
    private DonutProgress timerProgress;
    private Button btnStartChat;
    /**
     * Countdown length in one-second ticks. It is both the ring's maximum and its starting
     * progress.
     */
    private static final int MAX_PROGRESS = 90;
    /**
     * True between onResume and onPause. At zero it decides whether the channel delete request may
     * be sent.
     */
    private boolean isForeground = true;
    private String gender = null;
    /**
     * Posts the delayed service restart from the connecting dialog's show listener.
     */
    private Handler retryHandShakeHandler = new Handler();
    private Dialog subscriptionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timer = new Timer();
        imageLoader = ImageLoader.getInstance();
        if (StylApplication.getInstance().getStylProUser() != null) {
            Log.d(TAG, "gender - " + StylApplication.getInstance().getStylProUser().getGender());
            // Any gender other than "Female", compared without case, gets " He". The field stays
            // null when there is no StylPro user.
            if (StylApplication.getInstance().getStylProUser().getGender()
                    .equalsIgnoreCase("Female")) {
                gender = " She";
            } else {
                gender = " He";
            }
        }
        // connectionDialog uses imageLoader, so this call must come after the getInstance call
        // above.
        connectionDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stylpro_timer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initializeView must run first, because setScreenText and setProgressData use the views
        // it looks up.
        initializeView(getView());
        setScreenText();
        timerProgress.setMax(MAX_PROGRESS);
        setProgressData();
    }

    /**
     * Initialize view where timer operation is going on .
     */

    private void initializeView(View rootView) {
        timerProgress = (DonutProgress) rootView.findViewById(R.id.donut_progress);
        timerText = (TextView) rootView.findViewById(R.id.timerTxt);
        btnStartChat = (Button) rootView.findViewById(R.id.btnStartChat);
        screenTxt = (TextView) rootView.findViewById(R.id.stylistInfoTxt);
        btnStartChat.setOnClickListener(this);
        btnStartChat.setVisibility(View.GONE);
        // The header's left button also goes through the end-chat prompt, in the same way as
        // hardware back.
        imgBttnLeft.setOnClickListener(this);
        imgBttnLeft.setImageResource(R.drawable.ic_back);
    }

    /**
     * Set progress in timer .
     */
    private void setProgressData() {
        // Starts the ring full, so the text shows 90 until ticks begin.
        timerProgress.setMax(MAX_PROGRESS);
        timerProgress.setProgress(MAX_PROGRESS);
        timerText.setText("" + timerProgress.getProgress());
    }

    /**
     * Set text on screen as per requirement .
     */
    private void setScreenText() {
        // The arguments must hold the stylist id and name under these keys; the name fills the
        // screen text's format string.
        stylistId = getArguments().getInt("intent_key_user_id");
        stylistName = getArguments().getString("intent_key_user_name");

        txtHeader.setText(getString(R.string.begin_chat));
        if(StylSharedPrefs.isStylPro()) {
            screenTxt.setText(String.format(
                    getString(R.string.stylpro_timer_screen_txt), stylistName));
        }
        else {
            screenTxt.setText(String.format(
                    getString(R.string.stylpro_user_timer_screen_txt), stylistName));
        }
    }

    /**
     * Handle timer operation of 90 seconds.
     */
    private void setTimer() {
        timerProgress.setRotation(270);
        // The first tick comes after one second and then every second. Each tick runs on the
        // timer's thread, so its work is posted to the UI thread, and a tick is skipped when there
        // is no activity.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // At zero, a foreground screen that is online with a socket service only
                            // asks the server to delete the channel. Any other screen clears the back
                            // stack and stops the socket service itself.
                            if (timerProgress.getProgress() == 0) {
                                // Cancelling first stops later ticks from running the zero branch
                                // again.
                                timer.cancel();
                                if (isForeground) {
                                    if(Utility.isNetworkAvailable(activity) && SocketConnectionService.getsInstance() != null) {
                                        // The selected channel id is read from shared preferences
                                        // and sent as a string.
                                        String channelId = "" + StylSharedPrefs.getSelectedChannelID();
                                        SocketConnectionService.getsInstance().sendDestroyChannelRequest(
                                                "delete_channel",
                                                "channel_id", channelId);
                                    }
                                    else {
                                        moveToListOfListOfStylist();
                                        if (SocketConnectionService.getsInstance() != null) {
                                            SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                                        }
                                    }

                                } else {
                                    moveToListOfListOfStylist();
                                    if (SocketConnectionService.getsInstance() != null) {
                                        SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                                    }
                                }
                            } else {
                                // Example: from 90, ninety ticks bring the ring to 0 at about 90
                                // seconds, and the 91st tick takes the zero branch.
                                timerProgress.setProgress(timerProgress.getProgress() - 1);
                                timerText.setText("" + timerProgress.getProgress());
                            }
                        } catch (Exception e) {
                            // An exception in a tick is printed, and the timer keeps its schedule.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Chooses the action by view identity: the start-chat button or the header back button.
        if (v == btnStartChat) {
            launchFragment();
        } else if (v == imgBttnLeft) {
            prompToGoBack();
        }
    }

    /**
     * Called when pressed hardware back or soft back button.
     */

    private void prompToGoBack() {

        // With no attached activity no prompt can be shown, so the back action is ignored.
        if (activity == null) return;

        DialogPrompt dialogPrompt = new DialogPrompt(null,
                "Would you like to end the chat?", activity, false, "CANCEL", "END CHAT");

        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {

            @Override
            public void onOkButtonClick() {
                // Ending the chat pops the back stack first and then stops the socket service if
                // it is running.
                moveToListOfListOfStylist();
                if (SocketConnectionService.getsInstance() != null) {
                    SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                }
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        dialogPrompt.showDialog();
    }

    
    /**
     * Launch ChatActivity interface.
     */

    private void launchFragment() {
        // Cancels the countdown so that no zero-branch cleanup runs after ChatActivity starts.
        timer.cancel();
        Intent intent = new Intent(activity, ChatActivity.class);
        startActivity(intent);
    }

    /**
     * Move to the list of stylist card fragment.
     */
    private void moveToListOfListOfStylist() {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // popBackStack only queues a pop, so the entry count does not change during the loop.
            // One pop is queued per entry present at the start; for example, 3 entries give 3
            // pops.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {

    }

    public void onBackPressed() {
        prompToGoBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so ticks do not outlive the fragment.
        timer.cancel();
    }

    private void connectionDialog() {
        // Builds a translucent dialog with no title and a transparent window background, which the
        // user can cancel.
        subscriptionDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        subscriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subscriptionDialog.setCancelable(true);
        subscriptionDialog.setContentView(R.layout.dialog_connecting_chat);

        TextView nameTxt = (TextView) subscriptionDialog.findViewById(R.id.nameTxt);
        ImageView userPic = (ImageView) subscriptionDialog.findViewById(R.id.img_user_pic);

        // The name and picture are filled only when a StylPro user exists; otherwise the layout's
        // own content stays.
        if (StylApplication.getInstance().getStylProUser() != null) {
            nameTxt.setText(StylApplication.getInstance().getStylProUser().getName());

            imageLoader.displayImage(StylApplication.getInstance().getStylProUser().getProfileImage(), userPic,
                    ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_avtar2));
        }

        subscriptionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.d(TAG, "setOnShowListener StylSharedPrefs.isSocketConnected() status:  " + StylSharedPrefs.isSocketConnected());
                // Acts only when the socket-connected preference is set and the service exists.
                // The restart after 2000 ms also requires a non-StylPro user and an attached
                // activity.
                if(StylSharedPrefs.isSocketConnected() && SocketConnectionService.getsInstance() != null){
                    SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                    retryHandShakeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "Retrying for handshake .....");
                            if(!StylSharedPrefs.isStylPro()) {
                               if(activity != null) {
                                  activity.startService(new Intent(activity, SocketConnectionService.class));
                               }
                            }
                        }
                    }, 2000l);
                }
            }
        });
        subscriptionDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // A countdown that already reached "0" stops the timer and leaves the screen on return.
        if(timerText.getText().toString().equals("0")) {
            timer.cancel();
            moveToListOfListOfStylist();
        }
        // One receiver handles all three local actions. It is registered here and unregistered in
        // onPause, so these broadcasts are handled only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(startTimerReceiver,
                new IntentFilter("com.sytl.start.timer"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(startTimerReceiver,
                new IntentFilter("com.sytl.stop.timer.stylist.not.available"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(startTimerReceiver,
                new IntentFilter("com.sytl.users.in.channel.for.chat"));
        // Registered on the activity for connectivity changes, and unregistered in onPause to
        // match.
        activity.registerReceiver(networkConnectReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private BroadcastReceiver networkConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "networkConnectReceiver " + StylSharedPrefs.getSocketDisconnectStatusFailDueToNetwork());
            // When the network returns after a disconnect flagged as network-caused, the flag is
            // cleared. The socket reconnects only if the service exists and the socket-connected
            // preference is set. With no network, a toast is shown.
            if (Utility.isNetworkAvailable(activity)) {
                if (StylSharedPrefs.getSocketDisconnectStatusFailDueToNetwork()) {
                    StylSharedPrefs.setSocketDisconnectStatusFailDueToNetwork(false);
                    if(SocketConnectionService.getsInstance() != null && StylSharedPrefs.isSocketConnected()) {
                        SocketConnectionService.getsInstance().connectWebSocket();
                    }
                }
            } else {
                Utility.showNetworkErrorToast(activity);
            }
        }
    };



    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(startTimerReceiver);
        activity.unregisterReceiver(networkConnectReceiver);
    }

    /**
     * Receives the local timer and chat channel broadcasts.
     */
    BroadcastReceiver startTimerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            // Start action: the connecting dialog closes and the countdown begins.
            if ("com.sytl.start.timer".equals(intent.getAction())) {
                if(subscriptionDialog != null) {
                    subscriptionDialog.cancel();
                }
                setTimer();
            }
            else if("com.sytl.stop.timer.stylist.not.available".equals(intent.getAction())) {
                // Unavailable action: the broadcast's "message" extra is shown with a single Ok
                // button.
                DialogPrompt dialogPrompt = new DialogPrompt(null, intent.getStringExtra("message"), activity, false, "Ok");
                dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {

                    @Override
                    public void onOkButtonClick() {
                        Log.d(TAG, "onOkButtonClick ");
                        // Ok closes the connecting dialog, pops the back stack and stops the
                        // socket service.
                        if(subscriptionDialog != null) {
                            subscriptionDialog.cancel();
                        }
                        moveToListOfListOfStylist();
                        if (SocketConnectionService.getsInstance() != null) {
                            SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
                        }
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
                dialogPrompt.showDialog();
            }
            else if("com.sytl.users.in.channel.for.chat".equals(intent.getAction())) {
                // Users-in-channel action: the countdown stops, the session is marked open and not
                // ended, and ChatActivity starts, while the back stack is popped 100 ms later
                // through handler.
                timer.cancel();
                handler.sendEmptyMessageDelayed(0, 100);
                StylSharedPrefs.setIsSessionOpen(true);
                StylSharedPrefs.setEndChatStatus(false);
                startActivity(new Intent(activity, ChatActivity.class));
            }

        }
    };


    /**
     * Any message pops the back stack. The only sender is the delayed call made when the chat
     * opens.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "broad is sent");
            super.handleMessage(msg);
            moveToListOfListOfStylist();
        };
    };

}
