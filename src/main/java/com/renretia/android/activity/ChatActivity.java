/*
 * Runs one live chat over SocketConnectionService and keeps its state in StylSharedPrefs: the
 * channel id and the session-open, end-chat and join-request flags. onCreate shows the channel's
 * messages in an ArchievedChatsFragment. Only while a session is open does it start and bind the
 * service. onServiceConnected makes this activity the socket listener, restarts the countdown and
 * starts the join poll. Text goes out through the service and enters the list when the service
 * reports it back, while a picture goes from picker to preview to multipart upload and then to a
 * socket notice.
 */
package com.renretia.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.SocketListner;
import com.renretia.android.fragment.ArchievedChatsFragment;
import com.renretia.android.fragment.BaseFragment;
import com.renretia.android.fragment.FeedbackFragment;
import com.renretia.android.fragment.FeedbackRateFragment;
import com.renretia.android.pojo.ConversationBean;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.MultiPartRequest;
import com.renretia.android.utils.UrlConstants;
import com.renretia.android.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nilzor.ottovolley.ServiceLocator;

/**
 * The live StylPro chat of the selected channel, bound to SocketConnectionService: text and
 * pictures both ways, ending the chat (then the feedback screen), and the time-up prompt. The
 * transcript is an ArchievedChatsFragment of the channel. Started with the end-chat status set,
 * it ends the open session.
 */
public class ChatActivity extends BaseActivity implements SocketListner, View.OnClickListener {

    /**
     * Request codes of the two-step picture flow: the picker's result starts the preview, and the
     * preview's result is uploaded.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_PREVIEW_IMAGE = 2;

    /**
     * After recreation it is found again by tag, so only one copy is ever added.
     */
    private ArchievedChatsFragment chatFragment;
    /**
     * Null until onServiceConnected and again after a disconnect; each use below checks it first.
     */
    private SocketConnectionService socketService;
    /**
     * Holds what bindService returned, so onDestroy unbinds only a binding that was actually made.
     */
    private boolean isBound;
    private EditText edtMessage;
    /**
     * Hidden while a feedback screen is stacked above the chat or the session is closed.
     */
    private View inputLayout;
    /**
     * Created with the activity on the main thread, so the runnables it posts run there; it
     * carries only the join poll, which onDestroy removes.
     */
    private final Handler handler = new Handler();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only because the service runs in this process and hands back its own
            // binder type.
            socketService = ((SocketConnectionService.SocketServiceBinder) binder).getService();
            // From here on the service calls onReceiveMessage, onMessageSent, onImageReceived and
            // onImageSend on this activity.
            socketService.setSocketListner(ChatActivity.this);
            // While bound this screen restarts the inactivity countdown itself.
            StylSharedPrefs.setServiceBindStatus(true);
            socketService.startCountDown();
            // The first join attempt; the runnable reschedules itself while the socket is still
            // connecting.
            handler.post(joinChannelRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; the listener and the bind status are left for
            // onDestroy.
            socketService = null;
        }
    };

    /**
     * A StylPro joins the customer's channel once the socket is connected.
     */
    private final Runnable joinChannelRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns when there is no service, when the user is a customer, or when this chat's
            // join request was already sent; the stored flag keeps it to one request across
            // recreations.
            if (socketService == null || !StylSharedPrefs.isStylPro() || StylSharedPrefs.getStatusForAddToChannelRequest()) {
                return;
            }
            if (StylSharedPrefs.isSocketConnected()) {
                socketService.sendMessage("add_to_channel", "channel_id", "" + StylSharedPrefs.getSelectedChannelID());
                // Set right after sending, so a later onCreate no longer treats the chat as an
                // unanswered request.
                StylSharedPrefs.setStatusForAddToChannelRequest(true);
            } else {
                // Polls once a second. If the socket connects 2.5 s after the first try, the tries
                // at 0, 1 and 2 s fail and the one at 3 s sends.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Registered only from onResume to onPause, so these local broadcasts are missed while the
     * screen is in the background.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The inactivity countdown has run out, so the user is asked whether to go on.
            if ("com.renretia.pro.chat.timeout".equals(intent.getAction())) {
                showTimeUpDialog();
            } else if ("com.renretia.pro.missed.current.chat".equals(intent.getAction())) {
                // The toast is optional; the screen closes either way.
                if (intent.hasExtra("message")) {
                    Utility.showToast(ChatActivity.this, intent.getStringExtra("message"));
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No channel: the chat has ended and its data is cleared.
        if (StylSharedPrefs.getSelectedChannelID() == -1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        inputLayout = findViewById(R.id.chat_input_layout);
        edtMessage = (EditText) findViewById(R.id.chat_edt_message);
        findViewById(R.id.chat_btn_send).setOnClickListener(this);
        findViewById(R.id.chat_btn_attach).setOnClickListener(this);
        findViewById(R.id.chat_txt_end_chat).setOnClickListener(this);
        ImageButton imgBttnLeft = (ImageButton) findViewById(R.id.imgbtnLeft);
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        imgBttnLeft.setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_header)).setText(getOtherUserName());

        // A StylPro opening a chat request that is not answered yet takes it.
        if (StylSharedPrefs.isStylPro() && !StylSharedPrefs.getStatusForAddToChannelRequest() && !StylSharedPrefs.getEndChatStatus()) {
            StylSharedPrefs.setIsSessionOpen(true);
        }

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by tag instead of being added a second time.
        chatFragment = (ArchievedChatsFragment) getSupportFragmentManager().findFragmentByTag(ArchievedChatsFragment.TAG);
        if (chatFragment == null) {
            chatFragment = new ArchievedChatsFragment();
            Bundle args = new Bundle();
            // false selects the live chat rather than the archive list, for the channel id set
            // next.
            args.putBoolean(ArchievedChatsFragment.KEY_IS_ARCHIVED_CHATS, false);
            args.putInt(ArchievedChatsFragment.KEY_CHAT_ID, StylSharedPrefs.getSelectedChannelID());
            chatFragment.setArguments(args);
            // Committed asynchronously; the fragment's view exists only once the transaction has
            // run.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, chatFragment, ArchievedChatsFragment.TAG).commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Leaving the feedback screen of an ended chat closes the chat too.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count == 0 && !StylSharedPrefs.isSessionOpen()) {
                    finish();
                    return;
                }
                // The message box belongs to the chat itself, so it shows only when nothing is
                // stacked above it.
                inputLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                // The screen that becomes visible again reloads its data.
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onRefresh();
                }
            }
        });

        // A closed session shows the transcript only, with no service and no input. startService
        // keeps the service running after this screen unbinds, and BIND_AUTO_CREATE creates it if
        // needed.
        if (StylSharedPrefs.isSessionOpen()) {
            startService(new Intent(this, SocketConnectionService.class));
            isBound = bindService(new Intent(this, SocketConnectionService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This makes later getIntent calls see the new extras.
        setIntent(intent);
        // A reused instance reloads its list instead of building a new fragment.
        chatFragment.updateChatHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.renretia.pro.chat.timeout");
        filter.addAction("com.renretia.pro.missed.current.chat");
        // Matched by the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);
        // Read again from StylSharedPrefs on each resume, as the header was in onCreate.
        chatFragment.addUserImageAndName(getOtherUserName(), getOtherUserImage());
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // With a feedback screen stacked, the back-stack listener decides the visibility
            // instead.
            inputLayout.setVisibility(StylSharedPrefs.isSessionOpen() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Time-up "END CHAT" starts this screen with the end-chat status set; the chat ends once the
     * fragment shown listens for the end-chat broadcast again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (StylSharedPrefs.isSessionOpen() && StylSharedPrefs.getEndChatStatus()) {
            endChat();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the join poll so it cannot send anything from a destroyed screen.
        handler.removeCallbacks(joinChannelRunnable);
        if (isBound) {
            // Cleared before unbinding; it is the counterpart of the flag set in
            // onServiceConnected.
            StylSharedPrefs.setServiceBindStatus(false);
            if (socketService != null) {
                // The service was also started, so it can outlive this activity and must stop
                // calling back here.
                socketService.setSocketListner(null);
            }
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbtnLeft) {
            onBackPressed();
        } else if (v.getId() == R.id.chat_btn_send) {
            // Surrounding spaces are dropped, so "  " counts as blank.
            String message = edtMessage.getText().toString().trim();
            if (message.length() == 0) {
                Utility.showToast(this, "Message cannot be left blank.");
            } else if (socketService != null) {
                // The text is not added to the list here; it appears once the service calls
                // onMessageSent. With no service yet, the text stays in the box.
                socketService.sendMessageToUser("" + StylSharedPrefs.getSelectedChannelID(), message);
                edtMessage.setText("");
            }
        } else if (v.getId() == R.id.chat_btn_attach) {
            // The picked picture comes back in onActivityResult with REQUEST_PICK_IMAGE.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
        } else if (v.getId() == R.id.chat_txt_end_chat) {
            DialogPrompt dialogPrompt = new DialogPrompt(null, "Would you like to end the chat?", this, false, "CANCEL", "END CHAT");
            dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
                @Override
                public void onOkButtonClick() {
                    endChat();
                }

                @Override
                public void onCancelButtonClick() {
                }
            });
            dialogPrompt.showDialog();
        }
    }

    /**
     * Asks the server to end the chat; the end-chat broadcast makes the fragment shown open the
     * feedback screen and clear the session.
     */
    private void endChat() {
        // Uses the service's static instance rather than socketService, so the request goes out
        // even before this screen's binding connects, as on the onPostResume path right after
        // onCreate.
        if (SocketConnectionService.getsInstance() != null) {
            SocketConnectionService.getsInstance().sendEndChatRequest("end_chat", "channel_id", "" + StylSharedPrefs.getSelectedChannelID());
        }
        Intent intent = new Intent("com.renretia.end.chat");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        // A context broadcast, not a LocalBroadcastManager one, so only receivers registered with
        // a context get it.
        sendBroadcast(intent);
    }

    private void showTimeUpDialog() {
        DialogPrompt dialogPrompt = new DialogPrompt(null, "Time Up for this chat session!!", this, false, "END CHAT", "CONTINUE");
        dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                // Going on restarts the inactivity countdown.
                if (socketService != null) {
                    socketService.startCountDown();
                }
            }

            @Override
            public void onCancelButtonClick() {
                // The other button ends the chat exactly as the end-chat prompt does.
                endChat();
            }
        });
        dialogPrompt.showDialog();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // The feedback screens decide for themselves what back does; every other screen gets the
        // default handling.
        if (fragment instanceof FeedbackFragment) {
            ((FeedbackFragment) fragment).onBackPressed();
        } else if (fragment instanceof FeedbackRateFragment) {
            ((FeedbackRateFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or preview does nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            Intent intent = new Intent(this, ImageEnlargeActivity.class);
            // The preview receives a file path, not the content URI, as produced by
            // Utility.getRealPathFromURI.
            intent.putExtra(ImageEnlargeActivity.KEY_IMAGE_PREVIEW, Utility.getRealPathFromURI(data.getData(), this));
            startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
        } else if (requestCode == REQUEST_PREVIEW_IMAGE) {
            // The preview answers with the path of the picture to send; an empty or missing path
            // is caught by sendImage's first check.
            sendImage(data.getStringExtra(ImageEnlargeActivity.KEY_ROTEATED_IMAGE_PREVIEW));
        }
    }

    /**
     * Shows the picture at once from the local file, uploads it to the chat and then sends its
     * chat id on the socket.
     */
    private void sendImage(String imagePath) {
        // An empty path gets the same network toast as being offline.
        if (TextUtils.isEmpty(imagePath) || !Utility.isNetworkAvailable(this)) {
            showNetworkErrorToast();
            return;
        }
        // A placeholder row with an empty body is added first and shows the local file until the
        // upload answers.
        chatFragment.addConversation(newConversation(StylSharedPrefs.getUserProfileId(), "image", "", ""));
        // This activity only appends rows, so the index stays right: with 4 rows before, the new
        // row is at 4 even if more messages arrive during the upload.
        final int position = chatFragment.getConversationSize() - 1;
        chatFragment.setLocalImage(imagePath, position);

        Bundle fileParams = new Bundle();
        // The file goes under chat[image] and the channel id as a text part.
        fileParams.putString("chat[image]", imagePath);
        Bundle bodyParams = new Bundle();
        bodyParams.putString("chat[channel_id]", "" + StylSharedPrefs.getSelectedChannelID());
        MultiPartRequest request = new MultiPartRequest(Request.Method.POST, UrlConstants.CONVERSATION_POST_IMAGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The answer is read as {"chat": {"body": picture URL, "id": chat id}}; any
                    // parse error is only logged, and the row keeps the local picture.
                    JSONObject chat = new JSONObject(response).getJSONObject("chat");
                    chatFragment.addImageUrl(chat.getString("body"), position);
                    if (socketService != null) {
                        // The other side learns of the picture through this socket event, which
                        // carries the uploaded chat's id.
                        socketService.sendChatIdToServer("new_attachment", "" + StylSharedPrefs.getSelectedChannelID(), chat.getString("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handled by Utility.checkErrorResponse; the placeholder row stays in the list.
                Utility.checkErrorResponse(error, ChatActivity.this);
            }
        }, fileParams, bodyParams);
        // The upload is authorised by the login token in the auth_token header.
        request.setHeader("auth_token", StylSharedPrefs.getLoginOauthToken());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    @Override
    public void onReceiveMessage(final String message) {
        // A received text is attributed to the other user, as given by getOtherUserId.
        addFromSocket(getOtherUserId(), "text", message, null);
    }

    @Override
    public void onMessageSent(final String message) {
        // The user's own text enters the list only here, once the service confirms it.
        addFromSocket(StylSharedPrefs.getUserProfileId(), "text", message, null);
    }

    /**
     * The frame is ["new_attachment", {"message": image url, "thumb_image": thumbnail url, ...}].
     */
    @Override
    public void onImageReceived(String frame) {
        try {
            // Element 1 of the frame array is the payload; optString gives "" for a missing key
            // instead of throwing.
            JSONObject attachment = new JSONArray(frame).getJSONObject(1);
            addFromSocket(getOtherUserId(), "image", attachment.optString("message"), attachment.optString("thumb_image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sent picture is already in the list with its URL.
     */
    @Override
    public void onImageSend(String frame, String chatId) {
        // Sending a picture also counts as activity.
        if (socketService != null) {
            socketService.startCountDown();
        }
    }

    /**
     * Socket callbacks come on the socket's thread; each restarts the inactivity countdown.
     */
    private void addFromSocket(final int senderId, final String chatType, final String body, final String thumb) {
        // Every message in either direction restarts the countdown before the row is drawn.
        if (socketService != null) {
            socketService.startCountDown();
        }
        // Views may be touched only on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatFragment.addConversation(newConversation(senderId, chatType, body, thumb));
            }
        });
    }

    private ConversationBean newConversation(int senderId, String chatType, String body, String thumb) {
        // Timestamps are written in UTC, with milliseconds and a literal Z, following the pattern
        // shown.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> conversation = new HashMap<>();
        conversation.put("sender_id", senderId);
        conversation.put("chat_type", chatType);
        conversation.put("body", body);
        conversation.put("thumb_image", thumb);
        conversation.put("created_on", utcFormat.format(new Date()));
        // The map goes through Gson to JSON and back, so the bean is filled by the same field
        // names as beans parsed from server JSON.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(conversation), ConversationBean.class);
    }

    private int getOtherUserId() {
        User stylPro = StylSharedPrefs.getSelectedStylPro();
        // For a StylPro the other side is the selected customer; a customer talks to the selected
        // StylPro, and the customer fields are used when none is stored.
        return StylSharedPrefs.isStylPro() || stylPro == null ? StylSharedPrefs.getSelectedCustomerID() : stylPro.getId();
    }

    private String getOtherUserName() {
        User stylPro = StylSharedPrefs.getSelectedStylPro();
        return StylSharedPrefs.isStylPro() || stylPro == null ? StylSharedPrefs.getSelectedCustomerName() : stylPro.getName();
    }

    private String getOtherUserImage() {
        User stylPro = StylSharedPrefs.getSelectedStylPro();
        return StylSharedPrefs.isStylPro() || stylPro == null ? StylSharedPrefs.getSelectedCustomerImageUrl() : stylPro.getProfileImage();
    }
}
