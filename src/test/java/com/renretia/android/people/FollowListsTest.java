/*
 * Robolectric tests that drive HomeActivity through the signed-in user's follower and following
 * tabs and the Discover list, act on single rows, and check the result both on screen and on the
 * server. Each test seeds users and follow links by calling the server as each user, builds the
 * activity, and opens a menu entry by index with Jobs.menu. It then polls with Jobs.waitFor until
 * the screen shows the server's reply. Rows are found by the name text they show through
 * Others.inRow, and each step looks the row up again instead of keeping a view.
 */
package com.renretia.android.people;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The followers and following tabs of the profile, and Discover from the menu, with their row actions. */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    /**
     * The followers tab, the following tab and Discover all show their rows in the view with id
     * mypost_list, so this one lookup serves both tests.
     */
    private static ViewGroup list(HomeActivity home) {
        return (ViewGroup) home.findViewById(R.id.mypost_list);
    }

    @Test
    public void followersAndFollowingTabs() throws Exception {
        // The signed-in user starts with one follower (fan) and one followed user (idol), so both
        // tabs have exactly one row to act on.
        User me = User.me("Lou Lists", "lou.lists@example.com");
        User fan = User.seed("Fan Fanning", "fan.fanning@example.com");
        User idol = User.seed("Ida Idol", "ida.idol@example.com");
        fan.api("POST", "users/" + me.id + "/follow", "");
        me.api("POST", "users/" + idol.id + "/follow", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu entry 7 leads to the signed-in user's own profile, which profileLoaded waits for as
        // a MyProfileFragment with its counts filled in.
        Jobs.menu(home, 7);
        Others.profileLoaded(home);

        home.findViewById(R.id.txtFollower).performClick();
        Jobs.waitFor("the followers", () -> Others.inRow(list(home), R.id.txt_user_name, fan.name, R.id.img_follow_status) != null);
        // Tapping the follow icon on fan's row follows fan back, so the following count goes from
        // 1 to 2, and the wait keys on that leading digit.
        Others.inRow(list(home), R.id.txt_user_name, fan.name, R.id.img_follow_status).performClick();
        Jobs.waitFor("the follow back", () -> Jobs.text(home, R.id.txtFollowing).startsWith("2"));
        assertEquals(R.drawable.ic_following_feed, Others.image(Others.inRow(list(home), R.id.txt_user_name, fan.name, R.id.img_follow_status)));

        home.findViewById(R.id.txtFollowing).performClick();
        Jobs.waitFor("the following", () -> Others.inRow(list(home), R.id.txt_user_name, idol.name, R.id.img_follow_status) != null);
        // Unfollowing idol asks for a confirmation first, and the count only drops from 2 to 1
        // after Jobs.confirm.
        Others.inRow(list(home), R.id.txt_user_name, idol.name, R.id.img_follow_status).performClick();
        Jobs.confirm();
        Jobs.waitFor("the unfollow", () -> Jobs.text(home, R.id.txtFollowing).startsWith("1"));
        // The server's following list must still name fan and no longer name idol, so the screen's
        // count matches the stored links.
        String following = me.api("GET", "users/" + me.id + "/following", null);
        assertTrue(following.contains(fan.name));
        assertFalse(following.contains(idol.name));
    }

    @Test
    public void discoverFromTheMenu() throws Exception {
        User me = User.me("Dora Discover", "dora.discover@example.com");
        // A second user is seeded so that Discover has someone other than the signed-in user to
        // suggest.
        User.seed("Sid Suggested", "sid.suggested@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Jobs.menu(home, 4);
        assertEquals("DISCOVER", Jobs.text(home, R.id.txt_header));
        Jobs.waitFor("Discover", () -> list(home).getChildCount() > 1);
        ViewGroup row = (ViewGroup) list(home).getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.txt_user_name)).getText().toString();
        // inRow returns null when no row shows the name, so this asserts that the signed-in user
        // is not suggested to herself.
        assertNull(Others.inRow(list(home), R.id.txt_user_name, me.name, R.id.image_user));
        row.findViewById(R.id.img_follow_status).performClick();
        // The icon leaves ic_follows_feed whether the tap made a follow or a follow request, so
        // the wait accepts either outcome.
        Jobs.waitFor("the follow", () -> Others.image(row.findViewById(R.id.img_follow_status)) != R.drawable.ic_follows_feed);
        // The first row's name is URL-encoded and searched, and the first hit is taken as the user
        // who was tapped. Either flag then counts as success.
        JSONObject user = new JSONObject(me.api("GET", "users?search=" + URLEncoder.encode(name, "UTF-8"), null))
                .getJSONArray("users").getJSONObject(0);
        assertTrue(user.getBoolean("is_following") || user.getBoolean("has_follow_request"));
    }
}
