/*
 * Checks ConversationActivity's paging, sending and read marking against messages another user
 * sends, reading results from both the list and the server.
 */
package com.renretia.android.message;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.ConversationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /** The conversation reads the latest page, older ones on demand, sends a message and marks the thread read. */
    @Test
    public void readOlderSendMarkRead() throws Exception {
        User me = User.me("Cora Chat", "cora.j32@example.com");
        User other = User.seed("Dan Direct", "dan.j32@example.com");
        for (int i = 0; i < 12; i++) {
            // Twelve messages against a page of ten leave two for the load-more step.
            Users.message(other, me, "Note " + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("intent_key_user_id", other.id).putExtra("intent_key_user_name", "Dan Direct");
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list);
        Jobs.waitFor("latest page", () -> list.getCount() == 10);
        // Opening the thread marks it read on the server, which shows in the inbox JSON.
        Jobs.waitFor("marked read", () -> inbox(me).contains("\"is_opened\":true"));

        // Scrolls to the top and lets the screen settle before the load-more control is tapped.
        list.setSelection(0);
        Jobs.settle(200);
        screen.findViewById(R.id.txtLoadMore).performClick();
        Jobs.waitFor("older messages", () -> list.getCount() == 12);

        ((EditText) screen.findViewById(R.id.edtMessage)).setText("Hi Dan");
        screen.findViewById(R.id.imgBttnMsgSend).performClick();
        Jobs.waitFor("sent", () -> list.getCount() == 13);
        // The sent message is checked from the other user's side of the thread.
        assertTrue(other.api("GET", "messages/" + me.id, null).contains("\"body\":\"Hi Dan\""));
    }

    /**
     * Rethrows any failure unchecked, so the wait's lambda can call it.
     */
    private static String inbox(User me) {
        try {
            return new JSONObject(me.api("GET", "messages/all_messages", null)).getJSONArray("messages").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
