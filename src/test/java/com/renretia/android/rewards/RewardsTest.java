/*
 * Drives the rewards screen in Robolectric. rewardsScreen makes a user with a chosen number of
 * posts, builds HomeActivity, walks two menu rows and waits for the gift-card list. open then taps
 * a card so that its redeem dialog can be pressed. One test redeems with enough points and checks
 * the started RedeemActivity page and a zero backend total. The other redeems with one post and
 * checks the refusal toast and that no activity starts.
 */
package com.renretia.android.rewards;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renretia.android.Jobs;
import com.renretia.android.Jobs.User;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.RedeemActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Set by rewardsScreen; the first test reads it afterwards to query the backend for the point
     * total.
     */
    private User me;

    private HomeActivity rewardsScreen(String name, String email, int posts) throws Exception {
        me = User.me(name, email);
        // The post count sets the balance: eight posts make the header show 200 in the first test,
        // while one post is too few for card 2 in the second.
        for (int i = 0; i < posts; i++) {
            me.post("");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Rewards is opened from I'm Following, whose "DISCOVER" header title it has to replace.
        Jobs.menu(home, 4);
        Jobs.menu(home, 5);
        // open shifts card numbers by one row, so more than one row must be loaded before a card
        // can be tapped.
        Jobs.waitFor("gift cards", () -> home.findViewById(R.id.listView) != null
                && ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount() > 1);
        return home;
    }

    private static void open(HomeActivity home, int card) {
        ListView list = home.findViewById(R.id.listView);
        // No row view is passed and only the position matters: card 1 is list position 2.
        list.performItemClick(null, card + 1, 0);
    }

    @Test
    public void redeemOfferOpensRedeemScreen() throws Exception {
        HomeActivity home = rewardsScreen("Rewards User", "rewards1@example.com", 8);
        assertEquals("200", ((TextView) home.findViewById(R.id.uploads_text)).getText().toString());
        assertEquals("REWARD POINTS", Jobs.text(home, R.id.txt_header));

        open(home, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_redeem).performClick();
        // Pressing redeem replaces the card dialog with another one, which confirm accepts; settle
        // then gives the redeem page's start time to be recorded.
        Jobs.waitFor("redeemed", () -> ShadowDialog.getLatestDialog() != dialog);
        Jobs.confirm();
        Jobs.settle(100);

        RedeemActivity page = Jobs.open(RedeemActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("https://www.shopfront.example/giftcards/redeem", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The whole balance is spent: the header showed 200 before, and the backend reports 0
        // after.
        assertEquals(0, new JSONObject(me.api("GET", "rewards", null)).getJSONObject("rewards").getInt("total_points"));
    }

    @Test
    public void tooFewPointsRefused() throws Exception {
        HomeActivity home = rewardsScreen("Poor User", "rewards2@example.com", 1);
        open(home, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.txt_redeem).performClick();
        // Nothing observable marks the refusal, so a fixed pause comes before the toast check and
        // the check that no activity was started.
        Jobs.settle(300);
        assertEquals(home.getString(R.string.reward_not_enoungh_points__redeem_prompt), Jobs.toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
