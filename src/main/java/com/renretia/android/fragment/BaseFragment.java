/*
 * Shared base for fragments hosted in a FragmentActivity whose layout carries a common header
 * (left button, title, search box, cross button, right button, progress bar). The host activity is
 * stored in onAttach and cleared in onDetach, and the header views are looked up from the activity
 * in onActivityCreated, so the header helpers only work after that point. The helpers switch the
 * header between title mode and search mode, show and hide a single progress dialog, check
 * connectivity, and replace the content container with another fragment on the back stack. While
 * resumed, the fragment listens for the end-chat broadcast and pushes a feedback screen.
 * Subclasses implement onRefresh and may override parseCachedData, which loadCachedData feeds with
 * a Volley cache entry's body.
 */
package com.renretia.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.renretia.android.R;
import com.renretia.android.activity.BaseActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.ProgressDialog;
import com.renretia.android.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;

import nilzor.ottovolley.ServiceLocator;

public abstract class BaseFragment extends Fragment {
    /**
     * Both drawable ids double as switch keys in changeVisibiltyActionBarItem, which picks the
     * left button's click behaviour from the icon passed in.
     */
    public static final int DRAWABLE_NAV = R.drawable.ic_nav_app;
    public static final int DRAWABLE_BACK = R.drawable.ic_back;
    public final static int START_PAGE = 1;
    private final static String TAG = BaseActivity.class.getSimpleName();
    protected ImageButton backButton;
    protected ImageButton searchButton;
    protected TextView txtHeader;
    protected EditText searchBox;
    protected ImageButton crossBtn;
    protected ImageButton imgBttnLeft;
    protected ImageButton imgBttnRight;
    protected RelativeLayout headerEdtitTextLayout;
    protected CircleImageView profile_image;
    protected TextView txtNoRecordFound;
    protected ProgressBar headerProgressBar;
    protected ImageButton stack_icon;
    protected RelativeLayout txtNoRecordFound_feed;
    protected TextView main_text_no_items;
    protected LinearLayout stack_icon_parent_layout;
    /**
     * Resolved from R.color.text_black in onActivityCreated, so it reads 0 before that callback
     * has run.
     */
    public int COLOR_HEADING_DEFAULT;
    /**
     * Set in onAttach and reset to null in onDetach; addFragment and the receiver registration in
     * onResume and onPause depend on it being non-null.
     */
    protected FragmentActivity activity;
    protected InputMethodManager imm;
    /**
     * Reacts only to the "com.renretia.end.chat" action: it resets the user preference, then
     * pushes FeedbackFragment for Styl Pro users and FeedbackRateFragment for everyone else,
     * through addFragment so Back returns here.
     */
    BroadcastReceiver stylProEndChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.renretia.end.chat".equals(intent.getAction())) {
                Utility.resetUserPreference();
                if (StylSharedPrefs.isStylPro()) {
                    FeedbackFragment feedbackPurchase = new FeedbackFragment();
                    addFragment(feedbackPurchase, FeedbackFragment.TAG);
                } else {
                    FeedbackRateFragment feedbackRateFragment = new FeedbackRateFragment();
                    addFragment(feedbackRateFragment, FeedbackRateFragment.TAG);
                }


            }
        }
    };
    /**
     * The one dialog managed by the show and hide methods; hideProgressDialog sets it back to null
     * so the next show builds a fresh one.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialises the ServiceLocator here, before loadCachedData reads
        // ServiceLocator.VolleyRequestQueue.
        ServiceLocator.ensureInitialized(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The header views are searched in the activity rather than in this fragment's view
        // because they belong to the host layout; any may come back null when that layout lacks
        // the id, hence the null checks in the helpers.
        searchButton = (ImageButton) getActivity().findViewById(R.id.search_btn);
        backButton = (ImageButton) getActivity().findViewById(R.id.btn_back);
        searchBox = (EditText) getActivity().findViewById(R.id.editText_search);
        crossBtn = (ImageButton) getActivity().findViewById(R.id.crossButton);
        txtHeader = (TextView) getActivity().findViewById(R.id.txt_header);
        imgBttnRight = (ImageButton) getActivity().findViewById(R.id.imgbtnRight);
        headerEdtitTextLayout = (RelativeLayout) getActivity().findViewById(R.id.editText_layout);
        imgBttnLeft = (ImageButton) getActivity().findViewById(R.id.imgbtnLeft);
        profile_image = (CircleImageView) getActivity().findViewById(R.id.profile_image);
        stack_icon = (ImageButton) getActivity().findViewById(R.id.stack_icon);
        txtNoRecordFound_feed = (RelativeLayout) getActivity().findViewById(R.id.txtNoRecordFound_feed);
        main_text_no_items = (TextView) getActivity().findViewById(R.id.main_text_no_items);
        stack_icon_parent_layout = (LinearLayout) getActivity().findViewById(R.id.stack_icon_parent_layout);
        headerProgressBar = (ProgressBar) getActivity().findViewById(R.id.header_progress_bar);
        if (null != searchBox) {
            searchBox.setHint(R.string.hint_search);
        }
        COLOR_HEADING_DEFAULT = getActivity().getResources().getColor(R.color.text_black);
    }

    protected void showHeaderProgressBar() {
        if (null != headerProgressBar) {
            // Only changes visibility when the bar is not already visible, so repeated calls
            // during loading do nothing.
            if (headerProgressBar.getVisibility() != View.VISIBLE) {
                headerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideHeaderProgressBar() {
        if (null != headerProgressBar) {
            headerProgressBar.setVisibility(View.GONE);
        }
    }

    public abstract void onRefresh();

    /**
     * * This method is for showing progress dialog
     */
    void showProgressDialog(String message) {
        // A new dialog is only created when none is showing, so a second call with a different
        // message while one is visible keeps the first message.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity(), message);
            progressDialog.show();
        }
    }


    /**
     * Unlike the message variant, this dialog is non-cancelable, and show() is called even when
     * the existing dialog is already showing.
     */
    void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * * This method is for hiding progress dialog
     */
    void hideProgressDialog() {
        // Dismiss is wrapped because it can throw once the host window is gone; the field is
        // cleared either way so the next show creates a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * Hook for subclasses; the default ignores cached data.
     */
    protected void parseCachedData(String url, String cachedData){}

    public void showNetworkErrorToast() {
        Utility.showToast(getActivity(), "There is some problem in your network connection. Please try again later.");
    }

    /**
     * Returns false when the fragment is detached, and true only when an active network exists and
     * reports itself connected.
     */
    public boolean isNetworkAvailable() {
        if (getActivity() == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    public void setStatusBarColor() {
        // Window.setStatusBarColor exists from API 21 (Lollipop); older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // The system-bar-background flag has to be set and translucent status cleared,
            // otherwise the colour set below is not drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    public void hideSearchButtonFromHeader() {
        if (searchButton != null) {
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces whatever is in R.id.content_fragment and adds the transaction to the back stack
     * under tag, so Back restores the previous fragment. It uses the activity field, so it only
     * works while attached, and fragment must be a BaseFragment or the cast below throws
     * ClassCastException after the commit is already scheduled.
     */
    void addFragment(Fragment fragment, String tag) {
        /**
         * add to stack
         */
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The count is logged before commit, and commit itself runs asynchronously, so it shows
        // the stack size without the entry being added.
        Log.i(tag, "BackStackEntryCount:"
                + activity.getSupportFragmentManager().getBackStackEntryCount());
        fragmentTransaction.replace(R.id.content_fragment, fragment, tag).addToBackStack(tag).commit();
        // Records the newly shown fragment in the global singleton.
        GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
    }

    /**
     * Sets the left header button's icon and visibility. For the back icon a visible button pops
     * the back stack. For the nav icon, HomeActivity hosts install their own navigation listener.
     * Hiding either one removes the click listener. Any other drawable only changes icon and
     * visibility. Exceptions, such as a null imgBttnLeft, are caught and printed.
     */
    protected void changeVisibiltyActionBarItem(int drawableItem, boolean isVisible) {
        try {
            imgBttnLeft.setImageResource(drawableItem);
            imgBttnLeft.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            switch (drawableItem) {
                case DRAWABLE_BACK:
                    if (isVisible) {
                        imgBttnLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click may arrive after the fragment has been detached, when
                                // getActivity() returns null.
                                if (null != getActivity()) {
                                    getActivity().getSupportFragmentManager()
                                            .popBackStackImmediate();
                                }
                            }
                        });
                    } else {
                        imgBttnLeft.setOnClickListener(null);
                    }
                    break;
                case DRAWABLE_NAV:
                    if (isVisible) {
                        if (getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).setNavigationListenrer();
                        }
                    } else {
                        imgBttnLeft.setOnClickListener(null);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters search mode: it shows the keyboard, focuses the box, shows the edit-text layout, and
     * hides the search, cross, left and right buttons and the title. Only searchBox is
     * null-checked; the other header views are assumed present.
     */
    public void setSearchButtonVisibility() {
        if (null == searchBox) {
            return;
        }
        Utility.showSoftInputKeyboard(getActivity(), searchBox);
        searchBox.setFocusable(true);
        searchBox.requestFocus();
        searchButton.setVisibility(View.GONE);
        crossBtn.setVisibility(View.GONE);
        headerEdtitTextLayout.setVisibility(View.VISIBLE);
        imgBttnLeft.setVisibility(View.GONE);
        imgBttnRight.setVisibility(View.GONE);
        txtHeader.setVisibility(View.GONE);

    }

    /**
     * Leaves search mode: it hides the keyboard, empties the box, and restores the search button,
     * left button and title. The right button is not restored here.
     */
    protected void setBackButtonVisibility() {
        if (null == searchBox) {
            return;
        }
        Utility.hideSoftInputKeyboard(getActivity(), searchBox);
        searchBox.setText("");
        searchButton.setVisibility(View.VISIBLE);
        headerEdtitTextLayout.setVisibility(View.GONE);
        imgBttnLeft.setVisibility(View.VISIBLE);;
        txtHeader.setVisibility(View.VISIBLE);

    }

    /**
     * A first tap while the box holds text only clears it. A tap on an already empty box also
     * leaves search mode, the same way setBackButtonVisibility does. Clearing the text fires the
     * watcher from setTextChangeListenrer, which hides the cross.
     */
    protected void setCrossBtnVisibility() {
        if (null == searchBox) {
            return;
        }
        if (searchBox.getText().toString().length() == 0) {
            Utility.hideSoftInputKeyboard(getActivity(), searchBox);
            searchButton.setVisibility(View.VISIBLE);
            headerEdtitTextLayout.setVisibility(View.GONE);
            imgBttnLeft.setVisibility(View.VISIBLE);
            txtHeader.setVisibility(View.VISIBLE);
        }
        searchBox.setText("");
    }

    /**
     * Shows the cross button only while the box holds text. Each call adds another watcher rather
     * than replacing an earlier one.
     */
    protected void setTextChangeListenrer() {
        if (null == searchBox) {
            return;
        }
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    crossBtn.setVisibility(View.GONE);
                } else {
                    crossBtn.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the search button and collapses the edit-text layout, without touching the keyboard or
     * the box text.
     */
    protected void setVisibleVisibleActionBarView() {
        if (null == searchButton) {
            return;
        }
        searchButton.setVisibility(View.VISIBLE);
        headerEdtitTextLayout.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter("com.renretia.end.chat");
            // Registered with AppConstants.PERMISSION_APP_BROADCAST, so only senders holding that
            // permission reach the receiver; the matching unregister is in onPause under the same
            // activity check.
            activity.registerReceiver(stylProEndChatReceiver, intentFilter, AppConstants.PERMISSION_APP_BROADCAST, null);
        }

        if (null == searchBox) {
            return;
        }
        // Hides any keyboard left open when the fragment comes back to the foreground.
        Utility.hideSoftInputKeyboard(getActivity(), searchBox);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The header progress bar lives in the activity and would otherwise stay visible after
        // this fragment's view is gone.
        hideHeaderProgressBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard is guarded because the activity may already be tearing down.
        try {
            if (null != searchBox) {
                Utility.hideSoftInputKeyboard(getActivity(), searchBox);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity != null) {
            activity.unregisterReceiver(stylProEndChatReceiver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Load cached data from volley cache.
     */
    protected void loadCachedData(String reqUrl) {
        // Uses the request URL as the Volley cache key. The entry body is decoded as UTF-8 and
        // handed to parseCachedData only when non-empty; a missing entry or an empty body is
        // logged instead. Exceptions thrown from parseCachedData are also caught here.
        if (TextUtils.isEmpty(reqUrl)) {
            return;
        }
        Cache cache = ServiceLocator.VolleyRequestQueue.getCache();
        Cache.Entry entry = cache.get(reqUrl);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                if (!TextUtils.isEmpty(data)) {
                    parseCachedData(reqUrl, data);
                } else {
                    Log.e(TAG, "Url in cache not found!");
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Url in cache not found!");
        }
    }
}
