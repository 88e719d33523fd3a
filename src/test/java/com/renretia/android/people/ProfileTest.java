package com.renretia.android.people;

import android.content.Intent;

import com.renretia.android.Jobs;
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

/** J25: the profile, one's own from the menu and another's from a tap on the user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void ownProfileFromTheMenu() throws Exception {
        Others me = Others.me("Pia Profile", "pia.profile@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        me.post("first", true);
        Others.menu(home, 7);
        Others.profileLoaded(home);
        assertEquals("MY PROFILE", Others.text(home, R.id.txt_header_in));
        assertEquals(me.name, Others.text(home, R.id.txtUserName));
        assertEquals("1\nPosts", Others.text(home, R.id.txtPost));
        home.findViewById(R.id.imgbtnRight_in).performClick();
        Jobs.settle(300);
        assertTrue(Others.shown(home) instanceof SettingsFragment);

        Others.menu(home, 7);
        Others.profileLoaded(home);
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Jobs.settle(300);
        assertTrue(Others.shown(home) instanceof MessageFragment);
    }

    @Test
    public void anotherProfileMessagesOrChatsWithAStylPro() throws Exception {
        Others.me("Dan Visitor", "dan.visitor@example.com");
        Others zoe = Others.seed("Zoe Zephyr", "zoe.zephyr@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Others.openProfile(home, zoe.name);
        assertEquals("PROFILE", Others.text(home, R.id.txt_header_in));
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(zoe.id, conversation.getIntExtra("intent_key_user_id", 0));

        Others.openProfile(home, "Ava Stone");
        home.findViewById(R.id.imgBttnMessage_in).performClick();
        Jobs.settle(300);
        assertTrue(Others.shown(home) instanceof StylProTimerFragment);
    }
}
