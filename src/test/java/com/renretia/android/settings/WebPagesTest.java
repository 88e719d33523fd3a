/*
 * Checks that web pages open from three screens. Two tests, the terms and privacy check and the
 * buy-now check, sign in through Jobs.login first. page builds the WebViewActivity that the
 * settings or sign-up screen started, checks its loaded URL and returns its header title. The
 * buy-now test opens a product screen, taps buy, and checks the retailer URL, the header and the
 * last analytics event.
 */
package com.renretia.android.settings;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.renretia.android.Jobs;
import com.renretia.android.R;
import com.renretia.android.activity.BuyNowWebViewActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.SignUpActivity;
import com.renretia.android.activity.StylInfoActivity;
import com.renretia.android.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** Opens the page the screen started; returns its header title, after checking the page loaded. */
    private static String page(Intent started, String url) {
        // Built from the intent the other screen started; the web view is looked up by its own id,
        // account_policy_webview.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.account_policy_webview)).getLastLoadedUrl());
        return header(web);
    }

    private static String header(AppCompatActivity activity) {
        // The title lives in the support action bar's custom view, not in the activity layout.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.txt_header)).getText().toString();
    }

    @Test
    public void termsAndPrivacyFromSettingsAndSignUp() {
        // The sign-in must come before settingsScreen builds HomeActivity.
        Jobs.login("Reading User", "webpages1@example.com");
        HomeActivity home = SettingsTest.settingsScreen();

        home.findViewById(R.id.linear_term_services).performClick();
        // getNextStartedActivity removes the intent it returns, so the privacy tap's intent is the
        // next one taken.
        assertEquals("TERMS OF SERVICE", page(shadowOf(home).getNextStartedActivity(), "http://www.appsite.example/terms"));
        home.findViewById(R.id.linear_policy).performClick();
        assertEquals("PRIVACY POLICY", page(shadowOf(home).getNextStartedActivity(), "http://www.appsite.example/privacy"));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView conditions = signUp.findViewById(R.id.textView_privacy_conditions);
        // The conditions text is a Spanned with clickable links; the first link is the terms page,
        // served from a different host than the settings link.
        ClickableSpan[] links = ((Spanned) conditions.getText()).getSpans(0, conditions.length(), ClickableSpan.class);
        links[0].onClick(conditions);
        assertEquals("TERMS OF SERVICE", page(shadowOf(signUp).getNextStartedActivity(), "http://www.fashionapp.example/terms"));
    }

    @Test
    public void buyNowOpensTheRetailerPage() {
        Jobs.login("Buying User", "webpages2@example.com");
        // The product screen loads the catalog entry named by this extra.
        StylInfoActivity info = Robolectric.buildActivity(StylInfoActivity.class,
                new Intent().putExtra("intent_key_catalog_id", "500001")).setup().get();
        // A fixed pause lets the product load before buy is tapped.
        Jobs.settle(1500);
        info.findViewById(R.id.bttnBuyNow).performClick();
        BuyNowWebViewActivity buyNow = Robolectric.buildActivity(BuyNowWebViewActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("https://www.shopfront.example/p/500001", shadowOf((WebView) buyNow.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("BUY NOW", header(buyNow));
        // Only the name of the most recent event is checked.
        assertEquals("Clicked Out to a Retailer Site", CleverTapAPI.EVENTS.get(CleverTapAPI.EVENTS.size() - 1).first);
    }
}
