/*
 * Robolectric tests of following from another user's profile, which Others.openProfile reaches
 * through the Discover search. Each test first sets privacy and follow state by calling the server
 * as the users involved, then builds HomeActivity and taps the profile's buttons. After each tap
 * it checks the follow button's drawable, the follower count text, and the server's view of the
 * link through seenBy. The follow button's id is imgbtnRight_in, and it is looked up either once
 * and kept or again for each check.
 */
package com.renretia.android.people;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Follow, unfollow, and a private account's follow requests, from the profile. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    /** The other user as the given user sees it. */
    private static JSONObject seenBy(User viewer, User user) throws Exception {
        // Reads users/{id} with the viewer's own session and returns the inner user object, so
        // flags such as is_following describe the link from the viewer's side. For example,
        // seenBy(me, zel) tells whether me follows zel.
        return new JSONObject(viewer.api("GET", "users/" + user.id, null)).getJSONObject("user");
    }

    @Test
    public void followThenUnfollowWithConfirmation() throws Exception {
        User me = User.me("Fay Follower", "fay.follower@example.com");
        User zel = User.seed("Zelda Zest", "zelda.zest@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Others.openProfile(home, zel.name);
        View button = home.findViewById(R.id.imgbtnRight_in);
        // The first tap follows zel, so her follower count goes from 0 to 1 and the button
        // switches to custum_follow_selector.
        button.performClick();
        Jobs.waitFor("the follow", () -> Jobs.text(home, R.id.txtFollower).startsWith("1"));
        assertEquals(R.drawable.custum_follow_selector, Others.image(button));
        assertTrue(seenBy(me, zel).getBoolean("is_following"));

        // A second tap on the same button unfollows, but only after the confirmation. The count
        // then returns to 0 and the button to custum_unfollow_selector.
        button.performClick();
        Jobs.confirm();
        Jobs.waitFor("the unfollow", () -> Jobs.text(home, R.id.txtFollower).startsWith("0"));
        assertEquals(R.drawable.custum_unfollow_selector, Others.image(button));
        assertFalse(seenBy(me, zel).getBoolean("is_following"));
    }

    @Test
    public void privateAccountsRequestAcceptAndReject() throws Exception {
        User me = User.me("Pru Private", "pru.private@example.com");
        // The signed-in account is made private before rex and ria ask to follow. Their follows
        // therefore arrive as requests that the profile can accept or reject.
        me.api("PUT", "users/" + me.id, "user[is_private]=true");
        User pam = User.seed("Pam Closed", "pam.closed@example.com");
        // Pam is private too, so tapping follow on her profile sends a request. The button shows
        // ic_requestsent instead of a follow.
        pam.api("PUT", "users/" + pam.id, "user[is_private]=true");
        User rex = User.seed("Rex Requester", "rex.requester@example.com");
        User ria = User.seed("Ria Rejected", "ria.rejected@example.com");
        rex.api("POST", "users/" + me.id + "/follow", "");
        ria.api("POST", "users/" + me.id + "/follow", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Others.openProfile(home, pam.name);
        home.findViewById(R.id.imgbtnRight_in).performClick();
        Jobs.waitFor("the request", () -> Others.image(home.findViewById(R.id.imgbtnRight_in)) == R.drawable.ic_requestsent);
        assertTrue(seenBy(pam, me).getBoolean("has_got_follow_request"));

        Others.openProfile(home, rex.name);
        // Because rex has a pending request, his profile shows following_container with the accept
        // and reject buttons. Accepting hides it, and rex then follows the signed-in user.
        assertEquals(View.VISIBLE, home.findViewById(R.id.following_container).getVisibility());
        home.findViewById(R.id.img_bttn_accept_request).performClick();
        Jobs.waitFor("the accept", () -> home.findViewById(R.id.following_container).getVisibility() == View.GONE);
        assertTrue(seenBy(rex, me).getBoolean("is_following"));

        Others.openProfile(home, ria.name);
        // Rejecting ria also hides the container. She must not follow the signed-in user, and no
        // pending request may remain between them.
        home.findViewById(R.id.imgbttn_cancel_request).performClick();
        Jobs.waitFor("the reject", () -> home.findViewById(R.id.following_container).getVisibility() == View.GONE);
        assertFalse(seenBy(ria, me).getBoolean("is_following"));
        assertFalse(seenBy(me, ria).getBoolean("has_got_follow_request"));
    }

    /** A private account stayed locked for the followers it had accepted. */
    @Test
    public void anAcceptedFollowerSeesAPrivateAccount() throws Exception {
        User me = User.me("Abe Accepted", "abe.accepted@example.com");
        User pia = User.seed("Pia Guarded", "pia.guarded@example.com");
        // Pia is private, the signed-in user asks to follow her, and she accepts through
        // accept_request. By the time the activity is built, the follow is already in place.
        pia.api("PUT", "users/" + pia.id, "user[is_private]=true");
        me.api("POST", "users/" + pia.id + "/follow", "");
        pia.api("POST", "users/" + me.id + "/accept_request", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Pia's post is created after the activity is built and is not marked private, so her
        // profile has at least one post to list.
        pia.post("&post[caption]=guarded&post[is_private]=false");
        Others.openProfile(home, pia.name);
        // As an accepted follower, the signed-in user must not see the private-account notice and
        // must be able to message her.
        assertEquals(View.GONE, home.findViewById(R.id.txt_private_user).getVisibility());
        assertTrue(home.findViewById(R.id.imgBttnMessage_in).isEnabled());
        // The post list may not exist until the profile loads it, so the wait checks for a null
        // view before counting its rows.
        Jobs.waitFor("the posts", () -> home.findViewById(R.id.list) != null
                && ((RecyclerView) home.findViewById(R.id.list)).getChildCount() >= 1);
    }
}
