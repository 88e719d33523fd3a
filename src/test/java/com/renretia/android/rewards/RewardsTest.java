package com.renretia.android.rewards;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.RedeemActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /** A call to the backend stand-in as the user (form body), for what other jobs' screens would do. */
    public static String api(String token, String method, String path, String form) throws Exception {
        Backend.start();
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app-backend.example/api/v2/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("auth_token", token);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    private String token;

    private HomeActivity rewardsScreen(String name, String email, int posts) throws Exception {
        token = new JSONObject(Jobs.login(name, email)).getString("auth_token");
        for (int i = 0; i < posts; i++) {
            api(token, "POST", "posts", "post[post_type]=0&item_images[0][brand]=Acme");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_menu_items).findViewWithTag(5).performClick();
        Jobs.waitFor("gift cards", () -> home.findViewById(R.id.listView) != null
                && ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount() > 1);
        return home;
    }

    private static void open(HomeActivity home, int card) {
        ListView list = home.findViewById(R.id.listView);
        list.performItemClick(null, card + 1, 0);
    }

    @Test
    public void redeemOfferOpensRedeemScreen() throws Exception {
        HomeActivity home = rewardsScreen("Rewards User", "rewards1@example.com", 8);
        assertEquals("200", ((TextView) home.findViewById(R.id.uploads_text)).getText().toString());

        open(home, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_redeem).performClick();
        Jobs.waitFor("redeemed", () -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.settle(100);

        Intent redeem = shadowOf(home).getNextStartedActivity();
        assertEquals(RedeemActivity.class.getName(), redeem.getComponent().getClassName());
        RedeemActivity page = Robolectric.buildActivity(RedeemActivity.class, redeem).setup().get();
        assertEquals("https://www.shopfront.example/giftcards/redeem", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(0, new JSONObject(api(token, "GET", "rewards", null)).getJSONObject("rewards").getInt("total_points"));
    }

    @Test
    public void tooFewPointsRefused() throws Exception {
        HomeActivity home = rewardsScreen("Poor User", "rewards2@example.com", 1);
        open(home, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.txt_redeem).performClick();
        Jobs.settle(300);
        assertEquals(home.getString(R.string.reward_not_enoungh_points__redeem_prompt), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
