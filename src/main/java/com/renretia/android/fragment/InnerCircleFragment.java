/*
 * Shows the user's inner circle as up to ten profile images around a circular header layout, above
 * a paged grid of users who are not yet in the circle. onActivityCreated builds the adapter and
 * header, then calls getAvailableUsersOrInnerCircleData twice: once for the circle members and
 * once for the first page of candidates. Cached and network responses go through the same two
 * parsers, which fill the shared lists innerCircleList and availableUserList. After each parse and
 * after each add or remove reported by the adapter, the circle images, centre count and status
 * message are redrawn. Header tiles open contact-list fragments, a Facebook app invite or a
 * Twitter login, and the tiles stay unclickable until the pending invite or login reports back.
 */
package com.renretia.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.InnerCircleAdapter;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.callbacks.InnerCircleChangeListenrer;
import com.renretia.android.customview.CircleLayout;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.LoadMoreGridView;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * THis class is responsible to show user Inner Circle friends list
 * Inner Circle friend are those friend whom the user add as Inner Circle friend i.e whom user include in circle
 *
 */

public class InnerCircleFragment extends SocialNetworkAuthorizatin implements CircleLayout.OnRotationFinishedListener, View.OnClickListener, CircleLayout.OnCenterClickListener {

    /**
     * Log tag for this fragment's requests, responses and invite results.
     */
    public static final String TAG = "InnerCircleFragment";
    @SuppressWarnings("rawtypes")
    private InnerCircleAdapter listAdapter;
    /**
     * Candidates not in the circle; the same instance is handed to the adapter, so any clear or
     * addAll here followed by notifyDataSetChanged redraws the grid.
     */
    private ArrayList<User> availableUserList;
    /**
     * circleMenu shows the member images when the circle has members, and disablecircleMenu
     * replaces it when the circle is empty; setCircleUserImage switches between them.
     */
    private CircleLayout circleMenu,disablecircleMenu;
    /**
     * Circle members; entry i is drawn in arrayOfImgUsers[i], so only ten slots exist to show
     * them.
     */
    private ArrayList<User> innerCircleList;
    private TextView centerTextView,textviewInnerCircleMsg;
    private View twitterView;
    private View facebookView;
    private View addressBook ;
    private View contactBook ;
    /**
     * These stay null until addHeader finds them in the inflated header.
     */
    private ImageView ImgUser1, ImgUser2, ImgUser3, ImgUser4, ImgUser5, ImgUser6, ImgUser7, ImgUser8, ImgUser9, ImgUser10;
    private ImageLoader imageLoader;
    /**
     * Built in onActivityCreated after addHeader has run, so it holds the found views rather than
     * nulls.
     */
    private ImageView arrayOfImgUsers[];
    private Animation animZoomIn;
    /**
     * Next candidate page to request; it starts at 1 and advances only after a network page adds
     * new users.
     */
    private int page;
    private LoadMoreGridView listView;

    @SuppressWarnings("rawtypes")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created once here and only cleared later, so the adapter and the parsers
        // keep sharing the same instances.
        page = 1;
        availableUserList = new ArrayList<User>();
        innerCircleList = new ArrayList<User>();
    }



    /*
                * To get the facebook sent Invitation
                */
    FacebookCallback<AppInviteDialog.Result> facebookCallback = new FacebookCallback<AppInviteDialog.Result>() {

        // Every outcome of the invite dialog re-enables the four tiles that onClick disabled
        // before showing it.
        @Override
        public void onSuccess(AppInviteDialog.Result result) {
            enableDisableViews(true);
            Utility.showToast(activity, "Sucessfully invited.");
            Log.i(TAG, "InviteCallback - SUCCESS!" + result.getData());
        };

        @Override
        public void onCancel() {
            enableDisableViews(true);
            Log.i(TAG, "InviteCallback - CANCEL!");
        }

        @Override
        public void onError(FacebookException error) {
            enableDisableViews(true);
            Log.e(TAG, "InviteCallback - ERROR! " + error.getMessage());
        }

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the root layout is inflated here; the grid, header and data are set up in
        // onActivityCreated once the activity exists.
        View view = inflater.inflate(R.layout.fragment_innercircle, null);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize callback manager
        callbackManager = CallbackManager.Factory.create();

        // Initialize image loader
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_innner_circle);
        // initImageLoader is called just before, so the singleton is configured with the default
        // circle drawable before any image is displayed.
        imageLoader = ImageLoader.getInstance();
        listView = (LoadMoreGridView) getView().findViewById(R.id.innercircle_list);
        // The adapter is given availableUserList itself, so later changes to that list reach the
        // grid.
        listAdapter = new InnerCircleAdapter(activity, availableUserList);

        // Hide progress dialog which is show in Home Activity
        Utility.hideProgressDialog();

        // Set callback listener. It is used when a user is added to or removed
        // from the inner circle
        listAdapter.setUserAddedToCircleListenrer(new InnerCircleChangeListenrer() {
            @Override
            public void onCircleChange(boolean addedToCircle, User user) {
                // The listener can fire after the fragment has left its activity; resources would
                // be unavailable then, so nothing is redrawn.
                if(activity == null){
                    return;
                }
                setInnerCircleView();
                setTextviewInnerCircleMsg();
            }
        });

        // addHeader also assigns ImgUser1 to ImgUser10, so it must run before arrayOfImgUsers is
        // built below, or the array would hold nulls.
        addHeader();
        listView.setAdapter(listAdapter);

        arrayOfImgUsers = new ImageView[]{ImgUser1, ImgUser2, ImgUser3,
                ImgUser4, ImgUser5, ImgUser6, ImgUser7, ImgUser8, ImgUser9,
                ImgUser10};

        // onActivityCreated can run again when the view is recreated while onCreate does not, so
        // the lists and page are reset here and both loads start over from page 1.
        innerCircleList.clear();
        availableUserList.clear();
        page = 1;
        // The circle request and the first candidate page run at the same time and can finish in
        // either order, so each parser recomputes the message from both lists.
        listAdapter.notifyDataSetChanged();
        // Set image for inner circle user list
        setInnerCircleView();
        // Get Inner Circle user's friend list
        getAvailableUsersOrInnerCircleData(true);
        // Get available user's list whom user can invite for Inner Circle
        getAvailableUsersOrInnerCircleData(false);

        // Load the next page of available users on scroll
        listView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            public void onLoadMore() {
                // When offline, the grid is told the load finished so it can ask again on the next
                // scroll; page is unchanged, so the same page is retried.
                if(isNetworkAvailable()){
                    getAvailableUsersOrInnerCircleData(false);
                }else{
                    listView.onLoadMoreComplete();
                }

            }
        });
        // Sets the message from the lists as they stand now; each later parse or failed request
        // sets it again.
        setTextviewInnerCircleMsg();


    }

    /**
     * The header may not be inflated yet, or the fragment may be detached, so either case skips
     * the update.
     */
    private void setTextviewInnerCircleMsg() {
        if(textviewInnerCircleMsg == null || activity == null){
            return;
        }
        // Exactly ten members shows the full message even when candidates exist. Otherwise the
        // second and third branches reduce to whether availableUserList is empty: for example, 3
        // members and 0 candidates gives the no-available-user text, and 3 members and 5
        // candidates gives the add-more text.
        if(!innerCircleList.isEmpty() && innerCircleList.size()==10){
            textviewInnerCircleMsg.setText(getResources().getString(R.string.innner_circle_is_full));
        }else if(availableUserList.isEmpty() && innerCircleList.isEmpty()|| (availableUserList.isEmpty() && !innerCircleList.isEmpty())){
            textviewInnerCircleMsg.setText(getResources().getString(R.string.inner_circle_userin_innercircle_but_no_available_user_to_add_found));
        }
        else if(!availableUserList.isEmpty() && innerCircleList.isEmpty() ||(!availableUserList.isEmpty() && !innerCircleList.isEmpty())){
            textviewInnerCircleMsg.setText(getResources().getString(R.string.innner_circle_user_is_avail_to_add_also_in_innercircle_list));
        }
    }

    /**
     * Redraws the centre count and then the member images, both from innerCircleList.
     */
    private void setInnerCircleView() {
        // set inner circle text
        setInnerCircleText();
        // set inner circle user's images
        setCircleUserImage();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restyles the header the activity shares with other screens: it hides search,
        // the edit field, the stack icon, the profile image, the comparison layout and the right
        // button, and sets the title. Views that may be absent are null-checked first.
        hideSearchButtonFromHeader();
        headerEdtitTextLayout.setVisibility(View.GONE);
        // Records this fragment as GlobalSingleton's baseFragment every time it comes to the
        // front.
        GlobalSingleton.getInstance().baseFragment = this;
        if (activity instanceof HomeActivity)
            ((HomeActivity) activity).setOverLayTheme(false);
        txtHeader.setText(getString(R.string.sidebar_inner_circle));
        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setTextColor(ResourcesCompat.getColor(getResources(),R.color.text_black,null));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        if (stack_icon != null) {
            stack_icon.setVisibility(View.GONE);
        }
        if (profile_image != null) {
            profile_image.setVisibility(View.GONE);
        }
        if (activity.findViewById(R.id.comaprisonlayout) != null) {
            activity.findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);
        }
        if (profile_image != null) {
            profile_image.setVisibility(View.GONE);
        }
        if (stack_icon_parent_layout != null) {
            stack_icon_parent_layout.setVisibility(View.GONE);
        }
        if (imgBttnRight != null) {
            imgBttnRight.setVisibility(View.GONE);
        }
    }

    /**
     * * Launch user content Page
     **/
    private void launchUserProfile(int userId, String userName) {
        // Opens the tapped member's profile by passing the id and name as fragment arguments.
        Fragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        args.putInt("intent_key_user_id", userId);
        args.putString("intent_key_user_name", userName);
        fragment.setArguments(args);
        addFragment(fragment, MyProfileFragment.TAG);
    }

    @Override
    public void onRotationFinished(View view, String rotation) {
        // Spins the view one full turn about its centre in 250 ms; the rotation string is not
        // used.
        Animation anim = new RotateAnimation(0.0f, 360.0f, view.getWidth() / 2, view.getHeight() / 2);
        anim.setDuration(250);
        view.startAnimation(anim);
    }

    /*
         * Set text in the center of inner circle showing How much user inside inner circle
         */
    private void setInnerCircleText() {
        // The count is drawn in the sign-up text colour when the circle is empty and in the graph
        // point colour otherwise.
        int textColor = (innerCircleList.size() == 0) ? getResources().getColor(R.color.signup_text_color) : getResources().getColor(R.color.graph_point_color);
        // The fixed prefix is 22 characters. With 4 members, startlen is 22 and endlen is 23, so
        // the bold, colour and size spans cover only the digit; with 10 members, endlen is 24.
        StringBuffer buffer = new StringBuffer("MANAGE \nINNER CIRCLE \n");
        int startlen = buffer.length();
        buffer.append(innerCircleList.size() + "");
        int endlen = buffer.length();
        SpannableString filterTextSpan = new SpannableString(buffer);
        filterTextSpan.setSpan(new StyleSpan(Typeface.BOLD), startlen, endlen, 0);
        filterTextSpan.setSpan(new ForegroundColorSpan(textColor), startlen, endlen,
                0);
        filterTextSpan.setSpan(new AbsoluteSizeSpan((int) getResources()
                .getDimension(R.dimen.textsize22)), startlen, endlen, 0);
        centerTextView.setText(filterTextSpan);
    }

    /*
     * Add header for the Grid view to set circle With images inside it
     */
    private void addHeader() {
        // The header holds both circle layouts, the centre text, the status message, the ten image
        // slots and the four invite tiles, and it is added to the grid so it scrolls with the
        // candidates.
        View headerView = activity.getLayoutInflater().inflate(R.layout.inner_circle_header_layout, null, false);
        disablecircleMenu = (CircleLayout) headerView.findViewById(R.id.disable_main_circle_layout);
        circleMenu = (CircleLayout) headerView.findViewById(R.id.main_circle_layout);
        centerTextView = (TextView) headerView.findViewById(R.id.center_text);
        textviewInnerCircleMsg = (TextView) headerView.findViewById(R.id.textview_inner_circle_msg);
        ImgUser1 = (ImageView) headerView.findViewById(R.id.image_user_1);
        ImgUser2 = (ImageView) headerView.findViewById(R.id.image_user_2);
        ImgUser3 = (ImageView) headerView.findViewById(R.id.image_user_3);
        ImgUser4 = (ImageView) headerView.findViewById(R.id.image_user_4);
        ImgUser5 = (ImageView) headerView.findViewById(R.id.image_user_5);
        ImgUser6 = (ImageView) headerView.findViewById(R.id.image_user_6);
        ImgUser7 = (ImageView) headerView.findViewById(R.id.image_user_7);
        ImgUser8 = (ImageView) headerView.findViewById(R.id.image_user_8);
        ImgUser9 = (ImageView) headerView.findViewById(R.id.image_user_9);
        ImgUser10 = (ImageView) headerView.findViewById(R.id.image_user_10);

        // Set listener for menu rotation fininsh and center tap
        circleMenu.setOnRotationFinishedListener(this);
        circleMenu.setOnCenterClickListener(this);
        // Both circle layouts send centre taps to onCenterClick, so the manage screen opens
        // whether or not the circle is empty.
        disablecircleMenu.setOnCenterClickListener(this);
        twitterView = headerView.findViewById(R.id.rl_twitter);
        facebookView = headerView.findViewById(R.id.rl_facebook);
        addressBook = headerView.findViewById(R.id.rl_address_book);
        contactBook = headerView.findViewById(R.id.rl_contact_book);

        twitterView.setOnClickListener(this);
        addressBook.setOnClickListener(this);
        contactBook.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        listView.addHeaderView(headerView);
    }


    @Override
    public void onClick(View v) {
        // The Facebook and Twitter cases disable all four tiles first so a second tap cannot start
        // another flow. The tiles are re-enabled by facebookCallback, onAppInviteCancelled or
        // onTwitterLoginFinished.
        switch (v.getId()) {
            case R.id.rl_address_book:
                ContactListFriendsFragment contactListFragment = new ContactListFriendsFragment();
                addFragment(contactListFragment, ContactListFriendsFragment.TAG);
                break;
            case R.id.rl_contact_book:
                ContactSmsListFriendsFragment contactListFragment1 = new ContactSmsListFriendsFragment();
                addFragment(contactListFragment1, ContactSmsListFriendsFragment.TAG);
                break;
            case R.id.rl_facebook:
                enableDisableViews(false);
                sendFacebookInvitation();
                break;
            case R.id.rl_twitter:
                enableDisableViews(false);
                // Login to twitter
                loginToTwitter();
                break;
            default:
                break;

        }
    }

    /**
     * Only clickability changes; the tiles look the same when disabled.
     */
    private void enableDisableViews(boolean enabled){
        twitterView.setClickable(enabled);
        facebookView.setClickable(enabled);
        addressBook.setClickable(enabled);
        contactBook.setClickable(enabled);
    }
    @Override
    public void onTwitterLoginFinished(long userId) {
        enableDisableViews(true);
        // A userId of -1 opens nothing; any other id goes to FriendsFragment under key_twitter_id.
        // The tiles are re-enabled either way.
        if (userId != -1) {
            FriendsFragment friendListFragment = new FriendsFragment();

            Bundle args = new Bundle();
            args.putLong("key_twitter_id",userId);
            friendListFragment.setArguments(args);
            addFragment(friendListFragment, FriendsFragment.TAG);
        }
    }



    public void sendFacebookInvitation() {
        // The dialog is shown only when the SDK reports it can be. facebookCallback is registered
        // with callbackManager before the invite with the app link and preview image is shown.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("https://assets.app-backend.example/assets/facebook-invite.png").build();
            AppInviteDialog invDialog = new AppInviteDialog(activity);
            invDialog.registerCallback(callbackManager, facebookCallback);
            AppInviteDialog.show(activity, content);
        }
    }

    /*
            * Set user Images in the circle of Inner Circle
            */
    private void setCircleUserImage() {
        // All ten slots are hidden and unbound first, so members removed since the last call
        // disappear. Each current member then fills slot i by index, which relies on there being
        // at most ten members.
        if (innerCircleList.size() > 0) {
            circleMenu.setVisibility(View.VISIBLE);
            disablecircleMenu.setVisibility(View.GONE);
            for (int index = 0; index < 10; index++) {
                arrayOfImgUsers[index].setVisibility(View.INVISIBLE);
                arrayOfImgUsers[index].setOnClickListener(null);
            }

            for (int index = 0; index < innerCircleList.size(); index++) {
                imageLoader.displayImage(innerCircleList.get(index).getProfileImage(),
                        arrayOfImgUsers[index], ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_innner_circle));
                // The click reads innerCircleList at tap time using the captured position, so it
                // opens whoever holds that index when tapped.
                final int pos = index;
                arrayOfImgUsers[index].setVisibility(View.VISIBLE);
                arrayOfImgUsers[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAnimation(v);
                        launchUserProfile(innerCircleList.get(pos).getId(),innerCircleList.get(pos).getName());
                    }
                });
            }
        } else {
            circleMenu.setVisibility(View.GONE);
            disablecircleMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param isInnerCircleRequest if requested user is InnerCircleData then true otherwise false
     *                             This method is used to get Inner Circle user friend's data and available
     *                             user list which can be add to inner Circle
     */
    private void getAvailableUsersOrInnerCircleData(final boolean isInnerCircleRequest) {
        // The candidate URL carries the current page. Cache and progress bar are used for every
        // circle request but only for candidate page 1; for example, at page 3 only the network
        // request is made.
        String url = isInnerCircleRequest ? "https://www.app-backend.example/api/v2/inner_circles/inner_circle_friend_list/"
                : "https://www.app-backend.example/api/v2/inner_circles/friends_not_in_circle?page="+page;
        if(isInnerCircleRequest){
            loadCachedData(url);
            showHeaderProgressBar();
        }else if(page == 1){
            showHeaderProgressBar();/** Call only for first page.**/
            loadCachedData(url);
        }

        // Offline, any cached data already parsed stays on screen, and the request is not queued.
        if(!isNetworkAvailable()){
            showNetworkErrorToast();
            hideHeaderProgressBar();
            return;
        }
        /*
         * Get Inner Circle friends or available users
         */
        StringRequest request = new StringRequest(
                Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Network responses are parsed with isInternetAvailable true, which is what lets
                // page advance.
                hideHeaderProgressBar();
                if (isInnerCircleRequest) {
                    parseInnerCircleList(response);
                } else
                    parseAvailableUserList(response, true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure ends the grid's loading state so scrolling can retry, and the message
                // is recomputed from whatever the lists already hold.
                hideHeaderProgressBar();
                listView.onLoadMoreComplete();
                Utility.checkErrorResponse(error,activity);
                setTextviewInnerCircleMsg();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the headers built by Utility.getHeaders.
                return Utility.getHeaders();
            }
        };
        Log.i(TAG, "URL = " + request.getUrl());
        // Volley delivers the listeners on the main thread, so they can touch views directly.
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    private void parseInnerCircleList(String response){
        try {
            Log.d(TAG, response);
            JSONObject jsonObj = new JSONObject(response);
            // A response without users leaves the current circle unchanged; otherwise the list is
            // replaced wholesale.
            if (!jsonObj.has("users")) {
                return;
            }
            innerCircleList.clear();
            JSONArray usersJsonArray = jsonObj.getJSONArray("users");
            Gson gson = new Gson();
            // If Gson throws here, the list has already been cleared and stays empty; the
            // exception is only printed.
            User userArray[] = gson.fromJson(usersJsonArray.toString(),
                    User[].class);
            List<User> usersArrayList = Arrays.asList(userArray);
            innerCircleList.addAll(usersArrayList);
            setInnerCircleView();
            setTextviewInnerCircleMsg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAvailableUserList(String response, boolean isInternetAvailable){
        try {
            Log.d(TAG, response);
            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.has("users")) {
                JSONArray usersJsonArray = jsonObj.getJSONArray("users");
                // Page 1 replaces the list. For example, cached page 1 followed by network page 1
                // clears before the duplicate check, so the network copy replaces the cached one
                // and page becomes 2.
                if(page == 1){
                    availableUserList.clear();
                }
                Gson gson = new Gson();
                User userArray[] = gson.fromJson(usersJsonArray.toString(),
                        User[].class);
                List<User> usersArrayList = Arrays.asList(userArray);
                // page will increment only if network is available otherwise value of page will be same
                if(usersArrayList.size() > 0){
                    if(page == 1){
                        setTextviewInnerCircleMsg();
                    }
                    boolean containsUser = false;
                    for(int i=0; i<usersArrayList.size();i++){
                        // If any incoming user is already listed, as judged by contains and
                        // therefore by User's equals, the whole page is dropped and page stays
                        // put. This happens, for example, when the same later page arrives twice.
                        if(availableUserList.contains(usersArrayList.get(i))){
                            containsUser = true;
                            break;
                        }
                    }
                    if(containsUser){
                        hideHeaderProgressBar();
                        return;
                    }

                    // Cached data never advances page, so the network request for the same page
                    // still follows.
                    page =  isInternetAvailable ? page+1 : page;
                    availableUserList.addAll(usersArrayList);
                }
                // An empty page adds nothing and keeps page unchanged, but the message and grid
                // are still refreshed.
                setTextviewInnerCircleMsg();
                listAdapter.notifyDataSetChanged();
                hideHeaderProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after a parse exception too, so the grid does not stay in its loading state.
        listView.onLoadMoreComplete();
    }


    @Override
    public void onCenterClick() {
        // The centre tap opens NewUserInnerCircleFragment under UserInnerCircleFragment's tag.
        NewUserInnerCircleFragment friendsFragment = new NewUserInnerCircleFragment();
        addFragment(friendsFragment, UserInnerCircleFragment.TAG);

    }

    /*
             * Start animation on user image
            */
    private void startAnimation(View parent) {
        // The zoom animation is reloaded for every tap and replaces animZoomIn; its listener
        // methods are empty.
        animZoomIn = AnimationUtils.loadAnimation(activity,
                R.anim.zoom_in);

        parent.startAnimation(animZoomIn);

        animZoomIn.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onAppInviteCancelled() {
        // Treats an app invite cancelled elsewhere the same as the dialog callbacks and makes the
        // four tiles clickable again.
        enableDisableViews(true);
    }

    @Override
    protected void parseCachedData(String url, String response) {
        // Cached responses are routed by URL, ignoring case: the circle URL goes to the circle
        // parser, and any other URL is a candidate page, parsed with false so page does not
        // advance.
        if(url.equalsIgnoreCase("https://www.app-backend.example/api/v2/inner_circles/inner_circle_friend_list/")){
            parseInnerCircleList(response);
        }else{
            parseAvailableUserList(response,false);
        }

    }
}
