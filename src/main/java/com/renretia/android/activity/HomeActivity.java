/*
 * Drives the main screen: a drawer menu whose rows are built from a string array and indexed by
 * MenuItems, a shared header that fragments adjust through setOverLayTheme and setHeaderGone, and
 * one content container. selectMenuItem clears the back stack and puts the row's fragment in
 * place. Notification extras from onCreate or onNewIntent go through openFromIntent, which picks a
 * row and may stack a profile or start another activity. The current fragment is mirrored in
 * GlobalSingleton.baseFragment and refreshed on every back-stack change, and the update methods
 * keep the message, sale-alert and inner-circle badges on the menu rows.
 */
package com.renretia.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renretia.android.R;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.callbacks.StylProSubscriptionDataRecievedListener;
import com.renretia.android.fragment.AvailableStylistFragment;
import com.renretia.android.fragment.BaseFragment;
import com.renretia.android.fragment.CameraFragment;
import com.renretia.android.fragment.DemographicFragment;
import com.renretia.android.fragment.FeedFragment;
import com.renretia.android.fragment.FeedbackFragment;
import com.renretia.android.fragment.FeedbackRateFragment;
import com.renretia.android.fragment.IamFollowingFragment;
import com.renretia.android.fragment.InnerCircleFragment;
import com.renretia.android.fragment.MessageFragment;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.fragment.RewardsFragment;
import com.renretia.android.fragment.SaleAlertsFragment;
import com.renretia.android.fragment.SettingsFragment;
import com.renretia.android.fragment.StylProSubscriptionDialogActivity;
import com.renretia.android.fragment.StylProTimerFragment;
import com.renretia.android.menu.ResideMenuItem;
import com.renretia.android.pojo.SubscriptionBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DemographicUtil;
import com.renretia.android.utils.StylProSubscription;
import com.renretia.android.utils.UrlConstants;
import com.renretia.android.utils.Utility;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

/**
 * The home screen after login: the shared header, the content_fragment container and a side menu
 * whose rows follow MenuItems. Push notification bundles and "fromConversationProfile" pick the
 * screen it opens with.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private FrameLayout contentFragment;
    private ImageButton imgBttnLeft;
    /**
     * One row per menu title, indexed by the same number as the MenuItems getValue().
     */
    private ResideMenuItem[] menuItems;
    /**
     * The last unread count shown, kept so the no-argument update can add one to it.
     */
    private int messageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setStatusBarColorNoOverLap();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
        contentFragment = (FrameLayout) findViewById(R.id.content_fragment);
        imgBttnLeft = (ImageButton) findViewById(R.id.imgbtnLeft);

        // Rows follow the string array in order, and a row index is used as a MenuItems value, so
        // both must list the items in the same order.
        String[] titles = getResources().getStringArray(R.array.home_menu_items);
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.home_menu_items);
        menuItems = new ResideMenuItem[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Only the profile row shows an avatar and the user's name instead of a plain label.
            boolean isProfile = i == MenuItems.MYPROFILE.getValue();
            ResideMenuItem item = new ResideMenuItem(this, isProfile ? R.drawable.default_avtar_img_2 : 0, titles[i]);
            item.setIconVisibility(isProfile ? View.VISIBLE : View.GONE);
            // Both badges start hidden until a count arrives.
            item.set_msg_count_visible(View.GONE);
            item.setUserTitleTextViewVisibility(isProfile ? View.VISIBLE : View.GONE);
            item.setMenuItemsVisibility(isProfile ? View.GONE : View.VISIBLE);
            item.setCountVisibility(View.GONE);
            // The index stored in the tag is what onClick passes to selectMenuItem.
            item.setTag(i);
            item.setOnClickListener(this);
            menuLayout.addView(item);
            menuItems[i] = item;
        }
        setUserProfileImage();
        // The content starts below a white header until a fragment asks for the overlay.
        setOverLayTheme(false);
        setNavigationListenrer();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Popping or pushing a screen resets the header and refreshes the fragment now
                // shown.
                refreshShownFragment();
            }
        });

        // On recreation the restored fragments stay, and neither the start screen nor the
        // subscription offer runs again.
        if (savedInstanceState == null) {
            openFromIntent(getIntent());
            if (StylSharedPrefs.isStylPro()) {
                offerSubscription();
            }
        }
    }

    /**
     * A StylPro whose trial and subscription have run out is offered a new subscription, at most
     * once a day.
     */
    private void offerSubscription() {
        StylProSubscription subscription = new StylProSubscription(this);
        subscription.setSubscriptionListener(new StylProSubscriptionDataRecievedListener() {
            @Override
            public void onSubscriptionDataReceived(SubscriptionBean subscriptionBean) {
                // The time of the last offer in milliseconds, as this method stores it.
                String lastShown = StylSharedPrefs.getLastSubscriptionDialogShownTime();
                long now = System.currentTimeMillis();
                // Example: an offer shown 90,000,000 ms ago is more than DateUtils.DAY_IN_MILLIS
                // (86,400,000), so with no trial and 0 days left it shows again; one shown
                // 3,600,000 ms ago does not.
                if (!subscriptionBean.is_chat_trail() && subscriptionBean.getSubscription_days_left() <= 0
                        && (lastShown == null || now - Long.parseLong(lastShown) > DateUtils.DAY_IN_MILLIS)) {
                    // Stored before starting the dialog activity, so a second callback within the
                    // same day is skipped.
                    StylSharedPrefs.setLastSubscriptionDialogShownTime(String.valueOf(now));
                    startActivity(new Intent(HomeActivity.this, StylProSubscriptionDialogActivity.class));
                }
            }

            // If the details cannot be loaded, nothing is offered.
            @Override
            public void onError() {
            }
        });
        // The check above runs once the details arrive.
        subscription.getSubscriptionDetails();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A notification tapped while the activity exists arrives here and opens its screen the
        // same way.
        openFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also registers this activity in GlobalSingleton.
        GlobalSingleton.getInstance().activity = this;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment instanceof BaseFragment) {
            GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
        }
    }

    /**
     * Opens the screen the extras ask for: the own profile for "fromConversationProfile", else by
     * the push type of a notification bundle; the feed by default.
     */
    private void openFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Push extras carry their kind under "type"; with no extras the feed opens.
        String type = extras == null ? null : extras.getString("type");
        if (intent.hasExtra("fromConversationProfile")) {
            selectMenuItem(MenuItems.MYPROFILE.getValue());
        } else if ("SaleAlert".equals(type)) {
            selectMenuItem(MenuItems.SALE_ALERTS.getValue());
        } else if ("AddInCircle".equals(type)) {
            selectMenuItem(MenuItems.INNER_CIRCLE.getValue());
        } else {
            // Other types open over the feed: the feed's replace is queued first, so back from a
            // stacked profile returns to the feed.
            selectMenuItem(MenuItems.FEED.getValue());
            if (extras == null) {
                return;
            }
            try {
                if ("Message".equals(type)) {
                    Intent conversation = new Intent(this, ConversationActivity.class);
                    // user_id arrives as a string. If it is not a number, parseInt throws, the
                    // catch below logs it, and only the feed stays.
                    conversation.putExtra("intent_key_user_id", Integer.parseInt(extras.getString("user_id")));
                    conversation.putExtra("intent_key_user_name", extras.getString("user_name"));
                    startActivity(conversation);
                } else if ("Follow".equals(type)) {
                    Fragment fragment = new MyProfileFragment();
                    Bundle args = new Bundle();
                    args.putInt("intent_key_user_id", Integer.parseInt(extras.getString("user_id")));
                    args.putString("intent_key_user_name", extras.getString("user_name"));
                    fragment.setArguments(args);
                    // Added to the back stack, unlike menu screens, so the left button goes back
                    // instead of opening the menu.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment, MyProfileFragment.TAG)
                            .addToBackStack(MyProfileFragment.TAG).commit();
                    GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
                } else if ("Comment".equals(type) && extras.containsKey("post_id")) {
                    // Comment and Like differ in link type, and only Comment passes the extras
                    // along.
                    new DemographicUtil(this, extras.getInt("post_id"), DemographicUtil.LinkType.COMMENT.ordinal(), extras).getPostDetail();
                } else if ("Like".equals(type) && extras.containsKey("post_id")) {
                    new DemographicUtil(this, extras.getInt("post_id"), DemographicUtil.LinkType.DEMOGRAPHIC.ordinal(), null).getPostDetail();
                } else if ("VersionUpdate".equals(type) && !TextUtils.isEmpty(StylSharedPrefs.getPlayStoreAppUrl())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StylSharedPrefs.getPlayStoreAppUrl())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only menu rows carry an Integer tag.
        if (v.getTag() instanceof Integer) {
            selectMenuItem((Integer) v.getTag());
        }
    }

    /**
     * Replaces the whole back stack with the fragment of the menu row; LOGOUT logs out.
     */
    private void selectMenuItem(int menuItem) {
        closeMenu();
        // LOGOUT has no fragment; it logs the user out instead.
        if (menuItem == MenuItems.LOGOUT.getValue()) {
            performLogoutOperation();
            return;
        }
        selectedMenuItem = menuItem;
        Fragment fragment;
        String tag;
        int title = 0;
        Bundle args = new Bundle();
        // This marker argument reaches only the fragments that call setArguments below.
        args.putString("home_activity_intent", "home_activity_intent");
        // The row index picks the constant by position; anything not listed, the feed included,
        // falls to FeedFragment.
        switch (MenuItems.values()[menuItem]) {
            case POST_A_STYL:
                fragment = new CameraFragment();
                tag = CameraFragment.TAG;
                break;
            case INNER_CIRCLE:
                fragment = new InnerCircleFragment();
                tag = InnerCircleFragment.TAG;
                break;
            case STYL_PRO:
                fragment = new AvailableStylistFragment();
                tag = AvailableStylistFragment.TAG;
                break;
            case I_M_FOLLOWING:
                fragment = new IamFollowingFragment();
                fragment.setArguments(args);
                tag = IamFollowingFragment.TAG;
                break;
            case REWARDS:
                fragment = new RewardsFragment();
                fragment.setArguments(args);
                tag = RewardsFragment.TAG;
                title = R.string.reward_points;
                break;
            case SALE_ALERTS:
                fragment = new SaleAlertsFragment();
                tag = SaleAlertsFragment.TAG;
                title = R.string.sidebar_sale_alerts;
                // Opening sale alerts clears their badge.
                updateSaleCount(0);
                break;
            case MYPROFILE:
                fragment = new MyProfileFragment();
                tag = MyProfileFragment.TAG;
                break;
            default:
                fragment = new FeedFragment();
                tag = FeedFragment.TAG;
                break;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // null with INCLUSIVE pops every entry at once, so the new screen becomes the root.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The comparison layout is hidden on every menu switch.
        findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);
        setOverLayTheme(false);
        setHeaderGone(View.VISIBLE);
        // A title of 0 leaves the header text as it is; only rewards and sale alerts set one here.
        if (title != 0) {
            ((TextView) findViewById(R.id.txt_header)).setText(title);
        }
        fragmentManager.beginTransaction().replace(R.id.content_fragment, fragment, tag).commit();
        // Set before the commit runs, so it is current even before the refresh below.
        GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
        // Runs after the transaction, once the fragment has its view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshShownFragment();
            }
        });
    }

    /**
     * The fragment shown (again) becomes the current one and sets up the shared header.
     */
    private void refreshShownFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // A fragment without a view yet is skipped; the call posted in selectMenuItem reaches it
        // after the commit.
        if (fragment instanceof BaseFragment && fragment.getView() != null) {
            setHeaderGone(fragment instanceof MyProfileFragment ? View.GONE : View.VISIBLE);
            GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
            // Refresh errors are logged and do not break navigation.
            try {
                ((BaseFragment) fragment).onRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The left header button opens the menu on a menu screen and goes back on a stacked one.
     */
    public void setNavigationListenrer() {
        imgBttnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a stacked screen the button acts as back; on a root screen it opens the menu.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else {
                    openMenu();
                }
            }
        });
    }

    /**
     * true lays the content under a transparent header, false puts it below a white one.
     */
    public void setOverLayTheme(boolean isOverLayTheme) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFragment.getLayoutParams();
        if (isOverLayTheme) {
            params.removeRule(RelativeLayout.BELOW);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
        contentFragment.setLayoutParams(params);
        toolbar.setBackgroundColor(isOverLayTheme ? Color.TRANSPARENT : Color.WHITE);
        findViewById(R.id.headerBackground).setBackgroundColor(isOverLayTheme ? Color.TRANSPARENT : Color.WHITE);
        // The window draws under the status bar, so the header starts below it.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is absent, and then no top padding is added.
        toolbar.setPadding(0, resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0, 0, 0);
    }

    public void setHeaderGone(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /**
     * Unread messages, shown on the profile row (more than 10 as "10+").
     */
    public void updateMessageCount(int count) {
        messageCount = count;
        ResideMenuItem item = menuItems[MenuItems.MYPROFILE.getValue()];
        // Example: 11 shows "10+" and 10 shows "10"; 0 hides the badge.
        item.setMsgCount(count > 10 ? "10+" : String.valueOf(count));
        item.set_msg_count_visible(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateMessageCount() {
        // Adds one to the count last set through the method above.
        updateMessageCount(messageCount + 1);
    }

    @Override
    public void updateSaleCount(int count) {
        setMenuCount(MenuItems.SALE_ALERTS, count);
    }

    /**
     * A new inner circle request adds one to the count on the Inner Circle row.
     */
    @Override
    public void updateInnerCircleCount() {
        // The current count is read back from the menu row itself.
        setMenuCount(MenuItems.INNER_CIRCLE, menuItems[MenuItems.INNER_CIRCLE.getValue()].getCount() + 1);
    }

    /**
     * An answered request takes one off.
     */
    public void updateInnerCircleCount__() {
        // Never goes below 0: at 0 it stays 0 and the badge stays hidden.
        setMenuCount(MenuItems.INNER_CIRCLE, Math.max(0, menuItems[MenuItems.INNER_CIRCLE.getValue()].getCount() - 1));
    }

    private void setMenuCount(MenuItems menuItem, int count) {
        ResideMenuItem item = menuItems[menuItem.getValue()];
        // Example: 100 shows "99+" and 99 shows "99"; 0 hides the badge.
        item.setCount(count > 99 ? "99+" : String.valueOf(count));
        item.setCountVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setUserProfileImage() {
        ResideMenuItem item = menuItems[MenuItems.MYPROFILE.getValue()];
        // An empty stored name leaves the row's title unchanged.
        if (!TextUtils.isEmpty(StylSharedPrefs.getUserProfileName())) {
            item.setUserName(StylSharedPrefs.getUserProfileName());
        }
        imageLoader.displayImage(StylSharedPrefs.getUserProfileImageUrl(), item.getUserProfileImageView(), options);
    }

    /**
     * Ends the session on the server, then logs out here the way Utility.logout does, whatever the
     * server answers.
     */
    public void performLogoutOperation() {
        closeMenu();
        // Offline, the server call is skipped and the logout is local only.
        if (!isNetworkAvailable()) {
            Utility.logout(this);
            return;
        }
        // The progress dialog is hidden on either answer.
        showProgressDialog();
        StringRequest request = new StringRequest(Request.Method.DELETE, UrlConstants.USER_LOGOUT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();
                        Utility.logout(HomeActivity.this);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Utility.logout(HomeActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The request carries the headers from Utility.getHeaders.
                return Utility.getHeaders();
            }
        };
        // Queued on the shared Volley queue; the progress dialog stays up until an answer comes.
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    /**
     * The menu closes first; then the fragment shown handles back where it has its own rule.
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, and nothing else happens.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeMenu();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // These screens run their own back rule; SaleAlertsFragment receives true.
        if (fragment instanceof FeedFragment) {
            ((FeedFragment) fragment).performBackAction();
        } else if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).performBackAction();
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).performBackAction();
        } else if (fragment instanceof DemographicFragment) {
            ((DemographicFragment) fragment).performBackAction();
        } else if (fragment instanceof SaleAlertsFragment) {
            ((SaleAlertsFragment) fragment).performBackAction(true);
        } else if (fragment instanceof StylProTimerFragment) {
            ((StylProTimerFragment) fragment).onBackPressed();
        } else if (fragment instanceof FeedbackFragment) {
            ((FeedbackFragment) fragment).onBackPressed();
        } else if (fragment instanceof FeedbackRateFragment) {
            ((FeedbackRateFragment) fragment).onBackPressed();
        } else {
            // Every other screen gets the default: pop a stacked fragment or finish.
            super.onBackPressed();
        }
    }

    /**
     * Results of activities a fragment started through this activity (uCrop, the camera, Facebook,
     * the permission settings) go to the fragment shown; the fragment's own requests are routed by
     * the support library.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a code the support library built for a fragment, such as 0x10005, shifts to 1
        // and is skipped; a plain code like 5 shifts to 0 and is forwarded.
        if ((requestCode >> 16) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (fragment != null) {
                // Forwarded only to the fragment in content_fragment.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
