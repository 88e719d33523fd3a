/*
 * Base activity that the app's screens extend. On create it sets up the shared Universal Image
 * Loader and its display options, then passes each lifecycle event (created, started, resumed,
 * paused, stopped) to the application object and registers itself as the current activity. It also
 * offers progress-dialog helpers that keep at most one dialog in a field, several status-bar
 * styling variants for Lollipop and later, and a connectivity check. Its cache reader pulls a
 * Volley cache entry by URL, decodes it as UTF-8 and passes it to parseCachedData, which does
 * nothing here, as do the three count hooks.
 */
package com.renretia.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Cache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renretia.android.R;
import com.renretia.android.app.StylApplication;
import com.renretia.android.receiver.BaseReceiverActivity;
import com.renretia.android.utils.ProgressDialog;
import com.renretia.android.utils.Utility;

import java.io.UnsupportedEncodingException;

import nilzor.ottovolley.ServiceLocator;

public class BaseActivity extends BaseReceiverActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    public static final int START_PAGE = 0;
    private ProgressDialog progressDialog;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    protected ImageLoaderConfiguration configuration;
    private StylApplication mMyApp;

    /**
     * Holds the int from a MenuItems constant, not the enum itself; it starts at FEED, whose value
     * is 0.
     */
    protected int selectedMenuItem = MenuItems.FEED.getValue();

    protected enum MenuItems {

        /**
         * Each constant carries an explicit int from 0 (FEED) to 8 (LOGOUT), equal to its position
         * in this list; getValue returns that number.
         */
        FEED(0), POST_A_STYL(1), INNER_CIRCLE(2), STYL_PRO(3), I_M_FOLLOWING(4), REWARDS(5), SALE_ALERTS(6), MYPROFILE(7), LOGOUT(8);

        // declaring private variable for getting values
        private final int value;

        // getter method
        public int getValue() {
            return this.value;
        }

        // constructor to set value to variables
        MenuItems(int value) {
            this.value = value;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else, so a subclass can use imageLoader and options right after
        // calling super.onCreate, as BuyNowWebViewActivity does.
        initImageLoader();
        // The application context must be a StylApplication or this cast throws; mMyApp is read by
        // the later lifecycle overrides, which Android always runs after onCreate.
        mMyApp = (StylApplication) this.getApplicationContext();
        mMyApp.onActivityCreated(this, savedInstanceState);
        StylApplication.setmCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        // Each lifecycle override calls super first and then reports the same event for this
        // activity to the application object.
        super.onResume();
        mMyApp.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMyApp.onActivityPaused(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        mMyApp.onActivityStopped(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMyApp.onActivityStarted(this);
    }


    public BaseActivity() {
        super();
    }

    /**
     * show loading indicator
     */
    public void showProgressDialog(String message) {
        // Any exception from building or showing the dialog is caught and dropped, so a failure
        // leaves no dialog visible and no error raised.
        try {

            // Any earlier dialog is dismissed first, then each call replaces the stored dialog.
            hideProgressDialog();
            progressDialog = new ProgressDialog(this, message);

            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Variant without a message: the new dialog is marked non-cancelable and show() is called
     * without the isShowing check used by the message variant.
     */
    public void showProgressDialog() {
        try {

            hideProgressDialog();
            progressDialog = new ProgressDialog(this);

            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog.setCancelable(false);
            }

            progressDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * hide loading indication
     */
    public void hideProgressDialog() {
        // Only a dialog that is currently showing is dismissed and cleared; a stored dialog that
        // is not showing stays in the field. A dismiss error is printed, and the field is still
        // set to null.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog = null;

            }

        }
    }

    /**
     * Applies only on Lollipop and later; older releases get no change. FLAG_LAYOUT_NO_LIMITS lets
     * the window lay out under the status bar, and translucency is cleared so the status_bar_color
     * resource is drawn.
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * Unlike setStatusBarColor(), this clears FLAG_LAYOUT_NO_LIMITS so content stays below the
     * status bar, and it adds the translucent-status flag instead of clearing it.
     */
    public void setStatusBarColorNoOverLap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * Same as setStatusBarColor() but takes a color int, and it leaves FLAG_LAYOUT_NO_LIMITS as it
     * is.
     */
    public void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(statusBarColor);

        }
    }

    /**
     * Adds FLAG_FULLSCREEN along with system-bar background drawing; the translucent-status flag
     * is neither added nor cleared here.
     */
    public void setStatusBarForHomeActivity(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            window.setStatusBarColor(statusBarColor);

        }
    }

    public void showNetworkErrorToast() {
        Utility.showToast(this, "There is some problem in your network connection. Please try again later.");
    }

    /**
     * Returns true only when the connectivity service exists, reports an active network, and that
     * network isConnected; a missing service or no active network yields false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        if (null != connectivityManager) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != activeNetworkInfo) {
                if (activeNetworkInfo.isConnected()) {
                    isNetworkAvailable = true;
                }
            }
        }
        return isNetworkAvailable;
    }

    /**
     * ImageLoader is a process-wide singleton, so init runs only on the first call in the process,
     * using a default configuration built from that activity. The options are rebuilt on every
     * call.
     */
    public void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (configuration == null) {
            configuration = ImageLoaderConfiguration.createDefault(this);
        }

        if (!imageLoader.isInited()) {
            imageLoader.init(configuration);
        }

        // Empty URIs and failed loads both show the same default drawable. RGB_565 stores 2 bytes
        // per pixel instead of 4, so a 100x100 image takes 20,000 bytes rather than 40,000.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default_follow__following)
                .showImageOnFail(R.drawable.ic_default_follow__following)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public void updateMessageCount() {
        //to be implemented by sub classes
    }

    @Override
    public void updateInnerCircleCount() {
        //to be implemented by sub classes
    }

    @Override
    public void updateSaleCount(int nSaleCount) {
        //to be implemented by sub classes
    }

    /**
     * Tries to read the cache data for a given url.
     *
     * @param url Url to be searched for in the cache.
     */
    protected void loadCachedData(final String url) {
        // A null or empty URL returns before the Volley cache is touched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Cache cache = ServiceLocator.VolleyRequestQueue.getCache();
        final Cache.Entry entry = cache.get(url);
        if (entry != null) {
            // The outer catch also receives exceptions thrown by a subclass's parseCachedData;
            // they are only printed.
            try {
                final String data = new String(entry.data, "UTF-8");
                // A decoded empty string is logged the same way as a missing entry, and
                // parseCachedData is not called.
                if (!TextUtils.isEmpty(data)) {
                    parseCachedData(url, data);
                } else {
                    Log.e(TAG, "Url in cache not found!");
                }
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e(TAG, "Url in cache not found!");
        }
    }

    /**
     * Reached only with a non-empty URL and non-empty data; it does nothing in this class.
     */
    protected void parseCachedData(final String url, final String cacheData) {
        //To be implemented by sub classes
    }
}
