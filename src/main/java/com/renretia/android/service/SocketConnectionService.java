/*
 * Keeps one WebSocket chat connection inside an Android Service, opened in onCreate and opened
 * again when a send finds the socket not open, or when a client_disconnected or delete_channel
 * frame has status c1003 while the end-chat flag in prefs is false. Each text frame is read as a
 * JSON array of event name and payload object, and processMessage dispatches on event and status
 * to shared preferences, local broadcasts, app-scoped ordered broadcasts, toast broadcasts or the
 * bound SocketListner. The send methods check the network first and build the same array format by
 * string concatenation. A static sInstance, set in onCreate and cleared in onDestroy, lets the
 * timer reach the running service. An eight-minute handler countdown, restarted on new_message
 * traffic while prefs report the service unbound, ends in a session-timeout ordered broadcast.
 */
package com.renretia.android.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renretia.android.callbacks.SocketListner;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

public class SocketConnectionService extends Service {
    protected String message;
    private final static String TAG = SocketConnectionService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
     * alive, and callers of getsInstance must allow for null.
     */
    private static SocketConnectionService sInstance;
    /**
     * Stored by sendChatIdToServer only when the socket is open, and handed to onImageSend when a
     * new_attachment c1010 frame arrives; it is null until then.
     */
    private String chat_id;

    public static SocketConnectionService getsInstance() {
        return sInstance;
    }


    private WebSocketClient mWebSocketClient;


    /**
     * 1000 * 60 * 8 = 480000 ms, eight minutes, computed in int arithmetic and then widened to
     * long.
     */
    public static final long MILLI_SEC_INFUTURE = 1000 * 60 * 8;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, which for a Service is
     * the main thread, so timeOutRunnable runs there.
     */
    private Handler handler = new Handler();


    /*while timer time up,this runnable will execute*/
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            performTimeUpAction();

        }
    };

    /**
     * Returned from every onBind; a bound client calls getService to reach this instance, then
     * setSocketListner and the send methods.
     */
    private final IBinder mSocketBinder = new SocketServiceBinder();

    /**
     * Single optional callback target; each use below is null-checked, and a new setSocketListner
     * call replaces the previous one.
     */
    private SocketListner mSocketListner;


    @Override
    public void onCreate() {
        super.onCreate();
        // Publishing the instance before connecting lets the timer and the message handlers reach
        // this service as soon as frames arrive.
        sInstance = this;
        Log.d(TAG, "onCreate");
        connectWebSocket();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand ");
        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // runs onCreate again, which reconnects.
        return START_STICKY;
    }

    public void connectWebSocket() {
        Log.d(TAG, "connectWebSocket");
        URI uri = null;
        try {
            Log.d(TAG, "StylSharedPrefs.isSocketConnected() " +StylSharedPrefs.isSocketConnected());
            // The is_reconnected value comes from the connected flag in prefs, which a c1001
            // client_connected reply sets to true, so connections made after that report true.
            uri = new URI("wss://chat.example/websocket?auth_token="+StylSharedPrefs.getLoginOauthToken()+"&type=styl_chat&is_reconnected="+StylSharedPrefs.isSocketConnected());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // the URI carries the auth token, so only the host is logged
        Log.d(TAG,"" + (uri != null ? uri.getHost() : null));
        // Closing the previous client first leaves at most one live connection before the field is
        // replaced.
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }
        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i(TAG, "Opened " + serverHandshake);
            }

            @Override
            public void onMessage(String s) {
                Log.i(TAG, "onMessage " + s);
                // Only text frames go to processMessage; binary frames below are just logged.
                processMessage(s);
            }

            @Override
            public void onMessage(ByteBuffer message) {
                super.onMessage(message);
                Log.i(TAG, "onMessage " + message);
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                Log.i(TAG, "Closed i " + i + "\t s: " + s + "\t b: " + b);
                // The library's third argument tells whether the remote side closed the
                // connection; it is stored in prefs as the network-failure disconnect status.
                StylSharedPrefs.setSocketDisconnectStatusFailDueToNetwork(b);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Error " + e.getMessage());
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
            }
        };
        // connect returns at once while the library runs the handshake on its own thread, so the
        // callbacks above arrive off the main thread.
        mWebSocketClient.connect();

    }

    /**
     * Handles an event received from the socket.
     */
    private void processMessage(String s) {

        try {
            // A frame such as ["new_message",{"status":"c1017","message":"hi"}] yields event
            // new_message, status c1017 and message hi; a frame that is not an array, or whose
            // second element is not an object, throws into the catch at the end.
            JSONArray jsonArray = new JSONArray(s);
            String event = jsonArray.get(0).toString();
            Log.i(TAG, " Event got  =" + event);
            JSONObject jsonObject = (JSONObject) jsonArray.get(1);
            // message and status stay null when the payload lacks those keys, and every branch
            // tests them with TextUtils.isEmpty, so a missing status reaches the final else of the
            // branches that have one.
            String message = null;
            String status = null;
            if (jsonObject.has("message"))
                message = jsonObject.getString("message");
            if (jsonObject.has("status"))
                status = jsonObject.getString("status");
            Log.i(TAG, " Message  arrived " + message);


            // Events are matched in order, and at most one event branch runs per frame.
            if (!TextUtils.isEmpty(event) && event.equals("client_connected")) {

                // Only c1001 marks the socket connected in prefs; when the user is not a pro it
                // then sends send_notification with the selected pro's id as recipient_id through
                // sendMessage.
                if (!TextUtils.isEmpty(status) && status.equals("c1001")) {
                    //client is connected
                    StylSharedPrefs.setSocketConnect(true);

                    /* a customer notifies the selected pro */
                    if(!StylSharedPrefs.isStylPro())
                        sendMessage("send_notification","recipient_id",StylSharedPrefs.getSelectedStylPro().getId() + "");

                }
                else if(!TextUtils.isEmpty(status) && status.equals("c1015")){
                    Log.d(TAG,"User re-conneced successfully!");
                }
                else {
                    Log.e(TAG,"Unable to re-connect to user!!");
                }

            }


            //channel created
            else if (!TextUtils.isEmpty(event) && event.equals("send_notification")) {

                // The channel id is parsed from its string form; a non-numeric value throws
                // NumberFormatException into the outer catch, and the status handling below is
                // skipped.
                if(jsonObject != null && jsonObject.has("channel_id")){
                    Log.d(TAG,"channel id got from send event!");
                    StylSharedPrefs.setSelectedChannelID(Integer.valueOf(jsonObject.get("channel_id").toString()));
                }

                // c1004 starts the UI timer with no extra, c1005 announces that the users are in
                // the channel, and every other status, a missing one included, is handled as the
                // stylist being unavailable.
                if (!TextUtils.isEmpty(status) && status.equals("c1004")) {
                    //c1004
                    sendLocalBroadCast("com.sytl.start.timer", null);
                } else if (!TextUtils.isEmpty(status) && status.equals("c1005")) {
                    //c1005
                    // User added to the channel
                    sendLocalBroadCast("com.sytl.users.in.channel.for.chat", message);

                } else {

                    //stylist not available
                    sendLocalBroadCast("com.sytl.stop.timer.stylist.not.available", message);
                }

            } else if (!TextUtils.isEmpty(event) && event.equals("new_message")) {

                if (!TextUtils.isEmpty(status) && status.equals("c1017")) {
                    //c1017
                    isOnline();

                    if (mSocketListner != null) {
                        mSocketListner.onReceiveMessage(message);
                    }

                    // The ordered broadcast is limited to this package so that an in-app receiver
                    // can turn the message into a notification.
                    sendOrderedBroadcastForNotification(message, "com.renretia.android.stylpro.chat.incoming.chat");

                    // The countdown restarts through the static instance only while prefs report
                    // no bound component; each restart cancels the pending timeout, so steady
                    // traffic keeps pushing it eight minutes ahead.
                    if(!StylSharedPrefs.getServiceBindStatus()) {
                        Log.d(TAG,"Timer Reset!");
                        getsInstance().startCountDown();
                    }

                } else if (!TextUtils.isEmpty(status) && status.equals("c1010")) {
                    //c1010

                    isOnline();

                    if (mSocketListner != null) {
                        mSocketListner.onMessageSent(message);
                    }


                    if(!StylSharedPrefs.getServiceBindStatus()) {
                        Log.d(TAG,"Timer Reset!");
                        getsInstance().startCountDown();
                    }


                } else if (!TextUtils.isEmpty(status) && status.equals("c1011")) {
                    //c1011
                    showToast(message);

                } else if (!TextUtils.isEmpty(status) && status.equals("c1002")) {
                    showToast(message);

                }
            } else if (!TextUtils.isEmpty(event) && event.equals("new_attachment")) {

                if (!TextUtils.isEmpty(status) && status.equals("c1017")) {

                    isOnline();

                    // Attachment callbacks receive the raw frame s rather than the extracted
                    // message, so listeners parse the full array themselves.
                    if (mSocketListner != null)
                        mSocketListner.onImageReceived(s);

                } else if (!TextUtils.isEmpty(status) && status.equals("c1010")) {
                    isOnline();

                    if (mSocketListner != null)
                        mSocketListner.onImageSend(s,chat_id);
                } else if (!TextUtils.isEmpty(status) && status.equals("c1011")) {
                    showToast(message);
                }
            }


            /*pro/customer has ended the chat*/
            else if (!TextUtils.isEmpty(event) && event.equals("end_chat")) {

                // c1009 sends both the end-chat ordered broadcast and the stop-timer local
                // broadcast and keeps the socket open; every other status tears the service down.
                if(!TextUtils.isEmpty(status) && status.equals("c1009")){
                    sendOrderedBroadcastForNotification(message,"com.renretia.android.stylpro.end.chat");
                    sendLocalBroadCast("com.sytl.stop.timer.stylist.not.available", message);

                }
                else if(!TextUtils.isEmpty(status) && status.equals("c1013")){
                    showToast(message);
                    disconnectSocketAndStopSocketService();
                }
                else  if (!TextUtils.isEmpty(status) && status.equals("c1002")) {
                    sendLocalBroadCast("com.sytl.stop.timer.stylist.not.available", message);
                    disconnectSocketAndStopSocketService();
                }
                else {
                    showToast(message);
                    disconnectSocketAndStopSocketService();
                }

            }

            /*client socket disconnected*/
            else if (!TextUtils.isEmpty(event) && event.equals("client_disconnected")) {

                // With c1003 and the end-chat flag set, the frame is only logged; with the flag
                // clear the socket is reopened through connectWebSocket. Other statuses do nothing
                // for this event.
                if (!TextUtils.isEmpty(status) && status.equals("c1003") && StylSharedPrefs.getEndChatStatus()) {
                    Log.d(TAG,"c1003");
                } else if (!TextUtils.isEmpty(status) && status.equals("c1003") && !StylSharedPrefs.getEndChatStatus()) {
                    connectWebSocket();
                }
            }

            /*channel deleted*/
            else if (!TextUtils.isEmpty(event) && event.equals("delete_channel")) {
                // The c1003 rule matches client_disconnected; c1008 only stops the UI timer, while
                // c1002 and any other status tear the service down.
                if (!TextUtils.isEmpty(status) && status.equals("c1003") && StylSharedPrefs.getEndChatStatus()) {
                    Log.d(TAG,"c1003");
                } else if (!TextUtils.isEmpty(status) && status.equals("c1003") && !StylSharedPrefs.getEndChatStatus()) {
                    connectWebSocket();
                }
                else if(!TextUtils.isEmpty(status) && status.equals("c1008")){
                   sendLocalBroadCast("com.sytl.stop.timer.stylist.not.available", message);
                }
                else if(!TextUtils.isEmpty(status) && status.equals("c1002")){
                    disconnectSocketAndStopSocketService();
                }
                else {
                    disconnectSocketAndStopSocketService();
                    Log.d(TAG,"Event Got in else part delete_channelstatus_ : " + status);
                }

            }

            else if (!TextUtils.isEmpty(event) && event.equals("add_to_channel")) {
                // c1014 only announces the missed chat; c1009 tears the service down first and
                // still sends the same broadcast, because stopSelf does not end this method.
                if (!TextUtils.isEmpty(status) && status.equals("c1014")) {
                    /*notify that the current chat was missed*/
                    sendLocalBroadCast("com.renretia.pro.missed.current.chat", message);
                }
               else if (!TextUtils.isEmpty(status) && status.equals("c1009")) {
                    disconnectSocketAndStopSocketService();
                    /*notify that the current chat was missed*/
                    sendLocalBroadCast("com.renretia.pro.missed.current.chat", message);
                }
            }

        } catch (Exception e) {
            // A parse or cast failure in any frame is printed and the frame is dropped; no
            // listener or broadcast is told.
            e.printStackTrace();
        }
    }

    /*sends a local broadcast with an optional message extra*/
    private void sendLocalBroadCast(String action, String message) {
        // The broadcast stays inside the process, and the message extra is added only when the
        // text is non-empty, so receivers get null for a null or empty message.
        Intent intent = new Intent();
        intent.setAction(action);
        if (!TextUtils.isEmpty(message))
            intent.putExtra("message", message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*sends an ordered broadcast carrying the chat message*/
    private void sendOrderedBroadcastForNotification(String messageBody, String type) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("message", messageBody);
        // type is always StylChat; the method's type parameter becomes the intent action instead.
        bundle.putString("type", "StylChat");
        intent.putExtras(bundle);
        intent.setAction(type);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        // With no permission, any receiver in the package may get it, and ordered delivery lets a
        // receiver with higher priority abort it.
        sendOrderedBroadcast(intent, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mSocketBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // The default Service implementation returns false, so onRebind is not called for later
        // binds.
        return super.onUnbind(intent);
    }

    public void setSocketListner(SocketListner socketListner) {
        mSocketListner = socketListner;
    }


    private boolean isSocketOpen() {
        // Only the OPEN state counts; a connecting or closing client makes the send methods
        // reconnect instead of sending.
        return mWebSocketClient != null && mWebSocketClient.getReadyState().equals(WebSocket.READYSTATE.OPEN);
    }


    private boolean isOnline() {
        // When offline it broadcasts a toast through showToast and returns false, which makes
        // every send method return without sending.
        if (!Utility.isNetworkAvailable(this)) {
            showToast("There is some problem in your network connection. Please try again later.");
            return false;
        }
        return true;
    }

    public void sendChatIdToServer(String event, String channelId, String chatId) {

        if (!isOnline()) {
            return;
        }

        // A payload sent while the socket is not open is not queued: a reconnect starts, and the
        // caller has to send again later.
        if (isSocketOpen()) {
            chat_id = chatId;
            mWebSocketClient.send("[\"" + event + "\",{\"channel_id\" : \"" + channelId + "\" , \"chat_id\" : \"" + chatId + "\"}]");
            Log.i("Websocket", "sent message " + "[\"" + event + "\",{\"channel_id\" : \"" + channelId + "\" , \"chat_id:\" : \"" + chatId + "\"}]");
        }
        else {
            connectWebSocket();
        }
    }

    /*sends a new_message event to the server*/
    public void sendMessageToUser(String channeID, String message) {

        if (!isOnline()) {
            return;
        }

        if (isSocketOpen()) {
            // JSONObject.quote escapes the body, so He said "hi" goes out as "He said \"hi\"" and
            // the frame stays a valid JSON array.
            mWebSocketClient.send("[\"new_message\",{\"channel_id\" : \"" + channeID + "\" , \"body\" : " + JSONObject.quote(message) + "}]");
            Log.i("Websocket", "sent message " + "[\"new_message\",{\"channel_id\" : \"" + channeID + "\" , \"body\" : " + JSONObject.quote(message) + "}]");
        }
        else {
            connectWebSocket();
        }
    }

    /**
     * send message to web socket
     */
    public void sendMessage(String event, String key, String message) {

        if (!isOnline()) {
            return;
        }

       if (isSocketOpen()) {
            // sendMessage("send_notification","recipient_id","42") sends
            // ["send_notification",{"recipient_id":"42"}].
            mWebSocketClient.send("[\"" + event + "\",{\"" + key + "\":\"" + message + "\"}]");
            Log.i("Websocket", "sent message " + "[\"" + event + "\",{\"" + key + "\":\"" + message + "\"}]");
        } else {
            connectWebSocket();
        }
    }

    /*disconnects the socket and stops this service*/
    public void disconnectSocketAndStopSocketService() {
        Log.i(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<disconnectSocketAndStopSocketService>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        /*cancel all notifications*/
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only the chat ones.
        nm.cancelAll();

        /*reset user preferences*/
        Utility.resetUserPreference();


        // The pending timeout is cancelled before the socket closes, so no session-timeout
        // broadcast follows the teardown.
        stopCountDown();


      if (mWebSocketClient != null) {
            // close starts the closing handshake; onClose runs later and records the remote flag
            // in prefs.
            mWebSocketClient.close();
        }

        // stopSelf ends the started state, but while a client stays bound onDestroy waits until it
        // unbinds.
        stopSelf();
    }



    /**
     * send request to server to destory a channel
     */
    public void sendDestroyChannelRequest(String event, String key, String message) {

        if (!isOnline()) {
            return;
        }

        if (isSocketOpen()) {
            Log.d(TAG, "request to  sendDestroyChannelRequest & destroy channel channel id " + message);
            // Sends the same wire format as sendMessage and adds only a debug log of the channel
            // id.
            mWebSocketClient.send("[\"" + event + "\",{\"" + key + "\":\"" + message + "\"}]");
            Log.i("Websocket", "sent message " + "[\"" + event + "\",{\"" + key + "\":\"" + message + "\"}]");
        }
        else{
            connectWebSocket();
        }
    }

    /**
     * send request to server to End a chat
     */
    public void sendEndChatRequest(String event, String key, String message) {

        if (!isOnline()) {
            return;
        }

        if (isSocketOpen()) {
            Log.d(TAG, "request to  sendEndChatRequest channel id " + message);
            // Sends the same wire format as sendMessage; only the log line differs.
            mWebSocketClient.send("[\"" + event + "\",{\"" + key + "\":\"" + message + "\"}]");
            Log.i("Websocket", "sent message " + "[\"" + event + "\",{\"" + key + "\":\"" + message + "\"}]");
        }
        else{
            connectWebSocket();
        }
    }


    private void showToast(String s) {
        Intent intent = new Intent();
        // A plain broadcast limited to this package by setPackage; the message extra is left out
        // when the text is null or empty.
        intent.setAction("com.renretia.action.show.message.toast");
        intent.setPackage(getPackageName());
        if (!TextUtils.isEmpty(s))
            intent.putExtra("message", s);
        sendBroadcast(intent);
    }


    public class SocketServiceBinder extends Binder {
        /**
         * Returns the enclosing service instance, not a copy, so bound callers act on the same
         * socket and timer.
         */
        public SocketConnectionService getService() {
            return SocketConnectionService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once cleared, performTimeUpAction only logs, and stopCountDown right after removes any
        // pending timeout anyway.
        sInstance = null;

        stopCountDown();

        Log.d(TAG, "Service Get Distroyed & Socket get closed!");

    }

    public void startCountDown() {
        Log.d(TAG,"Countdown started!");
        // Removing first keeps one pending timeout: calls at 0 s and 60 s leave a single run at
        // 540 s (60 + 480).
        handler.removeCallbacks(timeOutRunnable);
        handler.postDelayed(timeOutRunnable, MILLI_SEC_INFUTURE);
    }

    public void stopCountDown() {
        Log.d(TAG, "Countdown stopped!");
        handler.removeCallbacks(timeOutRunnable);
    }

    private void performTimeUpAction() {
        Log.d(TAG, "performTimeUpAction: " + getsInstance());
        // Through the static instance, the timeout broadcast is sent only while a service instance
        // is alive; otherwise it just logs.
        if (getsInstance() != null)
        {
            Intent intent = new Intent();
            intent.setAction("com.renretia.android.stylpro.chat.session.timeout");
            getsInstance().sendOrderedBroadcast(intent, null);
        }
        else
        {
            Log.d(TAG, "timeOutRunnable SocketConnectionService got null  "  + getsInstance());
        }
    }
}
