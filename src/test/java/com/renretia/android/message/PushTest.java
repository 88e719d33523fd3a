/*
 * Feeds pushes to the app on a device the test logged in as. They come either from other users'
 * actions that the server turns into pushes (deliver) or from starting PushMsgService directly
 * with the extras a push carries (hand). After each push, collect records every notification's tap
 * intent by its type extra in taps. Tests then open screens from those intents with tap and check
 * what they show. With the app open, the same pushes are checked for badges, a dialog and an
 * updated open screen instead. deliver is fixed to the pia-device used by the first test.
 */
package com.renretia.android.message;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.ChatActivity;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.SingleFeedActivity;
import com.renretia.android.app.StylApplication;
import com.renretia.android.fragment.DemographicFragment;
import com.renretia.android.fragment.InnerCircleFragment;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.fragment.SaleAlertsFragment;
import com.renretia.android.service.PushMsgService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** The tap of each notification posted, by push type (copied: two in one second may share an id, and the later one replaces the earlier and its tap). */
    private final Map<String, Intent> taps = new HashMap<>();

    /** With no screen open: each push from another user's action is a notification whose tap opens its screen. */
    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        User me = Users.onDevice("Pia Push", "pia.j33@example.com", "pia-device");
        JSONObject post = me.post("&post[caption]=look");
        User ben = User.seed("Ben Busy", "ben.j33@example.com");
        // Leaves the app with no current activity, the state in which these pushes are checked as
        // notifications.
        StylApplication.mActivity = null;
        Users.message(ben, me, "Hi Pia");
        deliver();
        ben.api("POST", "users/" + me.id + "/follow", null);
        deliver();
        ben.api("POST", "comments", "comment[post_id]=" + post.getInt("id") + "&comment[body]=Nice");
        deliver();
        ben.api("POST", "posts/" + post.getJSONArray("items").getJSONObject(0).getInt("id") + "/like_unlike/1", null);
        deliver();
        ben.api("POST", "inner_circles", "friend_id=" + me.id);
        deliver();
        me.api("POST", "inner_circles/" + ben.id + "/add_to_circle", null);
        // add_to_circle accepts the other user's circle request, after which that user's post
        // asking the circle for feedback pushes to this device.
        ben.post("&post[caption]=look&my_circle_feedback=true");
        deliver();
        // The sale alert, the chat invitation and the wzrk_pn campaign push come from no server
        // action, so they are handed straight to the service.
        hand("type", "SaleAlert", "message", "2 of your products are on sale.", "product_count", "2");
        hand("type", "StylChat", "message", "Ben Busy wants to chat with you.", "sender_id", String.valueOf(ben.id),
                "sender_name", "Ben Busy", "sender_image", "", "channel_id", "77");
        hand("wzrk_pn", "true", "nm", "Spring looks are in.");

        // Each type's tap opens its own screen. The chat push also stores its channel id, 77, and
        // the campaign push is kept in CleverTapAPI.NOTIFICATIONS.
        assertEquals(SingleFeedActivity.class.getName(), taps.get("FashionAdvice").getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), taps.get("StylChat").getComponent().getClassName());
        assertEquals(77, StylSharedPrefs.getSelectedChannelID());
        assertEquals("Spring looks are in.", CleverTapAPI.NOTIFICATIONS.get(CleverTapAPI.NOTIFICATIONS.size() - 1).getString("nm"));
        assertTrue(Jobs.shown(tap(taps.get("SaleAlert"))) instanceof SaleAlertsFragment);

        // The Message, Follow, AddInCircle, Like and Comment taps all open HomeActivity, which
        // then shows a fragment or starts another activity.
        HomeActivity home = tap(taps.get("Message"));
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(ben.id, conversation.getIntExtra("intent_key_user_id", 0));

        HomeActivity profile = tap(taps.get("Follow"));
        assertTrue(Jobs.shown(profile) instanceof MyProfileFragment);
        assertEquals(ben.id, Jobs.shown(profile).getArguments().getInt("intent_key_user_id"));

        assertTrue(Jobs.shown(tap(taps.get("AddInCircle"))) instanceof InnerCircleFragment);

        HomeActivity like = tap(taps.get("Like"));
        Jobs.waitFor("the post's votes", () -> Jobs.shown(like) instanceof DemographicFragment);

        HomeActivity comment = tap(taps.get("Comment"));
        Intent[] thread = new Intent[1];
        // The one-element array lets the lambda keep the intent it took, since
        // getNextStartedActivity hands each intent out only once.
        Jobs.waitFor("the comment screen", () -> (thread[0] = shadowOf(comment).getNextStartedActivity()) != null);
        assertEquals(CommentScreenActivity.class.getName(), thread[0].getComponent().getClassName());

        // With that post's comments in front, the next comment on it comes in place (a notification would not reload them).
        ExpandableListView comments = (ExpandableListView) Robolectric.buildActivity(CommentScreenActivity.class, thread[0])
                .setup().get().findViewById(R.id.comment_list);
        // One comment is there already, and a new one pushed while this screen is open must raise
        // the groups to 2.
        Jobs.waitFor("the comments", () -> comments.getExpandableListAdapter().getGroupCount() == 1);
        ben.api("POST", "comments", "comment[post_id]=" + post.getInt("id") + "&comment[body]=Really nice");
        deliver();
        Jobs.waitFor("the new comment", () -> comments.getExpandableListAdapter().getGroupCount() == 2);
    }

    /** With the app open: the badges count pushes, and an open conversation takes its sender's message in place (a notification would not reload it). */
    @Test
    public void openScreensUpdateInApp() throws Exception {
        User me = Users.onDevice("Quin Open", "quin.j33@example.com", "quin-device");
        User bea = User.seed("Bea Badge", "bea.j33@example.com");
        // Builds the home resumed and opens its own profile, so the badges and the profile name
        // are on screen when the pushes come.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.home_menu_items);
        Jobs.menu(home, 7);
        Jobs.waitFor("own profile", () -> ((TextView) home.findViewById(R.id.txtUserName)).getText().toString().contains("Quin"));

        Users.message(bea, me, "Are you there?");
        assertEquals(1, Jobs.deliverPushes("quin-device"));
        // Lets the main thread run this push's handling before the next push is sent.
        Jobs.settle(300);
        bea.api("POST", "inner_circles", "friend_id=" + me.id);
        assertEquals(1, Jobs.deliverPushes("quin-device"));
        Jobs.settle(300);
        hand("type", "SaleAlert", "message", "3 of your products are on sale.", "product_count", "3");
        hand("type", "StylChat", "message", "Bea Badge wants to chat with you.", "sender_id", String.valueOf(bea.id),
                "sender_name", "Bea Badge", "sender_image", "", "channel_id", "78");
        // With the app open, the chat push shows its message in an AlertDialog.
        assertEquals("Bea Badge wants to chat with you.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The badges read the counts the pushes carry: 1 for each single push and 3 for the sale
        // alert's product count.
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.txtMsgCount_in));
        assertEquals("1", text(menu.getChildAt(7), R.id.msg_count));
        assertEquals("1", text(menu.getChildAt(2), R.id.sale_count));
        assertEquals("3", text(menu.getChildAt(6), R.id.sale_count));

        Intent intent = new Intent(home, ConversationActivity.class).putExtra("intent_key_user_id", bea.id)
                .putExtra("intent_key_user_name", "Bea Badge");
        // Pauses the home, creates the conversation, then stops the home, the order Android
        // follows when one activity opens another.
        screen.pause();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        screen.stop();
        ListView list = (ListView) chat.findViewById(R.id.list);
        Jobs.waitFor("the conversation", () -> list.getCount() == 1);
        Users.message(bea, me, "Still there?");
        // The message must reach the open conversation in place, growing the list from 1 to 2.
        Jobs.deliverPushes("quin-device");
        Jobs.waitFor("the new message in place", () -> list.getCount() == 2);
    }

    /** A version-update push while the app is in the background prompts the update; the tap opens the store page. */
    @Test
    public void versionUpdatePushPromptsUpdate() throws Exception {
        User.me("Vic Version", "vic.j34@example.com");
        // The update push carries the new version and the store URL, and its tap opens
        // HomeActivity, which starts a view intent for that URL.
        hand("type", "VersionUpdate", "message", "Styl 1.1 is out.", "app_version", "1.1.0", "url", "https://play.example/styl");
        HomeActivity home = tap(taps.get("VersionUpdate"));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/styl", store.getDataString());
    }

    /** The running version (1.0.22) against the store's: only a newer store version is an update. */
    @Test
    public void onlyANewerStoreVersionIsAnUpdate() {
        // Worked cases: 1.0.23 and 1.1 are newer than 1.0.22, while an equal store version or a
        // lower one, such as 0.9.30, is not.
        assertTrue(Utility.checkForUpdate("1.0.22", "1.0.23"));
        assertTrue(Utility.checkForUpdate("1.0.22", "1.1"));
        assertFalse(Utility.checkForUpdate("1.0.22", "1.0.22"));
        assertFalse(Utility.checkForUpdate("1.0.22", "0.9.30"));
        assertFalse(Utility.checkForUpdate("2.0", "1.5"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<Notification> notifications() {
        // Every notification posted so far, as recorded by the shadow NotificationManager.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The one push the last action queued reaches the phone. */
    private void deliver() {
        // Exactly one push per action, so a missing or duplicated push fails here.
        assertEquals(1, Jobs.deliverPushes("pia-device"));
        collect();
    }

    private void collect() {
        // Advancing the main looper two seconds runs the notification work the push posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Notification n : notifications()) {
            // A PendingIntent may hold several intents, and the last one is the screen the tap
            // shows. It is copied before being stored.
            Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
            Intent tap = new Intent(intents[intents.length - 1]);
            // Every notification is scanned on each call, so putIfAbsent keeps the first tap seen
            // for a type instead of overwriting it.
            taps.putIfAbsent(tap.getStringExtra("type"), tap);
        }
    }

    /** A push as Firebase hands it to the app's service, for what no action of the backend stand-in sends. */
    private void hand(String... keyValues) {
        // The Firebase messaging action is what the service receives. keyValues alternate key and
        // value, so an odd count fails on its last key.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Creates the service and starts one command with start id 1, which delivers the push.
        Robolectric.buildService(PushMsgService.class, intent).create().startCommand(0, 1);
        collect();
    }

    private static HomeActivity tap(Intent intent) {
        // Jobs.open builds HomeActivity from the intent, and the short settle lets it act on the
        // extras before the test reads it.
        HomeActivity home = Jobs.open(HomeActivity.class, intent);
        Jobs.settle(200);
        return home;
    }
}
