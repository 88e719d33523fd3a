/*
 * Shows a page whose URL arrives in the "ImageUrl" extra, in a WebView under a custom action-bar
 * header. The header title is the terms or the privacy-policy string, chosen by the URL suffix.
 * Every link tap goes through setAction: tel: opens the dialer, mailto: opens an email send
 * intent, and anything else loads in the same WebView. Both the Back button and the header arrow
 * step back through the WebView history before leaving the activity.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretia.android.R;

/**
 * This activity load the webView
 */
public class WebViewActivity extends BaseActivity {

    //This is the web view for displaying the legal contents
    private WebView mWebView;

    //This is the progressbar for showing the loading
    private ProgressBar mProgressbar;

    /**
     * Read from the "ImageUrl" extra. setUpActionBar calls endsWith on it, so it must be non-null.
     */
    private String mLoadUrl;

    private TextView mTxtHeader;
    private ImageView mImageArrow;
    private ActionBar mActionBar;
    private View mCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_webview);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setStatusBarColorNoOverLap();

        // Read before setUpActionBar because the header title depends on this URL.
        mLoadUrl = getIntent().getStringExtra("ImageUrl");
        setUpActionBar();
        // mWebView stays null until init runs, so init must come before the client is set and
        // before OpenWebView.
        init();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating by itself, so each load goes
                // through setAction. The bar is hidden there for tel: and mailto:, and in
                // onPageFinished otherwise.
                mProgressbar.setVisibility(View.VISIBLE);
                setAction(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressbar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressbar.setVisibility(View.GONE);
            }
        });
        OpenWebView(mLoadUrl);
    }

    /**
     * This for initialize the web view
     */
    private void OpenWebView(String url) {
        // JavaScript is turned on before the first load so it also applies to that page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.loadUrl(url);
    }


    /**
     * @param src
     * @return This method use for set action for webview
     * tel: links open the dialer, mailto: links open a send intent,
     * anything else is loaded in the web view
     *
     */
    private boolean setAction(String src) {

        // Every branch returns true. shouldOverrideUrlLoading returns its own true whatever this
        // result is.
        if (src.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(src));
            startActivity(intent);
            mProgressbar.setVisibility(View.GONE);
            return true;

        } else if (src.startsWith("mailto:")) {
            // Only the recipient part goes to sendEmail, so any subject or body in the link's
            // query is not carried over.
            MailTo mailto = MailTo.parse(src);
            sendEmail(mailto.getTo());
            mProgressbar.setVisibility(View.GONE);
            return true;
        } else {
            // Loading here instead of letting the WebView handle the URL keeps all navigation in
            // this method. onPageStarted and onPageFinished then show and hide the progress bar.
            mWebView.loadUrl(src);
            return true;
        }
    }

    /**
     * This is used to send a mail to the given address
     *
     * @param email
     */
    private void sendEmail(String email) {

        Intent mail = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        mail.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(mail);

    }

    /**
     * This method innitialize the value
     */
    private void init() {

        mWebView = (WebView) findViewById(R.id.account_policy_webview);
        mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    private void setUpActionBar() {
        // Inflated with no parent because the view is handed to the action bar as its custom view
        // below.
        mCustomView = LayoutInflater.from(this).inflate(R.layout.inf_header, null);
        mActionBar = getSupportActionBar();
        mTxtHeader = (TextView) mCustomView.findViewById(R.id.txt_header);

        mImageArrow = (ImageView) mCustomView.findViewById(R.id.imgbtnLeft);
        mImageArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Same rule as onBackPressed, except that with no history it calls finish directly.
               if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Only a terms page URL (ending in /terms) shows the terms title. Every other URL shows the
        // privacy-policy title.
        if (mLoadUrl.endsWith("/terms")) {
            mTxtHeader.setText(getResources().getString(R.string.terms_services));
        }else {
            mTxtHeader.setText(getResources().getString(R.string.private_policy));
        }
        // A later call on the same action bar replaces this color with the transparent drawable.
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background)));

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Replaces all display flags with only DISPLAY_SHOW_CUSTOM, so home and title stay hidden
        // and only the custom header shows.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

    }
}
