/*
 * Loads the page named by the buy_now_url intent extra in a WebView under a custom "buy now"
 * header, with an optional brand image from buy_now_brand_url. The inner WebViewClient keeps every
 * link inside the same WebView and toggles the progress bar while pages load. Back presses walk
 * the WebView history before leaving the activity, and each run of onCreate records a CleverTap
 * click-out event.
 */
package com.renretia.android.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.clevertap.CleverTapEventHandler;

public class BuyNowWebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String url = null;
    private ActionBar mActionBar;
    private ImageButton backbtn;
    private ImageView brandImg;
    private View mCustomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_buy_now);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
        setStatusBarColorNoOverLap();
        brandImg = (ImageView) findViewById(R.id.img_brand);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new BuyNowWebViewClient());
        // JavaScript is on; overview mode is set together with a disabled wide viewport.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // The activity must be started with an extras bundle, or getExtras() returns null and this
        // line throws. The brand image and its v2 divider change visibility only when buy_now_url
        // is present.
        if (getIntent().getExtras().getString("buy_now_url") != null) {
            url = getIntent().getExtras().getString("buy_now_url");
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("buy_now_brand_url"))) {
                // imageLoader is ready at this point because BaseActivity.onCreate initialized it
                // during the super call.
                imageLoader.displayImage(getIntent().getExtras().getString("buy_now_brand_url"), brandImg);
                findViewById(R.id.v2).setVisibility(View.VISIBLE);
                brandImg.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.v2).setVisibility(View.GONE);
                brandImg.setVisibility(View.GONE);
            }
        }
        webView.loadUrl(url);

        // The event is sent every time onCreate runs, including when the activity is recreated.
        CleverTapEventHandler.clickedOutToARetailerSite();
    }

    private class BuyNowWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            super.onPageStarted(view, url, facIcon);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // Every link is loaded into this same WebView and true is returned, so navigation
            // never leaves the activity; the progress bar stays visible until onPageFinished.
            progressBar.setVisibility(View.VISIBLE);

            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            // Also dismisses any dialog opened through the BaseActivity progress helpers.
            hideProgressDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited in the WebView and closes the activity only when
        // there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setUpActionBar() {

        mCustomView = LayoutInflater.from(this).inflate(R.layout.inf_header, null);

        mActionBar = getSupportActionBar();
        TextView txt = (TextView) mCustomView.findViewById(R.id.txt_header);
        txt.setText(getString(R.string.buy_now_caps));
        backbtn = (ImageButton) mCustomView.findViewById(R.id.imgbtnLeft);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The background is set twice: the later transparent_drawable call is the one left in
        // effect.
        mActionBar.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.list_background)));

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone, which
        // matches the effect of the three setters before it.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent_drawable));
    }

}
