/*
 * Shows a user's profile screen: a header with name, picture, background image and bio, a row of
 * post, follower, following and points counts, and a child container that switches between the
 * posts, followers and following lists. onCreate picks the user from the fragment arguments or,
 * when there are none, the signed-in user from shared preferences. initialViews then binds the
 * views and calls getUserData, which parses any cached copy first and then sends a GET whose reply
 * also goes through parseProfileResponse. Follower and following counts and follow flags are kept
 * in maps on the application instance keyed by user id, and the labels and follow button are
 * redrawn from those maps, so changes made elsewhere show here too. The entrance animation ends in
 * setUser, which reveals the counts and reopens the last selected list, while receivers registered
 * in onResume and removed in onPause update the unread count and reload the profile on follow
 * events.
 */
package com.renretia.android.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renretia.android.R;
import com.renretia.android.activity.ChatActivity;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.callbacks.PostDeleteListenrer;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.service.SocketConnectionService;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.FollowUnfollowRequest;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick dispatches every in-layout header button,
 * count label and follow-request button by comparing the clicked view against the stored fields.
 */
public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values held by SELECTED_INDEX; setUser reads them to reopen the same child list after the
     * profile is redrawn. Points has no index because its tab never updates SELECTED_INDEX.
     */
    private static final int INDEX_POST = 0;
    private static final int INDEX_FOLLOWERS = 1;
    private static final int INDEX_FOLLOWING = 2;

    /**
     * Also used as the Volley request tag, so cancelAllTask can cancel this fragment's pending
     * profile request by it.
     */
    public static final String TAG = "MyProfileFragment";
    private int userId;
    private View txtPrivateView;
    /**
     * True only when the profile is private and the viewer does not follow it; set in
     * parseProfileResponse, it decides whether the list tabs open and whether the message button
     * is enabled.
     */
    private boolean isPrivateAccount;
    private Bundle arguments;
    private UserDetails userdata;
    /**
     * True when the shown id equals the stored signed-in id; it chooses settings versus follow
     * button, message list versus conversation, and whether the points tab opens.
     */
    private boolean isMyProfile;
    private View txtUserIsPrivate;
    private User userInfo;
    private ImageView imgUserBackground;
    private ImageView imgUserImage;
    private TextView txtUserName;
    private TextView txtPosts;
    private TextView txtFollowing;
    private TextView txtFollowers;
    private TextView txtBio;
    private TextView txtPoints;
    private ImageButton imgBttnMessage;
    /**
     * Taken from the arguments or preferences before any data loads, so the name can be shown at
     * once and passed on to the conversation screen.
     */
    private String userName = null;
    private ImageButton imgBttnMessage_in;
    private TextView txtHeader_in;
    private ImageView imgBttnLeft_my_profile;
    private ImageView imgBttnRight_my_profile;
    private TextView txtMsgCount;
    private ImageLoader imageLoader;
    /**
     * Profile image URL from the last parsed response; also handed to ConversationActivity in the
     * message button branch.
     */
    private String userImage = null;

    /**
     * Child list currently in the container; the scroll listener forwards reaching the bottom to
     * it so it can load its next page.
     */
    private Fragment activeFragment = null;

    private ImageView imageViewWhiteBg;
    private ImageView transBgImg;
    private Animation bgScaleAnim, dpScaleAnim;
    private Animation textViewAnim;
    private Animation textViewFadeInAnim;
    /**
     * Message saying which of gender and date of birth are missing from the stored login details,
     * or null when both are present.
     */
    private String mMissingField;
    private View followingLinearLayout;
    private View imgBttnAcceptRequest;
    private View imgbttnCancelRequest;
    /**
     * True when no arguments were supplied, i.e. the signed-in user's root profile: the left
     * button opens the menu. False for a pushed profile, where the left button pops the back
     * stack.
     */
    private boolean isToShowNavigation;
    private LinearLayout profileLayout;
    private View imageHeader, horizontalLine;
    /**
     * Set when the entrance animation starts and cleared when the name animation ends; while it is
     * set, a network reply after a cached one does not call setUserProfileHeader.
     */
    private boolean isAnimationGoing;
    private FrameLayout containerFrameLayout;
    /**
     * Header text captured before it is replaced with the profile title, put back in onDestroy for
     * a pushed profile.
     */
    private String lastSavedName = null;
    /**
     * Set once a cached response has been parsed; checkAndValidateAnimation uses it so the cached
     * data gets the animation and the network reply that follows does not.
     */
    private boolean cacheDataPresent;
    /**
     * Kept so onDestroyView can remove this exact listener instance from the view tree observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();

        // activity is the field inherited from the base class; without it, the header hiding, user
        // selection and missing-field check are all skipped.
        if (activity == null) {
            return;
        }
        // The host's own header is hidden because this fragment draws its own header inside its
        // layout; onClick's back branch makes it visible again.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setHeaderGone(View.GONE);
        } else if (activity instanceof CommentScreenActivity) {
            ((CommentScreenActivity) activity).setHeaderGone(View.GONE);
        } else if (activity instanceof ConversationActivity) {
            ((ConversationActivity) activity).setHeaderGone(View.GONE);
        }

        // Arguments mean another screen pushed this profile for a given user id and name. No
        // arguments means the signed-in user's own root profile, taken from shared preferences.
        if (arguments != null) {
            userId = arguments.getInt("intent_key_user_id");
            userName = arguments.getString("intent_key_user_name");
            isToShowNavigation = false;
        } else {
            userId = StylSharedPrefs.getUserProfileId();
            userName = StylSharedPrefs.getUserProfileName();
            isToShowNavigation = true;
        }

        // Comparing with the stored id also makes a pushed profile of the signed-in user count as
        // their own, while isToShowNavigation stays false and the left button still acts as back.
        isMyProfile = (userId == StylSharedPrefs.getUserProfileId()) ? true : false;
        // The reminder is computed for every profile but its toast appears only on the user's own
        // profile.
        setmMissingField();
        if (!TextUtils.isEmpty(mMissingField)) {
            if (isMyProfile) {
                Utility.showToastLenghtLong(activity, mMissingField);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are looked up later in
        // initialViews, which onActivityCreated calls once getView is non-null.
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    /**
     * Starts at INDEX_POST, so the first setUser opens the posts list.
     */
    private int SELECTED_INDEX = 0;

    /**
     * Binds every view, hides the host activity's header buttons in favour of copies inside this
     * layout, loads the four animations, installs the paging scroll listener and finally calls
     * getUserData. All later callbacks use the fields set here, so nothing that reads them may run
     * before it.
     */
    private void initialViews(View view) {

        hideSearchButtonFromHeader();

        // Dismisses any progress dialog still showing before the profile screen starts its own
        // loading animation.
        Utility.hideProgressDialog();

        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
        } else if (activity instanceof CommentScreenActivity) {
            ((CommentScreenActivity) activity).setOverLayTheme(false);
        } else if (activity instanceof ConversationActivity) {
            ((ConversationActivity) activity).setOverLayTheme(false);
        }

        imageLoader = ImageLoader.getInstance();
        txtPrivateView = getView().findViewById(R.id.txt_private_user);
        txtUserIsPrivate = getView().findViewById(R.id.txt_user_is_private);

        transBgImg = (ImageView) view.findViewById(R.id.transBgImg);
        containerFrameLayout = (FrameLayout) view.findViewById(R.id.conatiner_fragment);

        imageViewWhiteBg = (ImageView) view.findViewById(R.id.imageView_white_img);
        // txtHeader belongs to the base class and is the host's title; txtHeader_in inside this
        // layout replaces it, and onDestroyView makes the host title visible again.
        txtHeader.setVisibility(View.GONE);

        // The host's message button and badge are looked up only to hide them; imgBttnMessage_in
        // and txtMsgCount_in are the ones used on this screen.
        imgBttnMessage = (ImageButton) activity.findViewById(R.id.imgBttnMessage);

        if (imgBttnMessage != null)
            imgBttnMessage.setVisibility(View.GONE);

        imgBttnMessage_in = (ImageButton) view.findViewById(R.id.imgBttnMessage_in);
        imgBttnMessage_in.setOnClickListener(this);

        txtRequestfollowName = (TextView) getView().findViewById(R.id.txtRequestfollowName);
        imgBttnAcceptRequest = getView().findViewById(R.id.img_bttn_accept_request);
        imgbttnCancelRequest = getView().findViewById(R.id.imgbttn_cancel_request);

        txtMsgCount = (TextView) activity.findViewById(R.id.txtMsgCount);
        if (txtMsgCount != null)
            txtMsgCount.setVisibility(View.GONE);

        activity.findViewById(R.id.imgbtnLeft).setVisibility(View.GONE);

        imgBttnLeft_my_profile = (ImageView) view.findViewById(R.id.imgbtnLeft_in);
        // txtMsgCount is reassigned from the host's badge to the in-layout badge, so
        // setUserMessageCount and the destroy callbacks act on the in-layout one.
        txtMsgCount = (TextView) view.findViewById(R.id.txtMsgCount_in);

        activity.findViewById(R.id.imgbtnRight).setVisibility(View.GONE);

        if (imgBttnRight != null)
            imgBttnRight.setVisibility(View.GONE);

        imgBttnRight_my_profile = (ImageView) getView().findViewById(R.id.imgbtnRight_in);
        imgBttnRight_my_profile.setOnClickListener(this);

        // userInfo is non-null here only if this instance kept data from an earlier view; the
        // count is zeroed until the next network reply sets it again.
        if (userInfo != null) {
            userInfo.setUnread_messages_count(0);
        }
        profileLayout = (LinearLayout) view.findViewById(R.id.profileLayout);

        txtPosts = (TextView) view.findViewById(R.id.txtPost);

        txtPoints = (TextView) view.findViewById(R.id.txtPoints);
        txtFollowers = (TextView) view.findViewById(R.id.txtFollower);
        txtFollowing = (TextView) view.findViewById(R.id.txtFollowing);

        txtBio = (TextView) view.findViewById(R.id.txtBio);
        // The typeface is created from the bundled asset each time the view is built.
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "font/ProximaNova-Regular.ttf");
        txtBio.setTypeface(type);

        txtUserName = (TextView) view.findViewById(R.id.txtUserName);

        followingLinearLayout = view.findViewById(R.id.following_container);

        imageHeader = view.findViewById(R.id.imageHeader);
        horizontalLine = view.findViewById(R.id.horizontalLine);
        // Header height is the screen height divided by 2.3 and truncated; e.g. a 1920-pixel-tall
        // screen gives (int) 834.78 = 834 pixels.
        imageHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility.getScreenHightPixels(activity) / 2.3)));

        imgBttnMessage_in.setVisibility(View.VISIBLE);
        txtHeader_in = (TextView) view.findViewById(R.id.txt_header_in);
        txtHeader_in.setTextColor(activity.getResources().getColor(R.color.white));
        imgUserBackground = (ImageView) view.findViewById(R.id.imgUserBackground);

        // The name known before loading is set but kept invisible; the name animation's start
        // callback makes it visible.
        txtUserName.setText(userName);
        txtUserName.setVisibility(View.INVISIBLE);

        setViewsForMyProfileAndOtherProfile();
        imgUserImage = (ImageView) view.findViewById(R.id.imgUserPic);
        imgBttnMessage_in.setOnClickListener(this);
        // Picture and divider stay hidden until StartAnimation or setUser reveals them.
        imgUserImage.setVisibility(View.GONE);
        horizontalLine.setVisibility(View.GONE);

        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 400f, 0f, 0f);
        translateAnimation.setFillAfter(true);
        bgScaleAnim = AnimationUtils.loadAnimation(activity, R.anim.bg_scale);
        dpScaleAnim = AnimationUtils.loadAnimation(activity, R.anim.dp_scale);
        textViewAnim = AnimationUtils.loadAnimation(activity, R.anim.animation_large);
        textViewFadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.txt_fadein);

        // Accept and reject belong to the follow-request bar, which
        // setVisiblityOfFollowRequestLayout shows only for another user's pending request.
        imgBttnAcceptRequest.setOnClickListener(this);
        imgbttnCancelRequest.setOnClickListener(this);

        final StickyScrollView scrollView = (StickyScrollView) view.findViewById(R.id.parent_scrollview);
        // diff is the gap in pixels between the bottom of the scroll content and the bottom of the
        // visible area; e.g. content bottom 3000, view height 1800 and scrollY 1200 give 3000 -
        // 3000 = 0, meaning the end is reached.
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            public void onScrollChanged() {
                View view = (View) scrollView.getChildAt(0);

                int diff = view.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY());

                // Load the next page of the active list once the bottom is reached
                if (diff == 0 && activeFragment != null && !stopTwice && scrollView.getScrollY() != 0) {
                    // stopTwice blocks further page loads while the view rests at the bottom; any
                    // scroll event with a non-zero diff clears it. The scrollY check skips the
                    // unscrolled position, where diff is also 0 when the content exactly fills the
                    // view.
                    stopTwice = true;
                    if (activeFragment instanceof PostsFragment) {
                        ((PostsFragment) activeFragment).onEndReaches();
                    } else if (activeFragment instanceof FollowingOtherUser) {
                        ((FollowingOtherUser) activeFragment).onEndReaches();
                    }
                    // Checked with a separate if; a given child matches at most one of the three
                    // list types, so no page is requested twice.
                    if (activeFragment instanceof FollowingMeFragment) {
                        ((FollowingMeFragment) activeFragment).onEndReaches();
                    }
                } else {
                    stopTwice = false;
                }
            }
        };
        // onDestroyView removes this listener again using the stored field.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        // Called last so every view the parser writes to has already been bound.
        getUserData();
    }

    /**
     * Count labels get their click handlers only here, and setUser calls this after the animation,
     * so taps on the counts do nothing before the profile is shown.
     */
    private void setClickListenrerForOpenAccounts() {
        txtPoints.setOnClickListener(this);
        txtPosts.setOnClickListener(this);
        txtFollowers.setOnClickListener(this);
        txtFollowing.setOnClickListener(this);
        imgBttnMessage_in.setOnClickListener(this);
    }

    /**
     * Sets the header title and the left, right and message button icons for the own or another
     * user's profile. Called from initialViews and again from onRefresh, so it must not depend on
     * state set only once.
     */
    void setViewsForMyProfileAndOtherProfile() {

        // On the call from onRefresh this captures the title set by the previous call, not the
        // host's original text.
        lastSavedName = txtHeader_in.getText().toString();

        txtHeader_in.setText(isMyProfile ? "MY PROFILE" : getString(R.string.profile));

        // Root profile shows the menu icon; pushed profile shows a back icon. Both share onClick,
        // which branches on isToShowNavigation.
        if (isToShowNavigation) {
            imgBttnLeft_my_profile.setImageResource(R.drawable.menu_white);
            imgBttnLeft_my_profile.setOnClickListener(this);
        } else {
            imgBttnLeft_my_profile.setImageResource(R.drawable.ic_back_white);
            imgBttnLeft_my_profile.setOnClickListener(this);
        }

        if (isMyProfile) {
            txtHeader_in.setText("MY PROFILE");
            imgBttnMessage_in.setImageResource(R.drawable.custum_mymessage_bttn_selector);
            imgBttnRight_my_profile.setImageResource(R.drawable.custum_setting_selector);
            searchButton.setVisibility(View.GONE);
        } else {
            txtHeader_in.setText(getString(R.string.profile));
            imgBttnMessage_in.setImageResource(R.drawable.custum_other_message_bttn_selector);
            searchButton.setVisibility(View.GONE);
        }
        imgBttnRight_my_profile.setOnClickListener(this);
        // A host started with the fromConversationProfile extra always gets the back icon; onClick
        // sends that case to onBackPressed instead of opening the menu.
        if(getActivity().getIntent().hasExtra("fromConversationProfile")){
            imgBttnLeft_my_profile.setImageResource(R.drawable.ic_back_white);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound here rather than in onCreateView, so the activity and getView are both
        // available to initialViews.
        super.onActivityCreated(savedInstanceState);

        // The home activity's navigation listener is installed here and installed again in
        // onDestroy.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setNavigationListenrer();
        }

        if (getView() != null)
            initialViews(getView());

        hideSearchButtonFromHeader();

        searchButton.setVisibility(View.GONE);
    }

    /**
     * Starts from the cached copy for this user's URL (parseCachedData below receives cached
     * responses), then always queues the GET. The reply goes through parseProfileResponse; a
     * failure still runs the entrance animation so the header appears, then passes the error to
     * Utility.checkErrorResponse.
     */
    void getUserData() {
        loadCachedData("https://www.profiles-api.example/api/v2/users/" + userId);
        // Being offline only shows a toast; the request is queued anyway.
        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
        }
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.profiles-api.example/api/v2/users/" + userId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        parseProfileResponse(response, false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "onErrorResponse()");

                // If nothing has been parsed yet, the animation's end calls setUser, which returns
                // early on a null userInfo, so counts and lists stay hidden; with a cached copy
                // loaded, that copy is shown.
                StartAnimation();
                transBgImg.setImageResource(R.drawable.trans_bg_profile);
                txtHeader_in.setVisibility(View.VISIBLE);
                imgUserImage.setVisibility(View.VISIBLE);
                horizontalLine.setVisibility(View.VISIBLE);
                imageViewWhiteBg.setVisibility(View.GONE);
                transBgImg.setImageResource(R.drawable.trans_bg_profile);
                txtUserName.setVisibility(View.VISIBLE);
                Utility.checkErrorResponse(error, activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Every request carries the headers built by Utility.getHeaders.
                return Utility.getHeaders();
            }
        };
        Log.i(TAG, request.getUrl());
        // The tag lets cancelAllTask drop this request when the fragment is destroyed.
        request.setTag(TAG);
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    @Override
    protected void parseCachedData(String url, String response) {
        super.parseCachedData(url, response);
        cacheDataPresent = true;
        parseProfileResponse(response, true);
    }

    /**
     * Parses the JSON into UserDetails with Gson and pushes the values into the views. fromCache
     * true skips the unread message count, which is taken only from a network reply. Returns
     * without effect once the fragment has lost its activity.
     */
    private void parseProfileResponse(String response, boolean fromCache) {
        if (activity == null) {
            return;
        }
        userdata = new Gson().fromJson(response, UserDetails.class);
        userInfo = userdata.getUser();

        txtUserName.setText(userInfo.getName());
        // For example, a private account that the viewer follows counts as open, so its lists and
        // message button stay available.
        isPrivateAccount = userInfo.is_private() && !userInfo.getIsFollowing();

        // Counts and follow flags go into application-wide maps keyed by user id;
        // setFollowCountMapping, setUserFollowStatus and setVisiblityOfFollowRequestLayout read
        // them back, so these writes must come before those calls.
        StylApplication.getInstance().putIdFollowerCountMapping(userInfo.getId(),
                userInfo.getFollowersCount());
        StylApplication.getInstance().putIdFollowingCountMapping(userInfo.getId(),
                userInfo.getFollowingCount());
        StylApplication.getInstance().putIdFollowingMapping(userInfo.getId(),
                userInfo.getIsFollowing());
        StylApplication.getInstance().putIdFollowRequestSentMapping(userInfo.getId(),
                userInfo.hasFollowRequestSend());
        StylApplication.getInstance().putIdFollowRequestReceivedMapping(userInfo.getId(),
                userInfo.isAnyFollowRequest());
        if (!fromCache) {
            setUserMessageCount();
        }
        setFollowCountMapping();

        setVisiblityOfFollowRequestLayout();

        setUserFollowStatus();
        setPostCounts();
        setVisibilityOfButtonAndPrivateText();

        // Uses getFormattedNumber; e.g. 12345 points become 12,345 in an English locale, followed
        // by a line break and the points label.
        txtPoints.setText(getFormattedNumber(userInfo.getPointsCount()) + "\n"
                + getString(R.string.points));

        userImage = userInfo.getProfileImage();
        // Decides between running the entrance animation and redrawing directly, depending on
        // whether this parse follows an earlier cached one.
        checkAndValidateAnimation(fromCache);
        // LOAD background Image
        imageLoader.displayImage(userInfo.getBackgroundImage(),
                imgUserBackground, ImageLoaderUtil.getNoScaleTypeDisplayOption(activity, R.color.transparent),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View loadedView) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View loadedView,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View loadedView,
                                                  Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View loadedView) {
                    }
                });

        // The profile picture uses the default display option built with the default avatar
        // drawable.
        imageLoader.displayImage(userImage, imgUserImage, ImageLoaderUtil
                .getDefaultDisplayOption(activity, R.drawable.ic_default_avtar2));
    }

    /**
     * Copies the got-request flag from the application map into the user object, then shows the
     * accept/reject bar with the name put into the follow_request_text format; an empty name fills
     * in as an empty string. Needs userdata to be set, so it runs only after a parse.
     */
    private void setVisiblityOfFollowRequestLayout() {
        userdata.getUser().setGotFollowRequest(StylApplication.getInstance()
                .getIdFollowRequestReceivedMapping(userId));

        if (isFollowRequestLayoutDisplay()) {
            followingLinearLayout.setVisibility(View.VISIBLE);
            txtRequestfollowName.setText(String.format(getString(R.string.follow_request_text)
                    , TextUtils.isEmpty(userInfo.getName()) ? "" : userInfo.getName()));
        } else {
            followingLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three cases: no cached data ever parsed, so animate; a cached parse, so animate; a network
     * reply after a cached parse, so no second animation. In that case, if the first animation is
     * still running, its pending setUser call will draw the fresh userInfo; otherwise
     * setUserProfileHeader redraws at once.
     */
    private void checkAndValidateAnimation(boolean fromCache) {
        if ((cacheDataPresent && fromCache) || (!cacheDataPresent)) {
            isAnimationGoing = true;
            StartAnimation();
        } else if (!isAnimationGoing) {
            setUserProfileHeader();
        }

    }

    /**
     * Shows the in-layout badge and pushes the count to the host only for the visible own profile
     * with unread messages; otherwise it hides the badge and sets the host count to 0. Counts
     * above 10 show as 10+, e.g. 11 gives "10+" while 10 gives "10".
     */
    private void setUserMessageCount() {
        if (activity == null) {
            return;
        }

        // userdata is null until the first parse, so there is no count to show.
        if (userdata == null) {
            txtMsgCount.setVisibility(View.GONE);
            return;
        }

        if (userInfo.getUnread_messages_count() > 0 && isVisible() && isMyProfile) {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).updateMessageCount(userInfo.getUnread_messages_count());
            } else if (activity instanceof CommentScreenActivity) {
                // A comment-screen host is reached through the activity stored in GlobalSingleton
                // rather than the cast reference.
                GlobalSingleton.getInstance().activity.
                        updateMessageCount(userInfo.getUnread_messages_count());
            }
            txtMsgCount.setVisibility(View.VISIBLE);
            txtMsgCount.setText((userInfo.getUnread_messages_count() > 10) ? "10+" : String.valueOf(userInfo.getUnread_messages_count()));
        } else {
            txtMsgCount.setVisibility(View.GONE);
            // Here any host that is not the home activity is reset through GlobalSingleton's
            // stored activity.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).updateMessageCount(0);
            } else {
                GlobalSingleton.getInstance().activity.
                        updateMessageCount(0);
            }
        }
    }

    /**
     * For another user's profile, replaces the parsed follow flags with the values in the
     * application maps, then picks the right-hand icon: following first, then request sent, else
     * custum_unfollow_selector. E.g. not following with a request sent shows ic_requestsent.
     */
    void setUserFollowStatus() {
        if (!isMyProfile) {
            Log.i("Follow status", userdata.getUser().getIsFollowing() + "");
            userdata.getUser().setIsFollowing(StylApplication.getInstance()
                    .getIdFollowingMapping(userId));

            userdata.getUser().setGotFollowRequest(StylApplication.getInstance()
                    .getIdFollowRequestReceivedMapping(userId));

            userdata.getUser().setHasSentRequest(StylApplication.getInstance()
                    .getIdFollowRequestSentMapping(userId));

            imgBttnRight_my_profile.setImageResource(userdata.getUser().getIsFollowing()
                    ? R.drawable.custum_follow_selector :
                    userdata.getUser().hasFollowRequestSend() ? R.drawable.ic_requestsent :
                            R.drawable.custum_unfollow_selector);

        }
    }

    /**
     * Label in the follow-request bar that holds the formatted request text with the requester's
     * name.
     */
    private TextView txtRequestfollowName;

    @Override
    public void onClick(View v) {

        if (activity == null) {
            return;
        }

        if (v == imgBttnLeft_my_profile) {
            Log.i("", "Navigation button clicked");
            // A pushed profile restores the host header hidden in onCreate and pops itself
            // immediately; any exception from the pop is only logged.
            if (!isToShowNavigation) {
                Log.i("User", "Other user");
                try {
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).setHeaderGone(View.VISIBLE);
                    } else if (activity instanceof CommentScreenActivity) {
                        ((CommentScreenActivity) activity).setHeaderGone(View.VISIBLE);
                    } else if (activity instanceof ConversationActivity) {
                        ((ConversationActivity) activity).setHeaderGone(View.VISIBLE);
                    }
                    activity.getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("User", "Login user");
                // A host opened from a conversation profile goes back instead of opening the menu.
                if(activity.getIntent().hasExtra("fromConversationProfile")){
                    activity.onBackPressed();
                    return;
                }
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).openMenu();
                } else {
                    GlobalSingleton.getInstance().activity.
                            openMenu();
                }

            }
        } else if (v == imgBttnRight_my_profile) {
            // The own profile opens settings in the content_fragment container on the back stack,
            // so back returns here; nothing happens if the host layout has no such container.
            if (isMyProfile) {
                if (activity == null || activity.findViewById(R.id.content_fragment) == null) {
                    return;
                }

                SettingsFragment fragment = SettingsFragment.newInstance();
                if (fragment != null) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_fragment, fragment, SettingsFragment.TAG)
                            .addToBackStack(SettingsFragment.TAG)
                            .commit();
                }

            } else {
                try {

                    if (isNetworkAvailable()) {
                        // The button is made unclickable before any follow action so repeated taps
                        // do not start duplicate requests; cancelling the unfollow dialog makes it
                        // clickable again.
                        imgBttnRight_my_profile.setClickable(false);
                        if (userdata.getUser().getIsFollowing()) {

                            // Only unfollowing asks for confirmation; following is sent at once,
                            // and nothing is sent while a follow request is already pending.
                            DialogPrompt prompt = new DialogPrompt(null,
                                    activity.getResources().getString(R.string.prompt_user_to_unfollow),
                                    activity, false, activity.getResources().getString(R.string.cancel),
                                    activity.getResources().getString(R.string.confirm)
                            );
                            prompt.setOnDialogClickListenrer(new DialogEventListener() {

                                @Override
                                public void onOkButtonClick() {
                                    // 13: unfollow
                                    followUnfollowUser(userId, 13);
                                }

                                @Override
                                public void onCancelButtonClick() {
                                    imgBttnRight_my_profile.setClickable(true);
                                }
                            });
                            prompt.showDialog();

                        } else if (!userdata.getUser().hasFollowRequestSend()) {
                            // 12: follow
                            followUnfollowUser(userId, 12);
                        }
                    } else {
                        showNetworkErrorToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == imgBttnMessage_in) {
            // Cancels every notification the app has posted, not only conversation ones, before
            // opening messages.
            cencelNotificationIfAny();
            if (isMyProfile) {
                addFragment(new MessageFragment(), MessageFragment.TAG);
            } else {
                // A user whose role string is styl_pro goes to the paid chat flow; anyone else
                // opens ConversationActivity with the image, name and id as extras.
                if (userdata != null && userdata.getUser().getUser_role().equals("styl_pro")) {
                    startChatForStylProUser(userdata.getUser());
                } else {
                    Intent i = new Intent(getActivity(), ConversationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_key_user_image", userImage);
                    bundle.putString("intent_key_user_name", userName);
                    bundle.putInt("intent_key_user_id", userId);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            }
        } else if (v == txtPosts) {
            onPostClicked();
        } else if (v == txtFollowing) {
            onFollowingClicked();
        } else if (v == txtFollowers) {
            onFollowersClicked();
        } else if (v == txtPoints) {
            onPointsClicked();
        } else if (v == imgBttnAcceptRequest) {
            // The button stays disabled until the request succeeds; followUnfollowUser's success
            // callback enables it again.
            imgBttnAcceptRequest.setEnabled(false);
            // 14: approve follow request
            followUnfollowUser(userId, 14);
        } else if (v == imgbttnCancelRequest) {
            imgbttnCancelRequest.setEnabled(false);
            // 15: reject follow request
            followUnfollowUser(userId, 15);
        }
    }

    /**
     * Only the own profile opens the rewards list. SELECTED_INDEX is not changed, so after the
     * next reload setUser reopens the previous tab instead.
     */
    private void onPointsClicked() {
        setPrivateTextVisiblity(View.VISIBLE);
        if (isMyProfile) {
            setFragmentViewSelection(txtPoints);
            RewardsFragment fragment = new RewardsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("intent_key_user_id", userId);
            fragment.setArguments(bundle);
            addFragment(fragment, RewardsFragment.TAG);
        }
    }

    /**
     * The tab is recorded before the privacy check, so a private profile still remembers the
     * choice; the list opens only for an open profile or the user's own.
     */
    private void onFollowersClicked() {
        SELECTED_INDEX = INDEX_FOLLOWERS;
        setPrivateTextVisiblity(View.VISIBLE);
        if (!isPrivateAccount || isMyProfile) {
            searchButton.setVisibility(View.GONE);
            hideSearchButtonFromHeader();
            setFragmentViewSelection(txtFollowers);
            // A new list is built on every tap, with a callback that redraws the counts from the
            // application maps after a follow change.
            activeFragment = getFollowingMeFragment();
            setFragment(activeFragment);
        }
    }

    private void onFollowingClicked() {
        SELECTED_INDEX = INDEX_FOLLOWING;
        setPrivateTextVisiblity(View.VISIBLE);
        if (!isPrivateAccount || isMyProfile) {
            searchButton.setVisibility(View.GONE);
            hideSearchButtonFromHeader();

            setFragmentViewSelection(txtFollowing);
            activeFragment = getFollowingOtherUserFragment();
            setFragment(activeFragment);
        }
    }

    /**
     * Unlike the other two tabs, the label is highlighted before the privacy check, so a private
     * profile still shows Posts as selected.
     */
    private void onPostClicked() {
        SELECTED_INDEX = INDEX_POST;
        setPrivateTextVisiblity(View.VISIBLE);
        setFragmentViewSelection(txtPosts);

        if (!isPrivateAccount || isMyProfile) {

            activeFragment = new PostsFragment();
            setFragment(activeFragment);
        }
    }

    /**
     * Followers list whose success callback redraws both count labels after a follow or unfollow
     * inside it.
     */
    @NonNull
    private FollowingMeFragment getFollowingMeFragment() {
        FollowingMeFragment followingMe = new FollowingMeFragment();
        followingMe.setOnFollowUnfollowListenrer(new FollowUnfollowListenrer() {

            @Override
            public void onSuccess() {
                setFollowCountMapping();
            }
        });
        return followingMe;
    }

    /**
     * Following list wired the same way, so changes made in it show in this header's counts.
     */
    @NonNull
    private FollowingOtherUser getFollowingOtherUserFragment() {
        FollowingOtherUser followingOtherUserFragment = new FollowingOtherUser();
        followingOtherUserFragment.setOnFollowUnfollowListenrer(new FollowUnfollowListenrer() {
            @Override
            public void onSuccess() {
                setFollowCountMapping();
            }
        });
        return followingOtherUserFragment;
    }

    /**
     * A private profile seen by another user shows the private notice in place of the list
     * container; the two open cases show the container. A private own profile leaves both views as
     * they are.
     */
    private void setPrivateTextVisiblity(int visible) {
        if (isPrivateAccount && !isMyProfile) {
            txtPrivateView.setVisibility(View.VISIBLE);
            containerFrameLayout.setVisibility(View.GONE);
        } else if (!isPrivateAccount && !isMyProfile) {
            txtPrivateView.setVisibility(View.GONE);
            containerFrameLayout.setVisibility(View.VISIBLE);
        } else if (!isPrivateAccount && isMyProfile) {
            txtPrivateView.setVisibility(View.GONE);
            containerFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalSingleton.getInstance().baseFragment = this;

        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(true);
            ((HomeActivity) activity).setHeaderGone(View.GONE);
        } else if (activity != null && activity instanceof CommentScreenActivity) {
            ((CommentScreenActivity) activity).setOverLayTheme(false);
        }

        // Before the first parse there is no unread count, so the badge stays hidden.
        if (userdata == null) {
            txtMsgCount.setVisibility(View.GONE);
        }

        if (txtHeader_in != null)
            txtHeader_in.setVisibility(View.VISIBLE);

        // Rebinds the in-layout title from the current view after setting the old reference
        // visible.
        txtHeader_in = (TextView) getView().findViewById(R.id.txt_header_in);

        // Local broadcast sent when a conversation message arrives; handled by
        // conversationMsgUpdateReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(conversationMsgUpdateReceiver,
                new IntentFilter("com.renretia.action.conversation.message.updated"));

        // Registered with priority 3 and the app's broadcast permission, so only senders holding
        // AppConstants.PERMISSION_APP_BROADCAST reach it, and for an ordered broadcast its
        // abortBroadcast stops lower-priority receivers.
        IntentFilter followReq = new IntentFilter("actionforProfileupdate");
        followReq.setPriority(3);
        if (activity != null) {
            activity.registerReceiver(profileUpdateReceiver, followReq, AppConstants.PERMISSION_APP_BROADCAST, null);
        }

        if (profile_image != null)
            profile_image.setVisibility(View.GONE);

        if (activity.findViewById(R.id.imgRefreshFeed) != null)
            activity.findViewById(R.id.imgRefreshFeed).setVisibility(View.GONE);

        if (activity.findViewById(R.id.imgbtnRight) != null)
            activity.findViewById(R.id.imgbtnRight).setVisibility(View.GONE);

        if (imgBttnRight != null)
            imgBttnRight.setVisibility(View.GONE);

        // Posted to run after onResume returns; the isDestroyed check covers an activity that
        // finished in between.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isDestroyed()) {
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).setStatusBarColorNoOverLap();
                    } else {
                        GlobalSingleton.getInstance().activity.setStatusBarColorNoOverLap();
                    }
                }
            }
        });
        if (activity instanceof ConversationActivity) {
            ((ConversationActivity) activity).setHeaderGone(View.GONE);
        } else {
            GlobalSingleton.getInstance().activity.setHeaderGone(View.GONE);
        }
    }

    /**
     * Reads the login details JSON from shared preferences. Both gender and date of birth empty
     * gives the BOTH message, both present gives null, and one present names it: a gender gives
     * ONLY_GENDER_FOUND, otherwise ONLY_DOB_FOUND. Parse errors are logged and leave the field
     * unchanged.
     */
    private void setmMissingField() {
        if (StylSharedPrefs.getUserLoginDetails() != null) {
            Log.i("User details", StylSharedPrefs.getUserLoginDetails());
            try {
                String detailes = StylSharedPrefs.getUserLoginDetails();
                // The string is first parsed by JSONObject, so text that is not JSON fails with
                // JSONException before Gson reads its toString output.
                JSONObject json = new JSONObject(detailes);
                UserDetails data = new Gson().fromJson(json.toString(), UserDetails.class);
                if(TextUtils.isEmpty(data.getUser().getGender()) && TextUtils.isEmpty(data.getUser().getDateOfBirth())){
                    mMissingField = Utility.StylExprienceMessage.BOTH_GENDER_DOB_FOUND.getMessage();
                }else if(!TextUtils.isEmpty(data.getUser().getGender()) && !TextUtils.isEmpty(data.getUser().getDateOfBirth())){
                    mMissingField = null;
                }else{
                    mMissingField = !TextUtils.isEmpty(data.getUser().getGender()) ?
                            Utility.StylExprienceMessage.ONLY_GENDER_FOUND.getMessage() : Utility.StylExprienceMessage.ONLY_DOB_FOUND.getMessage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Done before super.onDestroyView so the scroll view can still be found through getView.
        if (scrollChangedListener != null && getView() != null) {
            getView().findViewById(R.id.parent_scrollview).getViewTreeObserver()
                    .removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
        super.onDestroyView();
        clearAnimation();
        txtMsgCount.setVisibility(View.GONE);
        txtHeader.setVisibility(View.VISIBLE);
        txtHeader_in.setVisibility(View.GONE);
        imgBttnMessage.setVisibility(View.GONE);
        imgBttnMessage_in.setVisibility(View.GONE);
        imgBttnRight.setVisibility(View.GONE);
        imgBttnRight_my_profile.setVisibility(View.GONE);
        txtHeader.setTextColor(getResources().getColor(R.color.text_black));
        txtHeader_in.setVisibility(View.GONE);
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        imgBttnLeft.setVisibility(View.VISIBLE);
        if (activity != null) {
            txtHeader.setTextColor(activity.getResources().getColor(R.color.text_black));
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setOverLayTheme(false);
            } else {
                GlobalSingleton.getInstance().activity.setOverLayTheme(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllTask();
        Log.i(TAG, " Myprofile fragment onDestroy called!");
        imgBttnMessage.setAlpha(1.0f);
        txtMsgCount.setVisibility(View.GONE);
        imgBttnMessage.setVisibility(View.GONE);
        imgBttnMessage_in.setVisibility(View.GONE);
        imgBttnRight.setVisibility(View.GONE);
        imgBttnRight_my_profile.setVisibility(View.GONE);
        if (activity != null) {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setOverLayTheme(false);
                ((HomeActivity) activity).setNavigationListenrer();
            } else {
                GlobalSingleton.getInstance().activity.setOverLayTheme(false);
                GlobalSingleton.getInstance().activity.setNavigationListenrer();
            }
            txtHeader.setTextColor(activity.getResources().getColor(R.color.text_black));
        }

        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        imgBttnRight.setOnClickListener(null);
        imgBttnRight_my_profile.setOnClickListener(null);
        // Only pushed profiles restore the title; the root profile leaves the header text as it
        // is.
        if(lastSavedName != null && !isToShowNavigation){
            txtHeader.setText(lastSavedName);
        }
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted.
     */
    private void cencelNotificationIfAny() {
        if (activity == null) {
            return;
        }
        NotificationManager conversationNotificationManager = (NotificationManager) activity.
                getSystemService(Context.NOTIFICATION_SERVICE);
        conversationNotificationManager.cancelAll();
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(conversationMsgUpdateReceiver);
        if (activity != null) {
            activity.unregisterReceiver(profileUpdateReceiver);
        }
    }

    /**
     * Each broadcast adds one to the held unread count; on the own profile it also clears
     * notifications and redraws the badge. Before the first parse userInfo is null and the event
     * is dropped.
     */
    private BroadcastReceiver conversationMsgUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "conversationMsgUpdateReceiver onReceive");
            if (intent.getAction() == "com.renretia.action.conversation.message.updated") {
                if (userInfo != null) {
                    userInfo.setUnread_messages_count(userInfo.getUnread_messages_count() + 1);
                    if (isMyProfile) {
                        cencelNotificationIfAny();
                        setUserMessageCount();
                    }
                }
            }
        }
    };

    /**
     * Handles Follow and AddInCircle broadcasts. When the user_id extra matches the shown profile,
     * it reloads the profile and aborts the broadcast so lower-priority receivers never see it;
     * other ids become a system notification of the same type. A missing user_id gives -1, which
     * goes to the notification path unless userId is also -1.
     */
    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type") &&
                    (intent.getExtras().get("type").equals("Follow") ||
                            intent.getExtras().get("type").equals("AddInCircle"))) {

                int myId = intent.getExtras().containsKey("user_id") ?
                        Integer.valueOf(intent.getExtras().get("user_id").toString()) : -1;
                if (myId == userId) {
                    getUserData();
                    abortBroadcast();
                } else if (intent.getExtras().get("type").equals("Follow")) {
                    Utility.sendNotification(getContext(), intent.getExtras(), "Follow");
                } else {
                    Utility.sendNotification(getContext(), intent.getExtras(), "AddInCircle");
                }

            }
        }
    };

    /**
     * Builds a FollowUnfollowRequest for the given id and type, handing it the right-hand button,
     * and on success enables the accept or reject button that was pressed, then redraws counts,
     * follow icon and request bar from the application maps.
     */
    private void followUnfollowUser(final int userId, final int request_type) {
        FollowUnfollowRequest followUnfollowRequest = new FollowUnfollowRequest(userId, request_type,
                imgBttnRight_my_profile, null, activity);
        followUnfollowRequest
                .setFollowUnfollowRequest(new FollowUnfollowListenrer() {

                    @Override
                    public void onSuccess() {
                        if (request_type == 14) {
                            imgBttnAcceptRequest.setEnabled(true);
                        }
                        if (request_type == 15) {
                            imgbttnCancelRequest.setEnabled(true);
                        }
                        setFollowCountMapping();
                        setUserFollowStatus();
                        setVisiblityOfFollowRequestLayout();
                    }
                });
        followUnfollowRequest.followUnfollowUser();
    }

    /**
     * Both counts are read from the application maps rather than userInfo, so changes recorded by
     * child lists or follow actions show without reloading; Utility.getFormatCountInK formats
     * them.
     */
    private void setFollowCountMapping() {

        if (activity != null) {
            txtFollowers.setText(Utility.getFormatCountInK(StylApplication
                    .getInstance().getIdFollowerCountMapping(
                            userId))
                    + "\n" + getString(R.string.followers));

            txtFollowing.setText(Utility.getFormatCountInK(StylApplication
                    .getInstance().getIdFollowingCountMapping(
                            userId))
                    + "\n" + getString(R.string.following));
        }
    }

    /**
     * Post count comes from userInfo, which the post-delete listener lowers locally without
     * reloading.
     */
    private void setPostCounts() {

        if (activity != null) {
            txtPosts.setText(getFormattedNumber(userInfo.getPostsCount()) + "\n"
                    + getString(R.string.posts));
        }
    }

    /**
     * Attaches the user id as arguments and replaces the container's child. On API 17 and later
     * the child fragment manager ties the list to this fragment's lifecycle; older versions use
     * the activity's manager. Exceptions are logged and the old child stays.
     */
    private void setFragment(Fragment fragment) {
        try{
            if (fragment instanceof PostsFragment) {
                ((PostsFragment) fragment).setOnPostDeleteListener(new PostDeleteListenrer() {
                    @Override
                    public void onPostDelete() {
                        // Stops at zero so the count never goes negative; e.g. 3 becomes 2 and the
                        // label is redrawn.
                        if (userInfo != null && userInfo.getPostsCount() != 0) {
                            userInfo.setPostsCount(userInfo.getPostsCount() - 1);
                            setPostCounts();
                        }
                    }
                });
            }

            Bundle bundle = new Bundle();
            bundle.putInt("intent_key_user_id", userId);
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTranaction = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? getChildFragmentManager().beginTransaction() : activity
                    .getSupportFragmentManager().beginTransaction();
            // The transaction is never committed without a container.
            if (containerFrameLayout == null) {
                return;
            }
            fragmentTranaction.replace(containerFrameLayout.getId(),
                    fragment).commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only a private profile seen by another user disables the message button; the other three
     * combinations all enable it.
     */
    private void setVisibilityOfButtonAndPrivateText() {
        if (isPrivateAccount && !isMyProfile) {
            userIsPrivate();
        } else if (!isPrivateAccount && !isMyProfile) {
            userIsPubic();
        } else if (isPrivateAccount && isMyProfile) {
            userIsPubic();
        } else if (!isPrivateAccount && isMyProfile) {
            userIsPubic();
        }
    }

    private void userIsPubic() {
        txtUserIsPrivate.setVisibility(View.GONE);
        imgBttnMessage_in.setEnabled(true);
        imgBttnMessage_in.setAlpha(1.0f);
        imgBttnMessage_in.setOnClickListener(this);
    }

    /**
     * The button is dimmed to 40% opacity, disabled and given no listener, so taps do nothing.
     */
    private void userIsPrivate() {
        txtUserIsPrivate.setVisibility(View.GONE);
        imgBttnMessage_in.setEnabled(false);
        imgBttnMessage_in.setAlpha(0.4f);
        imgBttnMessage_in.setOnClickListener(null);
    }

    /**
     * Resets the count labels to the light colour and colours the chosen one red. A non-TextView
     * child at an even index throws ClassCastException, which is caught and logged, leaving the
     * selected label unchanged.
     */
    private void setFragmentViewSelection(TextView textView) {

        if (activity == null) {
            return;
        }
        try {
            // Every second child is a count label; the others are separators
            for (int i = 0; i < profileLayout.getChildCount(); i = i + 2) {
                ((TextView) profileLayout.getChildAt(i))
                        .setTextColor(getResources().getColor(R.color.profile_light_black));
            }
            textView.setTextColor(getResources().getColor(
                    R.color.post_screen_red_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears running animations and removes their listeners
     */
    private void clearAnimation() {
        // Removing the listeners as well means an animation that ends after the view is gone does
        // not call setUser or change the flag.
        if (imageViewWhiteBg != null) {
            imageViewWhiteBg.clearAnimation();
        }

        if (txtUserName != null) {
            txtUserName.clearAnimation();
        }

        if (imgUserImage != null) {
            imgUserImage.clearAnimation();
        }

        if (txtBio != null) {
            txtBio.clearAnimation();
        }

        if (textViewAnim != null)
            textViewAnim.setAnimationListener(null);
        if (bgScaleAnim != null)
            bgScaleAnim.setAnimationListener(null);
        if (dpScaleAnim != null)
            dpScaleAnim.setAnimationListener(null);
        if (textViewFadeInAnim != null)
            textViewFadeInAnim.setAnimationListener(null);
    }

    /**
     * Guard used by the scroll listener so reaching the bottom requests only one page until the
     * view scrolls away again.
     */
    private boolean stopTwice;

    /**
     * Hides counts and list and starts the background scale; its start callback runs the name,
     * picture and bio animations and shows the header buttons, and its end calls setUser if the
     * fragment is still added and visible. Listeners are attached right after startAnimation; the
     * start callback fires when the view next draws, so it still sees them.
     */
    private void StartAnimation() {

        if (activity == null) {
            return;
        }

        profileLayout.setVisibility(View.GONE);
        containerFrameLayout.setVisibility(View.GONE);
        imageViewWhiteBg.startAnimation(bgScaleAnim);
        bgScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {

                imgUserImage.setVisibility(View.GONE);
                txtHeader_in.setVisibility(View.VISIBLE);
                transBgImg.setImageResource(R.drawable.trans_bg_profile);
                txtUserName.startAnimation(textViewAnim);
                imgUserImage.startAnimation(dpScaleAnim);
                imageViewWhiteBg.setVisibility(View.GONE);
                imgBttnRight_my_profile.setVisibility(View.VISIBLE);
                imgBttnMessage_in.setVisibility(View.VISIBLE);
                txtBio.startAnimation(textViewFadeInAnim);

            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationEnd(Animation anim) {
                // Skips setUser when the fragment was detached or hidden while the animation ran.
                if (isAdded() && isVisible()) {
                    setUser();
                }
            }
        });

        dpScaleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                imgUserImage.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        textViewAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                txtUserName.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag lets checkAndValidateAnimation redraw directly for the next
                // network reply.
                isAnimationGoing = false;
            }
        });
    }

    /**
     * Reveals counts, list and divider, lays out the bio, refreshes the message button state,
     * reopens the tab named by SELECTED_INDEX and only then enables clicks on the counts.
     */
    private void setUser() {
        if (userInfo == null) {
            return;
        }

        profileLayout.setVisibility(View.VISIBLE);
        containerFrameLayout.setVisibility(View.VISIBLE);
        horizontalLine.setVisibility(View.VISIBLE);
        if (userInfo != null) {
            // A bio that is blank after Utility.validateData hides the bio and centres the
            // picture; a null bio takes the else branch and shows the bio view with no text.
            if (userInfo.getBio() != null &&
                    Utility.validateData(userInfo.getBio(), activity).trim().length() == 0) {
                // The picture's layout params are cast to RelativeLayout params, so this needs the
                // picture to sit in a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgUserImage.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                txtBio.setVisibility(View.GONE);
                imgUserImage.setLayoutParams(params);

            } else {
                txtBio.setVisibility(View.VISIBLE);
                txtBio.setText(userInfo.getBio());
            }
        }

        setVisibilityOfButtonAndPrivateText();

        if (SELECTED_INDEX == INDEX_POST) {
            onPostClicked();
        } else if (SELECTED_INDEX == INDEX_FOLLOWING) {

            onFollowingClicked();
        } else if (SELECTED_INDEX == INDEX_FOLLOWERS) {
            onFollowersClicked();
        }
        setClickListenrerForOpenAccounts();
    }

    /**
     * Adds grouping separators for the default locale; e.g. 1234567 becomes 1,234,567 in English.
     */
    private String getFormattedNumber(int value) {

        return String.format("%,d", value);
    }

    /**
     * Direct redraw without animation, used when a network reply arrives after cached data and the
     * first animation has finished.
     */
    private void setUserProfileHeader() {

        txtHeader_in.setVisibility(View.VISIBLE);
        imageViewWhiteBg.setVisibility(View.GONE);
        if (isAdded() && isVisible()) {
            imgBttnRight_my_profile.setVisibility(View.VISIBLE);
        }
        imgUserImage.setVisibility(View.VISIBLE);
        txtUserName.setVisibility(View.VISIBLE);
        setUser();
    }

    /**
     * Cancelling all tasks
     */
    private void cancelAllTask() {
        if (bgScaleAnim != null) {
            bgScaleAnim.cancel();
        }
        if (dpScaleAnim != null) {
            dpScaleAnim.cancel();
        }
        if (textViewAnim != null) {
            textViewAnim.cancel();
        }
        ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
        ServiceLocator.VolleyRequestQueue.cancelAll(FollowUnfollowRequest.TAG);
    }

    /**
     * Shows the request bar only on another user's profile where that user has a pending follow
     * request.
     */
    private boolean isFollowRequestLayoutDisplay() {
        return (!isMyProfile && userdata.getUser().isAnyFollowRequest());
    }

    @Override
    public void onRefresh() {
        GlobalSingleton.getInstance().baseFragment = this;
        if (activity != null) {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setOverLayTheme(false);
            }

            // For the home activity both calls run: the cast call above, then this else branch
            // through GlobalSingleton's stored activity.
            if (activity instanceof ConversationActivity) {
                ((ConversationActivity) activity).setOverLayTheme(false);
            } else {
                GlobalSingleton.getInstance().activity.setOverLayTheme(false);
            }
            setViewsForMyProfileAndOtherProfile();

            if (activity.findViewById(R.id.txt_header) != null)
                activity.findViewById(R.id.txt_header).setVisibility(View.GONE);
            txtHeader_in = (TextView) getView().findViewById(R.id.txt_header_in);
            txtHeader_in.setVisibility(View.VISIBLE);
            txtHeader_in.requestLayout();
            txtHeader_in.setTextColor(activity.getResources().getColor(R.color.white));

            if (stack_icon != null)
                stack_icon.setVisibility(View.GONE);
            if (profile_image != null)
                profile_image.setVisibility(View.GONE);
            if (stack_icon_parent_layout != null)
                stack_icon_parent_layout.setVisibility(View.GONE);

            if (activity.findViewById(R.id.imgRefreshFeed) != null)
                activity.findViewById(R.id.imgRefreshFeed).setVisibility(View.GONE);

            if (activity.findViewById(R.id.comaprisonlayout) != null)
                activity.findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);

            if (activity.findViewById(R.id.imgbtnRight) != null)
                activity.findViewById(R.id.imgbtnRight).setVisibility(View.GONE);

            if (imgBttnRight != null)
                imgBttnRight.setVisibility(View.GONE);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isDestroyed()) {
                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).setStatusBarColorNoOverLap();
                        } else {
                            GlobalSingleton.getInstance().activity.setStatusBarColorNoOverLap();
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up the platform dimen status_bar_height; getIdentifier returns 0 when it is absent,
     * and the method then returns 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Stores the chosen pro's id and name for feedback, then proceeds when no pro is selected, no
     * session is open, or the open session is with this same user. An open session with a
     * different pro does nothing.
     */
    private void startChatForStylProUser(final User user) {
        if (activity != null && !Utility.isNetworkAvailable(activity)) {
            Utility.showNetworkErrorToast(activity);
            return;
        }
        StylSharedPrefs.setStylProIDForFeedBack(user.getId());
        StylSharedPrefs.setStylProNameForFeedBack(user.getName());
        if (StylSharedPrefs.getSelectedStylPro() == null) {
            selectStylistAndProcessToPayment(user);
        } else {
            if (!StylSharedPrefs.isSessionOpen()) {
                selectStylistAndProcessToPayment(user);
            } else {
                if (StylSharedPrefs.isSessionOpen() && 
                        StylSharedPrefs.getSelectedStylPro().getId() == user.getId()) {
                    selectStylistAndProcessToPayment(user);
                }
            }
        }
    }

    /**
     * Records the user as the selected pro and resets the message count. An open session goes
     * straight to ChatActivity. Otherwise isConsume picks the screen: false opens
     * StylProTimerFragment, and a viewer who is not a pro also starts SocketConnectionService;
     * true opens ConsumerPaymentFragment. Both fragments get the name and id.
     */
    private void selectStylistAndProcessToPayment(User user) {
        StylApplication.getInstance().setStylProUser(user);
        StylSharedPrefs.setSelectedStylPro(user);
        StylSharedPrefs.setMsgCount(0);
        if(StylSharedPrefs.isSessionOpen()){
            startActivity(new Intent(activity, ChatActivity.class));
        }else{
            Log.d(TAG, "isConsumed " + StylSharedPrefs.isConsume());
            if(!StylSharedPrefs.isConsume()){
                StylProTimerFragment stylProTimerFragment = new StylProTimerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent_key_user_name", user.getName());
                bundle.putInt("intent_key_user_id", user.getId());
                stylProTimerFragment.setArguments(bundle);
                addFragment(stylProTimerFragment, StylProTimerFragment.TAG);
                if(!StylSharedPrefs.isStylPro()){
                    if(activity != null){
                        activity.startService(new Intent(activity,
                                SocketConnectionService.class));
                    }
                }
            }else{
                ConsumerPaymentFragment consumerPaymentFragment = new ConsumerPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("intent_key_user_name", user.getName());
                bundle.putInt("intent_key_user_id", user.getId());
                consumerPaymentFragment.setArguments(bundle);
                addFragment(consumerPaymentFragment, ConsumerPaymentFragment.TAG);
            }
        }
    }
}
