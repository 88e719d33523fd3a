/*
 * Shows a gift-card redemption page in a WebView, taking the page address from the launching
 * Intent under KEY_GIFT_CARD_URL. onCreate sets up the header, the close button and the WebView,
 * then loads the address. The inner client keeps every link inside the same WebView and shows the
 * progress bar from page start until the page finishes or fails. Back presses step through the
 * WebView history before the screen closes with a slide animation.
 */
package com.renretia.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretia.android.R;

public class RedeemActivity extends BaseActivity {

    /**
     * Intent extra key callers use to pass the page address; an absent or empty value leaves the
     * WebView blank.
     */
    public static final String KEY_GIFT_CARD_URL = "key_gift_card_url";

    private String giftCardUrl;

    private ProgressBar progressBar;

    private WebView webView;

    private ImageButton imgbtnLeft;

    private TextView txt_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reedeem);

        setStatusBarColorNoOverLap();

        txt_header = (TextView) findViewById(R.id.txt_header);
        imgbtnLeft = (ImageButton) findViewById(R.id.imgbtnLeft);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        txt_header.setText("GIFT REDEEM");

        imgbtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // The client is set before loadUrl so that the first page's start and finish events
        // already drive the progress bar.
        webView.setWebViewClient(new BuyNowWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // Expects the Intent to carry extras; the page is loaded only when the value under the key
        // is non-empty.
        if (getIntent().getExtras().containsKey(KEY_GIFT_CARD_URL) && !TextUtils.isEmpty(getIntent().getExtras().getString(KEY_GIFT_CARD_URL))) {
            giftCardUrl = getIntent().getExtras().getString(KEY_GIFT_CARD_URL);
            Log.i("URL",giftCardUrl);
            webView.loadUrl(giftCardUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // With history, e.g. after following two links, two back presses return to the first page
        // and a third closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActivity();
        }
    }

    /**
     * This method used to close activity.
     */
    private void finishActivity() {
        finish();
        // Called right after finish so that closing uses the slide animations instead of the
        // default transition.
        overridePendingTransition(R.anim.slide_nrml_up, R.anim.slide_out_up);
    }

    private class BuyNowWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            // Loading the url here and returning true keeps navigation in this WebView rather than
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The bar is hidden on load errors as well as on a finished page.
            progressBar.setVisibility(View.GONE);

        }
    }


}
