/*
 * Tests the StylPro chat features in Robolectric. The app plays the customer or the stylist, and
 * the test plays the other party through Side, a WebSocket client that queues the JSON frames it
 * receives. Helpers navigate the app with openStylPros, row, startChat and chatWith, run the
 * services the app starts with runStartedServices, finish purchases with pay, and script whole
 * chats between two Sides with chat to give an account chat history. Every controller, service
 * binding and Side a test creates is kept in screens, running and sides, so that closeAll can
 * release them after each test.
 */
package com.renretia.android.stylpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.android.vending.billing.PurchaseActivity;
import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.activity.ChatActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.ImageEnlargeActivity;
import com.renretia.android.customview.DonutProgress;
import com.renretia.android.fragment.ArchievedChatsFragment;
import com.renretia.android.fragment.ArchivedStylProChatFragment;
import com.renretia.android.fragment.AvailableStylistFragment;
import com.renretia.android.fragment.ConsumerPaymentFragment;
import com.renretia.android.fragment.FeedbackFragment;
import com.renretia.android.fragment.FeedbackRateFragment;
import com.renretia.android.fragment.SettingsFragment;
import com.renretia.android.fragment.StylProSubscriptionDialogActivity;
import com.renretia.android.fragment.StylProTimerFragment;
import com.renretia.android.pojo.ConversationBean;
import com.renretia.android.pojo.ArchivedChats.ArchivedChats;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.utils.Utility;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The StylPro jobs. The app is one side of a chat (a customer, or a stylist in the stylist's tests); the test
 * drives the other side's socket and logins itself, as that person's own phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class StylProTest {

    /**
     * Controllers in the order they were opened; closeAll closes them newest first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Bindings made by runStartedServices; they are dropped there when the socket service stops
     * itself, and also in closeAll.
     */
    private final List<ServiceConnection> running = new ArrayList<>();
    /**
     * Every Side made through side, closed in closeAll.
     */
    private final List<Side> sides = new ArrayList<>();

    /** The other side of a chat, driven from the test: its own connection to the chat socket. */
    private static final class Side extends WebSocketClient {
        /**
         * Filled by onMessage on the socket's thread and drained by await on the test thread; a
         * blocking queue lets both threads use it at once.
         */
        private final BlockingQueue<JSONArray> frames = new LinkedBlockingQueue<>();
        /**
         * Used both in the socket URI and for uploads through the backend API.
         */
        final String token;
        /**
         * The chat channel, set by the caller from a send_notification answer or a push;
         * sendPicture and the tests send to it.
         */
        String channel;

        Side(String token) throws Exception {
            // The server identifies this side by the auth token in the query string.
            super(new URI("wss://chat.example/websocket?auth_token=" + token + "&type=styl_chat&is_reconnected=false"));
            this.token = token;
            // connectBlocking waits up to ten seconds for the handshake; false fails the test at
            // once.
            assertTrue(connectBlocking(10, TimeUnit.SECONDS));
            // The connection greeting is consumed here, so later awaits start after it.
            await("client_connected");
        }

        /** The next frame of the event (others, and the acknowledgements of its own sends, are skipped). */
        JSONObject await(String event) {
            // A one-element array, because the lambda cannot assign a local variable.
            JSONObject[] found = new JSONObject[1];
            Jobs.waitFor(event, () -> {
                // Polls until a match is found or the queue is empty. Frames that do not match are
                // consumed and lost. For example, with a new_message frame queued before a
                // send_notification frame, await("send_notification") drops the message and
                // returns the notification.
                for (JSONArray frame; found[0] == null && (frame = frames.poll()) != null; ) {
                    // Frames of the right event whose status is c1010 are skipped as well.
                    found[0] = frame.optString(0).equals(event) && !frame.optJSONObject(1).optString("status").equals("c1010")
                            ? frame.optJSONObject(1) : null;
                }
                return found[0] != null;
            });
            return found[0];
        }

        void send(String event, Object... keyValues) throws JSONException {
            JSONObject data = new JSONObject();
            // Arguments alternate key and value: send("new_message", "channel_id", c, "body",
            // "Hi") sends ["new_message",{"channel_id":c,"body":"Hi"}]. An odd count runs past the
            // array's end.
            for (int i = 0; i < keyValues.length; i += 2) {
                data.put((String) keyValues[i], keyValues[i + 1]);
            }
            // Each frame on this socket is a JSON array of the event name and its data.
            send(new JSONArray().put(event).put(data).toString());
        }

        /** A picture as the app sends one: uploaded (POST chat), then announced on the socket. */
        void sendPicture(File picture) throws Exception {
            // The multipart POST returns the new chat, whose id is what the socket announcement
            // carries.
            String answer = Jobs.apiMultipart(token, "chat", MultipartEntityBuilder.create().addBinaryBody("chat[image]", picture)
                    .addTextBody("chat[channel_id]", channel));
            send("new_attachment", "channel_id", channel, "chat_id", new JSONObject(answer).getJSONObject("chat").getString("id"));
        }

        @Override
        public void onMessage(String text) {
            try {
                // Every incoming text must be a JSON array; anything else throws on the socket's
                // thread.
                frames.add(new JSONArray(text));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Opening, closing and errors need no handling: connectBlocking reports the connection,
         * and frames arrive through onMessage.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    @After
    public void closeAll() {
        // Payment goes back to failing, so the next test starts with billing unpaid.
        Billing.setPaid(false);
        // Runs queued main-thread work before anything is closed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Side side : sides) {
            side.close();
        }
        // The socket service is a singleton that may not exist if no chat was started.
        if (SocketConnectionService.getsInstance() != null) {
            SocketConnectionService.getsInstance().disconnectSocketAndStopSocketService();
        }
        // Reverse order closes screens opened on top of others, such as ChatActivity over
        // HomeActivity, before those under them.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        for (ServiceConnection connection : running) {
            RuntimeEnvironment.getApplication().unbindService(connection);
        }
        // Runs the callbacks that closing and unbinding queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A seeded stylist (stubs/backend/data/stylists.json) logs in on their own phone, whose push token is device. */
    private static JSONObject loginStylist(String first, String last, String device) throws Exception {
        // The email is the first and last name joined by a dot at the stylist domain, and the
        // password is stylpro- followed by the first name. The device string is the push token
        // that Backend later keys pushes by.
        return new JSONObject(Jobs.loginOnDevice(first + "." + last + "@stylpro.example", "stylpro-" + first, device));
    }

    private Side side(String login) throws Exception {
        // The login answer is parsed only for its auth_token.
        Side side = new Side(new JSONObject(login).getString("auth_token"));
        sides.add(side);
        return side;
    }

    /** A whole chat of two test-driven sides: the customer asks, the stylist joins, they take turns, the customer ends it. */
    private static void chat(Side customer, Side stylist, int stylistId, String... lines) throws Exception {
        // The customer asks the stylist by id; the first send_notification answer carries the
        // channel id, which both sides keep.
        customer.send("send_notification", "recipient_id", stylistId);
        customer.channel = stylist.channel = customer.await("send_notification").getString("channel_id");
        stylist.send("add_to_channel", "channel_id", stylist.channel);
        // The stylist's add_to_channel produces a second send_notification for the customer, which
        // must be read before messages flow.
        customer.await("send_notification");
        // Even-indexed lines come from the customer and odd ones from the stylist; with "Hello",
        // "Hi!", the customer sends Hello and the stylist awaits it, then the stylist sends Hi!
        // and the customer awaits it.
        for (int i = 0; i < lines.length; i++) {
            (i % 2 == 0 ? customer : stylist).send("new_message", "channel_id", customer.channel, "body", lines[i]);
            (i % 2 == 0 ? stylist : customer).await("new_message");
        }
        // The customer ends the chat, and the stylist's end_chat is awaited so the chat is closed
        // before the caller goes on.
        customer.send("end_chat", "channel_id", customer.channel);
        stylist.await("end_chat");
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume; the controller is kept for
        // closeAll.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /**
     * The device's part of startService: each started service runs, bound here so that the app's own binds reach the
     * same one; one that has stopped itself goes once nothing else binds it.
     */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // BIND_AUTO_CREATE bindings keep a service alive, so a socket service that stopped itself
        // can only go once every binding is dropped.
        if (SocketConnectionService.getsInstance() != null && shadowOf(SocketConnectionService.getsInstance()).isStoppedBySelf()) {
            for (ServiceConnection connection : running) {
                app.unbindService(connection);
            }
            running.clear();
        }
        List<Intent> started = new ArrayList<>();
        // Takes every start recorded since the last call, so each start is bound once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        for (Intent intent : started) {
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            running.add(connection);
            // BIND_AUTO_CREATE creates the service when no instance exists, so binding brings up
            // the service the app asked to start.
            app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Google Play's part of a purchase: its purchase screen (the billing stand-in) runs and its answer reaches the app. */
    private static void pay(Activity activity) {
        // The app starts the purchase through an IntentSender; send fires it, which records the
        // purchase screen's intent.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        request.send();
        PurchaseActivity play = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The purchase screen's result goes back under the request code the app chose, as if the
        // app's own request had returned.
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
    }

    private static File picture() throws Exception {
        File file = File.createTempFile("look", ".jpg");
        // A 16 by 16 JPEG is enough to stand for a photo in uploads and picks.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown; otherwise the latest dialog's message, shown
        // or not.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** HomeActivity's menu row StylPro (MenuItems.STYL_PRO) opens the list of stylists. */
    private static ListView openStylPros(HomeActivity home) {
        // Menu row 3 opens the stylist list; at least four rows must load before the list is
        // returned.
        Jobs.menu(home, 3);
        Jobs.waitFor("the stylists", () -> Jobs.shown(home) instanceof AvailableStylistFragment
                && ((ListView) home.findViewById(R.id.list)).getAdapter().getCount() >= 4);
        return (ListView) home.findViewById(R.id.list);
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a new row from the adapter, so clicks on it
            // reach the listeners the adapter sets.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txtName)).getText().toString().equals(name)) {
                return row;
            }
        }
        // An exact name match is required; a missing stylist fails the test here.
        throw new AssertionError(name + " is not listed");
    }

    /** The start-chat row of the stylist, tapped; then the timer, with the socket service the app started running. */
    private DonutProgress startChat(HomeActivity home, String stylist) {
        row(openStylPros(home), stylist).findViewById(R.id.start_chat).performClick();
        Jobs.waitFor("the timer", () -> Jobs.shown(home) instanceof StylProTimerFragment);
        // The socket service the app started only runs once it is bound here, so the timer can get
        // socket answers.
        runStartedServices();
        return (DonutProgress) home.findViewById(R.id.donut_progress);
    }

    /**
     * A customer who has not chatted yet starts a chat from the list; the connect timer runs on the socket's answers,
     * the stylist (driven from the test) gets the push and joins, and the app starts ChatActivity.
     */
    private Side chatWith(HomeActivity home, String stylist, String first, String last) throws Exception {
        // nanoTime makes the push token new for each call, so takePushes sees only pushes for this
        // login.
        String device = first + "-phone-" + System.nanoTime();
        Side side = side(loginStylist(first, last, device).toString());
        DonutProgress ring = startChat(home, stylist);
        // The ring starts at 90; a lower value shows the countdown has begun.
        Jobs.waitFor("the countdown", () -> ring.getProgress() < 90);
        // The first push to the stylist's device names the channel, which the stylist then joins.
        side.channel = Backend.takePushes(device).get(0).get("channel_id");
        side.send("add_to_channel", "channel_id", side.channel);
        // peek leaves the ChatActivity start in the queue for the caller.
        Jobs.waitFor("the chat", () -> shadowOf(home).peekNextStartedActivity() != null);
        return side;
    }

    private static List<ConversationBean> transcript(Activity activity) {
        // Works for any activity or fragment view whose R.id.list holds ConversationBean rows,
        // including the archived transcript shown in HomeActivity.
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<ConversationBean> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((ConversationBean) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void browseStylists() {
        Jobs.login("Pro Browser", "pro.browser@example.com");
        HomeActivity home = open(HomeActivity.class, null).get();
        ListView list = openStylPros(home);
        assertEquals("STYLPRO", Jobs.text(home, R.id.txt_header));
        String detail = ((TextView) row(list, "Ava Stone").findViewById(R.id.txtStylProDetail)).getText().toString();
        // Age is not checked, only the text around it; the message argument shows the actual text
        // on failure.
        assertTrue(detail, detail.startsWith("Female, Age ") && detail.endsWith(", New York"));
        assertEquals("Start chat", ((TextView) row(list, "Leo Park").findViewById(R.id.start_chat)).getText().toString());
    }

    @Test
    public void customerWhoUsedTheFreeChatPaysForTheNext() throws Exception {
        String login = Jobs.login("Paying Customer", "paying.customer@example.com");
        JSONObject ava = loginStylist("ava", "stone", "ava-phone-" + System.nanoTime());
        // A finished chat with one stylist uses up the free chat, so the next start opens the
        // payment screen.
        chat(side(login), side(ava.toString()), ava.getJSONObject("user").getInt("id"), "Hello", "Hi!");
        HomeActivity home = open(HomeActivity.class, null).get();
        row(openStylPros(home), "Mia Laurent").findViewById(R.id.start_chat).performClick();
        Jobs.waitFor("the payment screen", () -> Jobs.shown(home) instanceof ConsumerPaymentFragment);
        Jobs.settle(200);

        home.findViewById(R.id.btnPurchaseChat).performClick();
        pay(home);
        Jobs.settle(500);
        // With billing still unpaid, the purchase leaves the payment screen up and the backend
        // still reports is_consumed as true.
        assertTrue(Jobs.shown(home) instanceof ConsumerPaymentFragment);
        String token = new JSONObject(login).getString("auth_token");
        assertTrue(new JSONObject(Jobs.api(token, "GET", "users/styl_pros", null)).getBoolean("is_consumed"));

        // Once payment succeeds, the timer opens and is_consumed becomes false.
        Billing.setPaid(true);
        home.findViewById(R.id.btnPurchaseChat).performClick();
        pay(home);
        Jobs.waitFor("the timer", () -> Jobs.shown(home) instanceof StylProTimerFragment);
        assertFalse(new JSONObject(Jobs.api(token, "GET", "users/styl_pros", null)).getBoolean("is_consumed"));
    }

    @Test
    public void connectTimerOpensChatWhenStylistJoins() throws Exception {
        Jobs.login("Timer Customer", "timer.customer@example.com");
        HomeActivity home = open(HomeActivity.class, null).get();
        Side stylist = chatWith(home, "Leo Park", "leo", "park");
        // The started activity is taken here, which also clears it from the queue.
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back on the list, the open session's stylist is pinned on top.
        Jobs.waitFor("the list", () -> Jobs.shown(home) instanceof AvailableStylistFragment
                && ((ListView) home.findViewById(R.id.list)).getAdapter().getCount() >= 4);
        // A new row built for position 0 is checked, not the one on screen.
        View top = ((ListView) home.findViewById(R.id.list)).getAdapter().getView(0, null, null);
        assertEquals("Leo Park", ((TextView) top.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Continue", ((TextView) top.findViewById(R.id.start_chat)).getText().toString());
        stylist.send("end_chat", "channel_id", stylist.channel);
        // The stylist's end_chat reaches the customer's app as a dialog naming the stylist.
        Jobs.waitFor("the end of the chat", () -> "Leo Park has ended the chat.".equals(dialogMessage()));
    }

    @Test
    public void connectTimerEndsWhenStylistIsBusyOrTimeRunsOut() throws Exception {
        Jobs.login("Waiting Customer", "waiting.customer@example.com");
        HomeActivity home = open(HomeActivity.class, null).get();
        JSONObject ava = loginStylist("ava", "stone", "ava-phone-" + System.nanoTime());
        // Another customer claims the stylist first, so the app's request is refused.
        Side other = side(Backend.seedUser("Other Customer", "other.customer@example.com", "password1"));
        other.send("send_notification", "recipient_id", ava.getJSONObject("user").getInt("id"));
        other.channel = other.await("send_notification").getString("channel_id");

        startChat(home, "Ava Stone");
        Jobs.waitFor("not available", () -> "Ava Stone is not available right now. Please try again later.".equals(dialogMessage()));
        Jobs.confirm();
        Jobs.waitFor("the list", () -> Jobs.shown(home) instanceof AvailableStylistFragment);
        // Deleting the other customer's channel makes the stylist free again for the next attempt.
        other.send("delete_channel", "channel_id", other.channel);
        other.await("delete_channel");

        DonutProgress ring = startChat(home, "Ava Stone");
        Jobs.waitFor("the countdown", () -> ring.getProgress() < 90);
        // Both the time-out message and the busy message begin with the same sentence; only the
        // busy one adds the try-again sentence.
        ring.setProgress(1); // the 90 s ring near its end, as after 89 s
        Jobs.waitFor("time out", () -> "Ava Stone is not available right now.".equals(dialogMessage()));
        Jobs.confirm();
        Jobs.waitFor("the list", () -> Jobs.shown(home) instanceof AvailableStylistFragment);

        // Backed out of the timer (back, END CHAT): the stylist is free for another customer.
        DonutProgress again = startChat(home, "Ava Stone");
        Jobs.waitFor("the countdown", () -> again.getProgress() < 90);
        // Back, then confirm, ends the wait; the stylist must then be free again.
        home.onBackPressed();
        Jobs.confirm();
        Jobs.settle(300);
        other.send("send_notification", "recipient_id", ava.getJSONObject("user").getInt("id"));
        // The other customer's new request must be answered with status c1004.
        assertEquals("c1004", other.await("send_notification").getString("status"));
    }

    @Test
    public void liveChatWithStylistThenRating() throws Exception {
        Jobs.login("Chat Customer", "chat.customer@example.com");
        ActivityController<HomeActivity> homeScreen = open(HomeActivity.class, null);
        HomeActivity home = homeScreen.get();
        Side stylist = chatWith(home, "Mia Laurent", "mia", "laurent");
        Jobs.settle(300);
        // The home screen is paused and stopped, as it is when the chat screen covers it.
        homeScreen.pause().stop();
        ActivityController<ChatActivity> chatScreen = open(ChatActivity.class, shadowOf(home).getNextStartedActivity());
        ChatActivity chat = chatScreen.get();
        Jobs.settle(200);

        ((EditText) chat.findViewById(R.id.chat_edt_message)).setText("Hello Mia");
        chat.findViewById(R.id.chat_btn_send).performClick();
        // The app's text arrives at the stylist under message, although sides send it as body.
        assertEquals("Hello Mia", stylist.await("new_message").getString("message"));
        stylist.send("new_message", "channel_id", stylist.channel, "body", "Hi! What is the occasion?");
        stylist.sendPicture(picture());
        // Three rows: the customer's own message, the stylist's text and the stylist's picture.
        Jobs.waitFor("the stylist's message and picture", () -> transcript(chat).size() == 3);
        assertEquals("Hello Mia", transcript(chat).get(0).getBody());
        assertEquals("Hi! What is the occasion?", transcript(chat).get(1).getBody());
        assertEquals("image", transcript(chat).get(2).getChat_type());

        chat.findViewById(R.id.chat_btn_attach).performClick();
        // The gallery pick returns the picture's URI, and the app then opens a preview for a
        // result.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageEnlargeActivity enlarge = open(ImageEnlargeActivity.class, preview).get();
        enlarge.findViewById(R.id.txt_send).performClick();
        // The preview's send sets its result, and that result is handed back to the chat screen,
        // which then sends the picture.
        shadowOf(chat).receiveResult(preview, shadowOf(enlarge).getResultCode(), shadowOf(enlarge).getResultIntent());
        assertEquals("image", stylist.await("new_attachment").getJSONObject("chat").getString("chat_type"));

        // Left, then opened again from the list ("Continue"): the chat so far comes from the server.
        chat.onBackPressed();
        // The chat screen is closed and the home screen brought back, as when leaving the chat for
        // the list.
        chatScreen.close();
        homeScreen.start().resume();
        row((ListView) home.findViewById(R.id.list), "Mia Laurent").findViewById(R.id.start_chat).performClick();
        ChatActivity again = open(ChatActivity.class, shadowOf(home).getNextStartedActivity()).get();
        // Four rows, the three earlier ones plus the sent picture, must reload from the server.
        Jobs.waitFor("the chat so far", () -> transcript(again).size() == 4);

        again.findViewById(R.id.chat_txt_end_chat).performClick();
        Jobs.confirm();
        // Ending the chat from the app reaches the stylist with status c1009, and the rating
        // screen follows.
        assertEquals("c1009", stylist.await("end_chat").getString("status"));
        Jobs.waitFor("the rating screen", () -> Jobs.shown(again) instanceof FeedbackRateFragment);

        // A low rating opens the comment box; a high one closes it and keeps a submit button.
        ((RatingBar) again.findViewById(R.id.ratingBarFeedback)).setRating(2);
        Jobs.settle(1000);
        ((RatingBar) again.findViewById(R.id.ratingBarFeedback)).setRating(4);
        Jobs.settle(1000);
        // Two then four with pauses between them; at four, either of the two submit buttons may be
        // the one shown.
        assertTrue(again.findViewById(R.id.btnSubmitFeedback).isShown() || again.findViewById(R.id.btnAnimateSubmit_feedback).isShown());
        ((RatingBar) again.findViewById(R.id.ratingBarFeedback)).setRating(2);
        ((EditText) again.findViewById(R.id.edtFeedback)).setText("Too short");
        again.findViewById(R.id.btnSubmitFeedback).performClick();
        // Submitting finishes the chat screen and shows a thanks naming the stylist.
        Jobs.waitFor("the thanks", again::isFinishing);
        assertEquals("Thank you for rating Mia Laurent.", Jobs.toast());
    }

    @Test
    public void stylistTakesWantToChatPushThenTimeUpThenFeedback() throws Exception {
        String device = "ava-phone-" + System.nanoTime();
        JSONObject ava = loginStylist("ava", "stone", device);
        // Storing the stylist's login makes the app start as the stylist.
        Utility.saveUserProfileDetailsInToPreference(ava.toString());
        ActivityController<HomeActivity> homeScreen = open(HomeActivity.class, null);
        Side customer = side(Backend.seedUser("Want Chat", "want.chat@example.com", "password1"));
        customer.send("send_notification", "recipient_id", ava.getJSONObject("user").getInt("id"));
        customer.channel = customer.await("send_notification").getString("channel_id");

        // Hands the pushes queued for this device to the app, which then asks whether to take the
        // chat.
        Jobs.deliverPushes(device);
        Jobs.waitFor("the want-to-chat prompt", () -> "Want Chat wants to chat with you.".equals(dialogMessage()));
        Jobs.confirm();
        // Confirming starts the chat screen; runStartedServices then brings up the socket service
        // it needs.
        Intent chatIntent = shadowOf(homeScreen.get()).getNextStartedActivity();
        homeScreen.pause().stop();
        runStartedServices();
        ActivityController<ChatActivity> chatScreen = open(ChatActivity.class, chatIntent);
        ChatActivity chat = chatScreen.get();
        // Once the app joins, the customer sees a send_notification with status c1005.
        assertEquals("c1005", customer.await("send_notification").getString("status"));
        customer.send("new_message", "channel_id", customer.channel, "body", "Hi Ava, I need a dress.");
        Jobs.waitFor("the customer's message", () -> transcript(chat).size() == 1);
        ((EditText) chat.findViewById(R.id.chat_edt_message)).setText("Sure! For which occasion?");
        chat.findViewById(R.id.chat_btn_send).performClick();
        assertEquals("Sure! For which occasion?", customer.await("new_message").getString("message"));
        Jobs.settle(500); // the socket's acknowledgement of the sent message restarts the countdown

        // Eight quiet minutes: the time-up prompt; left unanswered for two more, the chat ends (through ChatActivity).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
        // idleFor moves the main looper's clock forward, firing the app's timers. Eight minutes
        // bring the prompt, and two more end the chat.
        assertEquals("Time Up for this chat session!!", dialogMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The intent the chat screen started is delivered back to it through newIntent between
        // pause and resume.
        chatScreen.pause().newIntent(shadowOf(chat).getNextStartedActivity()).resume();
        // The end reaches the customer with status c1009, and the stylist's feedback screen
        // follows.
        assertEquals("c1009", customer.await("end_chat").getString("status"));
        Jobs.waitFor("the feedback screen", () -> Jobs.shown(chat) instanceof FeedbackFragment);

        ((EditText) chat.findViewById(R.id.edtFeedback)).setText("Friendly customer.");
        chat.findViewById(R.id.btnSubmitFeedback).performClick();
        Jobs.waitFor("the thanks", chat::isFinishing);
        assertEquals("Thank you for your feedback.", Jobs.toast());
    }

    @Test
    public void archivedChatsShowTheTranscript() throws Exception {
        String login = Jobs.login("Archive Customer", "archive.customer@example.com");
        JSONObject leo = loginStylist("leo", "park", "leo-phone-" + System.nanoTime());
        // One finished two-line chat with the stylist gives the customer exactly one archived
        // chat.
        chat(side(login), side(leo.toString()), leo.getJSONObject("user").getInt("id"), "Which shoes go with a grey suit?", "Brown derbies.");
        HomeActivity home = open(HomeActivity.class, null).get();
        openStylPros(home);
        // The archive button only becomes visible after the list has loaded.
        Jobs.waitFor("the archive button", () -> home.findViewById(R.id.btnArchivedStylProChats).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btnArchivedStylProChats).performClick();
        Jobs.waitFor("the archived chats", () -> Jobs.shown(home) instanceof ArchivedStylProChatFragment
                && ((ListView) home.findViewById(R.id.list)).getAdapter().getCount() == 1);
        ListView archived = (ListView) home.findViewById(R.id.list);
        assertEquals("Leo Park", ((ArchivedChats) archived.getAdapter().getItem(0)).getUser().getName());

        // The click goes to a new row view at position 0.
        archived.performItemClick(archived.getAdapter().getView(0, null, archived), 0, 0);
        Jobs.waitFor("the transcript", () -> Jobs.shown(home) instanceof ArchievedChatsFragment && transcript(home).size() == 2);
        assertEquals("Which shoes go with a grey suit?", transcript(home).get(0).getBody());
        assertEquals("Brown derbies.", transcript(home).get(1).getBody());

        // Opened again, the cached page shows before the server answers.
        home.onBackPressed();
        Jobs.waitFor("the archived chats", () -> Jobs.shown(home) instanceof ArchivedStylProChatFragment);
        archived = (ListView) home.findViewById(R.id.list);
        archived.performItemClick(archived.getAdapter().getView(0, null, archived), 0, 0);
        // Runs the fragment change at once, so the count is checked before any server answer can
        // arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals(2, transcript(home).size());
    }

    @Test
    public void stylistBuysSubscriptionWhenTrialIsUsed() throws Exception {
        String device = "noor-phone-" + System.nanoTime();
        JSONObject noor = loginStylist("noor", "haddad", device);
        Side stylist = side(noor.toString());
        // Three chats with three new customers use up the stylist's trial.
        for (int i = 1; i <= 3; i++) {
            chat(side(Backend.seedUser("Trial Customer", "trial.customer" + i + "@example.com", "password1")), stylist,
                    noor.getJSONObject("user").getInt("id"), "Hello", "Hi!");
        }
        Utility.saveUserProfileDetailsInToPreference(noor.toString());
        HomeActivity home = open(HomeActivity.class, null).get();
        // The home screen of a stylist with a used trial starts the subscription offer on its own.
        Jobs.waitFor("the subscription offer", () -> shadowOf(home).peekNextStartedActivity() != null);
        StylProSubscriptionDialogActivity offer = open(StylProSubscriptionDialogActivity.class, shadowOf(home).getNextStartedActivity()).get();
        // Buy becomes clickable once billing is ready.
        Jobs.waitFor("billing", () -> offer.findViewById(R.id.txtBuy).isClickable());
        // The first plan is picked; its length shows in settings as 30 days.
        offer.findViewById(R.id.radioButton1).performClick();

        offer.findViewById(R.id.txtBuy).performClick();
        pay(offer);
        Jobs.settle(500);
        // An unpaid purchase leaves the offer open; only a paid one finishes it.
        assertFalse(offer.isFinishing());
        Billing.setPaid(true);
        offer.findViewById(R.id.txtBuy).performClick();
        pay(offer);
        Jobs.waitFor("the purchase", offer::isFinishing);

        // Menu row 7 and the gear lead to settings, where the new subscription's days are shown.
        Jobs.menu(home, 7);
        Jobs.waitFor("the profile", () -> home.findViewById(R.id.imgbtnRight_in) != null);
        home.findViewById(R.id.imgbtnRight_in).performClick();
        Jobs.waitFor("the subscription status", () -> Jobs.shown(home) instanceof SettingsFragment
                && "Your subscription expires in 30 days".equals(Jobs.text(home, R.id.txt_subscription_days_left)));
    }
}
