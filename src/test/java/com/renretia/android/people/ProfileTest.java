/*
 * Tests the profile screen in two ways: the user's own profile opened from the home menu, and
 * another user's profile opened through the Others helpers. On the own profile it checks the
 * header, name and post count, then that the right-hand header button leads to settings and the
 * message button to MessageFragment. On another user's profile, the message button either starts
 * ConversationActivity carrying that user's id or, for "Ava Stone", shows StylProTimerFragment.
 */
package com.renretia.android.people;

import android.content.Intent;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.MessageFragment;
import com.renretia.android.fragment.SettingsFragment;
import com.renretia.android.fragment.StylProTimerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, one's own from the menu and another's from a tap on the user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void ownProfileFromTheMenu() throws Exception {
        User me = User.me("Pia Profile", "pia.profile@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        me.post("&post[caption]=first&post[is_private]=true"); // private: no other test's feed shows it
        Jobs.menu(home, 7);
        Others.profileLoaded(home);
        assertEquals("MY PROFILE", Jobs.text(home, R.id.txt_header_in));
        assertEquals(me.name, Jobs.text(home, R.id.txtUserName));
        // The counter shows the post count above the label, here 1 for the single post made above.
        assertEquals("1\nPosts", Jobs.text(home, R.id.txtPost));
        home.findViewById(R.id.imgbtnRight_in).performClick();
        // Gives the fragment change started by the click time to finish before the shown fragment
        // is checked.
        Jobs.settle(300);
        assertTrue(Jobs.shown(home) instanceof SettingsFragment);

        // The profile is opened from the menu again, because settings replaced it on screen.
        Jobs.menu(home, 7);
        Others.profileLoaded(home);
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Jobs.settle(300);
        assertTrue(Jobs.shown(home) instanceof MessageFragment);
    }

    @Test
    public void anotherProfileMessagesOrChatsWithAStylPro() throws Exception {
        User.me("Dan Visitor", "dan.visitor@example.com");
        User zoe = User.seed("Zoe Zephyr", "zoe.zephyr@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Others.openProfile(home, zoe.name);
        assertEquals("PROFILE", Jobs.text(home, R.id.txt_header_in));
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        // Takes the intent the click started; it is null if nothing was started, and then the next
        // line fails.
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        // A default of 0 means a missing extra fails the comparison with zoe's id.
        assertEquals(zoe.id, conversation.getIntExtra("intent_key_user_id", 0));

        // This user is not seeded in this test, yet the same message button must lead to a
        // fragment rather than a new activity.
        Others.openProfile(home, "Ava Stone");
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Jobs.settle(300);
        assertTrue(Jobs.shown(home) instanceof StylProTimerFragment);
    }
}
