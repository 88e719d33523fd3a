/*
 * Loads a Twitter sign-in page in a WebView and hands the OAuth verifier back to the caller. The
 * caller passes the page URL under EXTRA_URL. When the WebView is about to open a URL containing
 * the callback string, the verifier query parameter is read and returned in a RESULT_OK intent
 * under the same key name, and the activity finishes.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renretia.android.R;

public class TwitterDialogActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller puts the sign-in page URL.
     */
    public static String EXTRA_URL = "extra_url";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setStatusBarColorNoOverLap();

        setTitle("Login");
        String url = getIntent().getStringExtra(EXTRA_URL);

        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        if (url == null) {
            Log.e("Twitter", "URL cannot be null");
            finish();
            return;
        }

        // The dialog is hidden when a page finishes, when a load error is reported, or on any
        // navigation that is not the callback.
        showProgressDialog(getString(R.string.loading));
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(url);
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgressDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matches the callback string anywhere in the URL, not only as a prefix.
            if (url.contains(getResources().getString(R.string.twitter_callback))) {
                Uri uri = Uri.parse(url);
                // getQueryParameter returns null when the parameter is absent, so the result extra
                // can be null.
                String oauthVerifier = uri.getQueryParameter(getString(R.string.twitter_oauth_verifier));

                Intent intent = new Intent();
                intent.putExtra(getString(R.string.twitter_oauth_verifier), oauthVerifier);
                setResult(RESULT_OK, intent);
                finish();
                // Returning true stops the WebView from loading the callback URL itself.
                return true;
            }
            hideProgressDialog();
            // Returning false lets the WebView load this URL normally.
            return false;
        }
    }
}
