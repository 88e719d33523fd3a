/*
 * Shows one of four inner-circle user lists in a single load-more list, with the title and row
 * style set by the selected tab. A tab click, or the "sub_type" argument at start, goes through
 * setupTab, which empties the shared list and calls getInnerCircleData. getInnerCircleData calls
 * loadCachedData with the endpoint URL and then sends a GET whose reply goes to
 * parseInnerCircleList. parseCachedData maps a cached reply's URL back to its data type and parses
 * it as not coming from the network. The parser fills topList only while the reply's tab is still
 * selected, then calls setUpTabData to refresh the title, adapter mode, list and empty message.
 */
package com.renretia.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.UserInnerCircleAdapter;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the back button and on the four tab labels.
 */
public class NewUserInnerCircleFragment extends BaseFragment implements View.OnClickListener {

    public  static final String TAG                       = FriendsFragment.class.getSimpleName ();
    public  static final String KEY_USER_LIST             = "key_user_list";
    /**
     * First page of the two paged endpoints. setupTab resets the counters with a literal 1, and
     * the parser clears the list when a counter equals 1, so these values must stay equal.
     */
    private static final int START_PAGE = 1;
    private LoadMoreListView listViewTop;
    /**
     * One list backs every tab and is the list given to the adapter. Code changes it in place and
     * then calls notifyDataSetChanged, and every tab switch clears it.
     */
    private ArrayList<User> topList;
    private UserInnerCircleAdapter topAdapter;
    private TextView titleTop, bottomNoContentMessage;
    private TextView myRequestTab, myInnerCircleTab, friendRequestTab, friendInnerCircleTab;
    /**
     * Next page to request for the friend inner circle tab. It rises only after a network reply is
     * parsed while that tab is selected, so a cached page never moves it.
     */
    private int friendCircleRequestPage = START_PAGE;
    /**
     * Next page to request for the received-requests tab, advanced the same way as
     * friendCircleRequestPage.
     */
    private int requestToMERequestPage  = START_PAGE;
    private int tabPaddingLeft, tabPaddingTop;

    /**
     * Every reply is checked against this value, so data from a tab the user has already left is
     * never put into the list.
     */
    private TabType selectedTab = TabType.TAB_MYINNER_CIRCLE;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        topList = new ArrayList<> ();
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate (R.layout.new_fragment_user_inner_circle, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);

        // The list lives as long as the fragment instance, so it is emptied here to make a
        // recreated view start without rows.
        topList.clear ();

        tabPaddingLeft = (int) getResources().getDimension(R.dimen.margin_3);
        tabPaddingTop = (int) getResources().getDimension(R.dimen.margin_12);

        imgBttnLeft.setImageResource (R.drawable.ic_back);
        txtHeader.setText (getString (R.string.my_inner_circle_mgmt));

        listViewTop = (LoadMoreListView) getView ().findViewById (R.id.list_top);
        imgBttnLeft.setOnClickListener (this);
        // The adapter gets this fragment and the shared list; its itemType is switched per tab in
        // setUpTabData.
        topAdapter = new UserInnerCircleAdapter (this, activity, topList);
        listViewTop.setAdapter (topAdapter);
        titleTop = (TextView) getView ().findViewById (R.id.txt_title_top);
        bottomNoContentMessage = (TextView) getView ().findViewById (R.id.bottom_no_content_message);
        bottomNoContentMessage.setVisibility (View.GONE);

        myInnerCircleTab = (TextView) getView ().findViewById (R.id.tv_tab_my_inner_circle);
        friendInnerCircleTab = (TextView) getView ().findViewById (R.id.tv_tab_friend_inner_circle);
        myRequestTab = (TextView) getView ().findViewById (R.id.tv_tab_my_request);
        friendRequestTab = (TextView) getView ().findViewById (R.id.tv_tab_friend_request);

        myInnerCircleTab.setOnClickListener (this);
        friendInnerCircleTab.setOnClickListener (this);

        myRequestTab.setOnClickListener (this);
        friendRequestTab.setOnClickListener (this);

        // Only a "sub_type" of "Requested" opens the received-requests tab; a missing bundle or
        // key keeps the default tab.
        Bundle bundle = getArguments ();
        if (bundle != null && bundle.containsKey ("sub_type")) {
            if (bundle.getString ("sub_type").equals ("Requested")) {
                selectedTab = TabType.TAB_FRIEND_REQUEST;
            }
        }

        // setupTab starts the fetch. setUpTabData then sets the title and adapter mode at once,
        // but with isFromNetwork false, so no empty message appears before a reply arrives.
        setupTab (selectedTab);

        setUpTabData (selectedTab, false);

        // Only the two paged tabs fetch more rows when the list end is reached; the other two tabs
        // fetch nothing here.
        listViewTop.setOnLoadMoreListener (new LoadMoreListView.OnLoadMoreListener () {
            @Override
            public void onLoadMore () {
                switch (selectedTab) {
                    case TAB_FRIEND_INNER_CIRCLE:
                        getInnerCircleData (DataType.FRIEND_INNER_CIRCLE_DATA);
                        break;
                    case TAB_FRIEND_REQUEST:
                        getInnerCircleData (DataType.REQUEST_TO_ME_DATA);
                        break;

                }
            }
        });
    }

    /**
     * Order matters here: the list is cleared and hidden before the fetch starts, so a cached
     * reply parsed during getInnerCircleData fills a list that is already empty.
     */
    private void setupTab (TabType tabType) {
        selectedTab = tabType;
        topList.clear ();
        resetTab();
        listViewTop.setVisibility (View.GONE);
        bottomNoContentMessage.setVisibility (View.GONE);
        switch (tabType) {
            case TAB_MYINNER_CIRCLE:
                getInnerCircleData (DataType.MY_INNER_CIRCLE_DATA);
                myInnerCircleTab.setTextColor(getResources().getColor(R.color.post_screen_red_color));
                break;
            case TAB_FRIEND_INNER_CIRCLE:
                // Back to page 1, so the first reply clears the list instead of adding to what is
                // left from an earlier visit.
                friendCircleRequestPage = 1;
                getInnerCircleData (DataType.FRIEND_INNER_CIRCLE_DATA);
                friendInnerCircleTab.setTextColor(getResources().getColor(R.color.post_screen_red_color));
                break;
            case TAB_FRIEND_REQUEST:
                requestToMERequestPage = 1;
                getInnerCircleData (DataType.REQUEST_TO_ME_DATA);
                friendRequestTab.setTextColor(getResources().getColor(R.color.post_screen_red_color));
                break;
            case TAB_MY_REQUEST:
                getInnerCircleData (DataType.REQUEST_BY_ME_DATA);
                myRequestTab.setTextColor(getResources().getColor(R.color.post_screen_red_color));
                break;
            default:
                break;
        }
    }

    /**
     * Greys all four labels so that only the tab colored afterwards in setupTab stands out.
     */
    private void resetTab(){
        friendRequestTab.setTextColor(getResources().getColor(R.color.profile_light_black));
        friendInnerCircleTab.setTextColor(getResources().getColor(R.color.profile_light_black));
        myRequestTab.setTextColor(getResources().getColor(R.color.profile_light_black));
        myInnerCircleTab.setTextColor(getResources().getColor(R.color.profile_light_black));
    }

    /**
     * Rebuilds the visible state from topList for a tab. The empty message is only shown or hidden
     * when isFromNetwork is true, because a cached or not yet loaded list is not a final answer.
     */
    private void setUpTabData (TabType tabType, boolean isFromNetwork) {

        switch (tabType) {
            case TAB_MYINNER_CIRCLE:
                titleTop.setText (getString (R.string.my_inner_circle_message));
                topAdapter.itemType = UserInnerCircleAdapter.ITEM_TYPE.OTHER;
                topAdapter.notifyDataSetChanged ();
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);

                if (isFromNetwork) {
                    bottomNoContentMessage.setText (R.string.no_data_my_circle_message);
                    bottomNoContentMessage.setVisibility (topList.size () > 0 ? View.GONE : View.VISIBLE);
                }
                break;
            case TAB_FRIEND_INNER_CIRCLE:
                titleTop.setText (getString (R.string.friend_inner_circle_message));
                topAdapter.itemType = UserInnerCircleAdapter.ITEM_TYPE.FRIEND_CIRCLE;
                topAdapter.notifyDataSetChanged ();
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);
                if (isFromNetwork) {
                    bottomNoContentMessage.setText (R.string.no_data_friend_circle_message);
                    bottomNoContentMessage.setVisibility (topList.size () > 0 ? View.GONE : View.VISIBLE);
                }
                break;
            case TAB_FRIEND_REQUEST:
                titleTop.setText (getString (R.string.friend_inner_circle_request_message));
                topAdapter.itemType = UserInnerCircleAdapter.ITEM_TYPE.REQUEST_TO_ME;
                topAdapter.notifyDataSetChanged ();
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);
                if (isFromNetwork) {
                    bottomNoContentMessage.setText (R.string.no_data_circle_request_message);
                    bottomNoContentMessage.setVisibility (topList.size () > 0 ? View.GONE : View.VISIBLE);
                }
                break;
            case TAB_MY_REQUEST:
                titleTop.setText (getString (R.string.my_inner_circle_request_message));
                topAdapter.itemType = UserInnerCircleAdapter.ITEM_TYPE.OTHER;
                topAdapter.notifyDataSetChanged ();
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);
                listViewTop.setVisibility (topList.size () > 0 ? View.VISIBLE : View.GONE);
                if (isFromNetwork) {
                    // For example, 10 or more sent requests show the full-requests message above
                    // the list, 3 hide the message, and 0 show the no-requests message.
                    bottomNoContentMessage.setText (topList.size () >= 10 ? R.string.no_data_circle_full_request_message : R.string.no_data_my_Request_message);
                    bottomNoContentMessage.setVisibility (topList.size () > 0 && topList.size () < 10 ? View.GONE : View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick (View v) {
        switch (v.getId ()) {
            // Back pops the host's back stack; the other ids switch tabs through setupTab.
            case R.id.imgbtnLeft:
                if (activity != null) {
                    activity.getSupportFragmentManager ().popBackStackImmediate ();
                }
                break;
            case R.id.tv_tab_my_inner_circle:
                setupTab (TabType.TAB_MYINNER_CIRCLE);
                break;
            case R.id.tv_tab_friend_inner_circle:
                setupTab (TabType.TAB_FRIEND_INNER_CIRCLE);
                break;
            case R.id.tv_tab_my_request:
                setupTab (TabType.TAB_MY_REQUEST);
                break;
            case R.id.tv_tab_friend_request:
                setupTab (TabType.TAB_FRIEND_REQUEST);
                break;
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        txtHeader.setText (getString (R.string.sidebar_inner_circle));
        imgBttnLeft.setImageResource (R.drawable.ic_nav_app);
        ((HomeActivity) activity).setNavigationListenrer ();
        headerEdtitTextLayout.setVisibility (View.GONE);
    }

    @Override
    public void onRefresh () {
    }

    /**
     * Each constant picks one endpoint in getInnerCircleData and one branch in
     * parseInnerCircleList.
     */
    private enum DataType {
        MY_INNER_CIRCLE_DATA,
        REQUEST_BY_ME_DATA,
        REQUEST_TO_ME_DATA,
        FRIEND_INNER_CIRCLE_DATA
    }

    /**
     * Builds the URL for the data type; the paged types add the current page counter. The matching
     * tab is made unclickable so it cannot start a second request while one is running.
     */
    private void getInnerCircleData (final DataType dataType) {
        String url;
        switch (dataType) {
            case REQUEST_BY_ME_DATA:
                url = "https://www.appserver.example/api/v2/inner_circles/requested_inner_circle_friends";
                myRequestTab.setClickable(false);
                break;
            case REQUEST_TO_ME_DATA:
                url = "https://www.appserver.example/api/v2/inner_circles/request_received?page=" + requestToMERequestPage;
                friendRequestTab.setClickable(false);
                break;
            case FRIEND_INNER_CIRCLE_DATA:
                url = "https://www.appserver.example/api/v2/inner_circles/my_inner_circles?page=" + friendCircleRequestPage;
                friendInnerCircleTab.setClickable(false);
                break;
            default:
                url = "https://www.appserver.example/api/v2/inner_circles/inner_circle_friend_list/";
                myInnerCircleTab.setClickable(false);
                break;
        }
        // Runs before the connection check, so stored data for this URL can still appear while
        // offline.
        loadCachedData(url);
        // Offline: every tab becomes clickable again and the load-more footer stops, because no
        // reply will arrive to do it.
        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            myRequestTab.setClickable(true);
            friendInnerCircleTab.setClickable(true);
            myInnerCircleTab.setClickable(true);
            friendRequestTab.setClickable(true);
            listViewTop.onLoadMoreComplete();
            return;
        }


        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        StringRequest request = new StringRequest (com.android.volley.Request.Method.GET, url, new Response.Listener<String> () {
            @Override
            public void onResponse (String jsonObject) {
                hideHeaderProgressBar ();
                parseInnerCircleList (jsonObject, dataType, true);
            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError volleyError) {
                // On failure all four tabs become clickable again and load-more stops. The list
                // keeps whatever it held before.
                hideHeaderProgressBar ();
                listViewTop.onLoadMoreComplete ();
                Utility.checkErrorResponse (volleyError, activity);
                myRequestTab.setClickable(true);
                friendInnerCircleTab.setClickable(true);
                myInnerCircleTab.setClickable(true);
                friendRequestTab.setClickable(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders () throws AuthFailureError {
                return Utility.getHeaders ();
            }
        };
        Log.i (TAG, "URL =  " + request.getUrl ());
        ServiceLocator.VolleyRequestQueue.add (request);
    }

    /**
     * Decodes the "users" array with Gson into User objects. If the reply has no "users" key,
     * nothing changes, including the clickability of the tab.
     */
    private void parseInnerCircleList (String jsonObject, final DataType dataType, boolean isFromNetwork) {
        try {
            Log.d (TAG, jsonObject);
            JSONObject jsonCircleObject = new JSONObject (jsonObject);
            if (jsonCircleObject.has ("users")) {
                JSONArray jsonArray = jsonCircleObject.getJSONArray ("users");
                switch (dataType) {
                    case REQUEST_BY_ME_DATA:
                        myRequestTab.setClickable(true);
                        // The tab is made clickable again in any case, but the list is only
                        // touched if this tab is still shown.
                        if(selectedTab == TabType.TAB_MY_REQUEST) {
                            topList.clear ();
                            topList.addAll (Arrays.asList (new Gson ().fromJson (jsonArray.toString (), User[].class)));
                            for (User user : topList) {
                                // Every user in the sent-requests list is flagged as having a
                                // request already sent.
                                user.setRequestAlreadySent (true);
                            }
                        }
                        break;
                    case REQUEST_TO_ME_DATA:
                        friendRequestTab.setClickable(true);
                        if(selectedTab == TabType.TAB_FRIEND_REQUEST) {
                            // Page 1 replaces the list; later pages add to it.
                            if (requestToMERequestPage == 1) {
                                topList.clear ();
                            }
                            // Cached data is used only for page 1. For example, on page 1 the
                            // cached reply fills the list, and the network reply clears and
                            // refills it, then sets the page to 2. A cached page 2 is skipped, and
                            // the network page 2 is added and moves the counter to 3.
                            if (isFromNetwork || requestToMERequestPage == 1) {
                                topList.addAll (Arrays.asList (new Gson ().fromJson (jsonArray.toString (), User[].class)));
                            }
                            listViewTop.onLoadMoreComplete ();
                            if (isFromNetwork) {
                                requestToMERequestPage++;
                            }
                        }
                        break;
                    case FRIEND_INNER_CIRCLE_DATA:
                        friendInnerCircleTab.setClickable(true);
                        if(selectedTab == TabType.TAB_FRIEND_INNER_CIRCLE) {
                            if (friendCircleRequestPage == 1) {
                                topList.clear ();
                            }
                            if (isFromNetwork || friendCircleRequestPage == 1) {
                                topList.addAll (Arrays.asList (new Gson ().fromJson (jsonArray.toString (), User[].class)));
                            }
                            listViewTop.onLoadMoreComplete ();
                            if (isFromNetwork) {
                                friendCircleRequestPage++;
                            }
                        }
                        break;
                    case MY_INNER_CIRCLE_DATA:
                        myInnerCircleTab.setClickable(true);
                        if(selectedTab == TabType.TAB_MYINNER_CIRCLE) {
                            topList.clear ();
                            topList.addAll (Arrays.asList (new Gson ().fromJson (jsonArray.toString (), User[].class)));
                        }
                        break;
                }
                // Runs after any reply that has "users", even one for a tab no longer shown, so
                // the current tab's view is redrawn from the unchanged list.
                setUpTabData(selectedTab, isFromNetwork);
            }

        } catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    /**
     * Redraws the current tab as if a network reply had just arrived, so the empty message matches
     * topList. dataSize is not read.
     */
    public void setEmptyViewVisibility (int responseStatus, int dataSize) {
        setUpTabData (selectedTab, true);
        // Statuses 4 and 5 change the inner circle, so the count is refreshed
        switch (responseStatus) {
            case 4:
            case 5:
                ((HomeActivity) getActivity ()).updateInnerCircleCount__();
                break;
        }
    }

    @Override
    protected void parseCachedData(String url, String response) {
        if (url.equalsIgnoreCase("https://www.appserver.example/api/v2/inner_circles/requested_inner_circle_friends")) {
            parseInnerCircleList (response, DataType.REQUEST_BY_ME_DATA, false);
        } else if (url.startsWith("https://www.appserver.example/api/v2/inner_circles/request_received?")) {
            parseInnerCircleList (response, DataType.REQUEST_TO_ME_DATA, false);
        } else if (url.startsWith("https://www.appserver.example/api/v2/inner_circles/my_inner_circles?")) {
            parseInnerCircleList (response, DataType.FRIEND_INNER_CIRCLE_DATA, false);
        } else {
            parseInnerCircleList (response, DataType.MY_INNER_CIRCLE_DATA, false);
        }
    }

    /**
     * Which list is shown. setupTab and setUpTabData each switch on it, and each replied data type
     * is checked against it before topList changes.
     */
    private enum TabType {
        TAB_MYINNER_CIRCLE,
        TAB_FRIEND_INNER_CIRCLE,
        TAB_MY_REQUEST,
        TAB_FRIEND_REQUEST
    }
}
