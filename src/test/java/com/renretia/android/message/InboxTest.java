/*
 * Walks the inbox reached from the logged-in user's own profile. Its rows come from a comment, a
 * follow request on a now private account and ten messages. The test pages through them, opens
 * rows, accepts the request and deletes rows, checking counts on both the list and the server. The
 * logout after each test keeps this inbox from showing first for the next test's user.
 */
package com.renretia.android.message;

import android.content.Intent;
import android.widget.ListView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.utils.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** From one's own profile the inbox lists every page, opens rows, accepts a follow request, deletes several. */
    @Test
    public void inboxFromOwnProfile() throws Exception {
        User me = User.me("Ina Inbox", "ina.j31@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int post = me.post("&post[caption]=look").getInt("id");
        User asker = User.seed("Abe Asker", "abe.j31@example.com");
        asker.api("POST", "comments", "comment[post_id]=" + post + "&comment[body]=Lovely");
        // Making the account private turns the follow below into a request, which shows in the
        // inbox with an accept button.
        me.api("PUT", "users/" + me.id, "user[is_private]=true");
        asker.api("POST", "users/" + me.id + "/follow", null);
        // Ten senders plus the comment and the request make 12 rows: a first page of 10, then 2
        // more after scrolling to index 9.
        for (int i = 0; i < 10; i++) {
            Users.message(User.seed("Sender " + i, "sender" + i + ".j31@example.com"), me, "Hello " + i);
        }

        // Opens the menu entry that the wait below expects to show the own profile.
        Jobs.menu(home, 7);
        Jobs.waitFor("own profile", () -> home.findViewById(R.id.imgBttnMessage_in) != null);
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Jobs.waitFor("first page", () -> list(home) != null && list(home).getCount() == 10);
        list(home).setSelection(9);
        Jobs.waitFor("second page", () -> list(home).getCount() == 12);

        ListView list = list(home);
        list.performItemClick(null, 0, 0);
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        // Row 0 is the latest message, from the last sender.
        assertEquals("Sender 9", conversation.getStringExtra("intent_key_user_name"));

        list.performItemClick(null, 11, 0);
        // getNextStartedActivity consumes each intent, so the wait keeps taking them until the
        // comment screen's intent arrives.
        Jobs.waitFor("comment thread", () -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CommentScreenActivity.class.getName());
        });

        list.setSelection(10);
        Jobs.settle(200);
        // ListView holds only visible rows, so row 10 is found at its position minus the first
        // visible one. Accepting removes the request row, taking the count from 12 to 11.
        list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.img_bttn_accept_request).performClick();
        Jobs.waitFor("request accepted", () -> list.getCount() == 11);
        assertTrue(asker.api("GET", "users/" + me.id, null).contains("\"is_following\":true"));

        // Long-pressing rows 0 and 1 selects both. The right header button deletes them after the
        // confirm, taking the count from 11 to 9, and the server's first page agrees.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        home.findViewById(R.id.imgbtnRight).performClick();
        Jobs.confirm();
        Jobs.waitFor("two deleted", () -> list.getCount() == 9);
        assertEquals(9, new JSONObject(me.api("GET", "messages/all_messages?page=1", null)).getJSONArray("messages").length());
    }

    /** Logs out as the app does (it clears the cache), so the next test's user does not see this inbox first. */
    @After
    public void logOut() {
        Utility.logout(RuntimeEnvironment.getApplication());
    }

    private static ListView list(HomeActivity home) {
        return (ListView) home.findViewById(R.id.list);
    }
}
