/*
 * Shows, in a two-column grid, the users that a given user follows, fetched page by page from a
 * JSON API with Volley. The target user id comes from the fragment arguments in onCreateView, or
 * falls back to the signed-in profile id. hitApiForRequestFollowingUserList loads cached page 1
 * first, then queues a network request. Cached and network bodies both go through
 * parseFollowerList, which appends users, records each user's follow state in the application
 * object and advances page only for network data. onEndReaches requests the next page, and the
 * footer progress bar is hidden again on every completion path.
 */
package com.renretia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.adapter.FollowingOtherUserAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.listener.OnEndReachesCallBack;
import com.renretia.android.pojo.MyPostUserBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.SpacesItemDecoration;
import com.renretia.android.utils.Utility;
import com.renretia.android.widget.xrecyclerview.CustomFooterViewCallBack;
import com.renretia.android.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingOtherUser extends BaseFragment implements View.OnClickListener, OnEndReachesCallBack {

    public static final String TAG = FollowingOtherUser.class.getSimpleName();
    /**
     * Backing list shared with listAdapter; it is created in onCreate so the adapter built in
     * onActivityCreated wraps this same instance, and every update must call notifyDataSetChanged.
     */
    private ArrayList<MyPostUserBean> followerList;
    private XRecyclerView listView;
    private FollowingOtherUserAdapter listAdapter;
    /**
     * page is the next page to request and starts at 1; userId is fixed in onCreateView before any
     * request is made.
     */
    private int page = 1, userId;
    /**
     * Holds the "home_activity_intent" argument; onResume uses it to decide whether the search
     * button is shown.
     */
    private String bundleIntent = null;
    private View mFooterView;
    /**
     * Stored here and passed to the adapter only in inItView, so it must be set before
     * onActivityCreated for the adapter to see it; parseFollowerList uses it at any time.
     */
    private FollowUnfollowListenrer listenrer;

    public FollowingOtherUser() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followerList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_im_grid_following, container, false);
        // Opened from the home screen, or with no arguments, this shows the signed-in user's own
        // followings. Otherwise it reads the int argument, which Bundle.getInt returns as 0 when
        // the key is absent.
        if (getArguments() != null) {
            bundleIntent = getArguments().getString("home_activity_intent");
            if (bundleIntent != null && bundleIntent.equals("home_activity_intent")) {
                userId = StylSharedPrefs.getUserProfileId();
            } else {
                userId = getArguments().getInt("intent_key_user_id");
            }

        } else {
            userId = StylSharedPrefs.getUserProfileId();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listAdapter = new FollowingOtherUserAdapter(getActivity(), followerList);
        txtNoRecordFound = (TextView) getView().findViewById(R.id.txtNoRecordFound);
        listView = (XRecyclerView) getView().findViewById(R.id.mypost_list);
        int mNoOfColumns = 2;
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, mNoOfColumns);
        listView.setLayoutManager(mLayoutManager);
        // Grid gaps come from SpacesItemDecoration with 8 as its spacing value.
        listView.addItemDecoration(new SpacesItemDecoration(8));
        listView.setNestedScrollingEnabled(false);

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = mInflater.inflate(R.layout.load_more_footer, null, false);
        // Re-dispatches each fling as a nested fling to the parent, since nested scrolling is off.
        // Returning false still lets the RecyclerView handle the fling itself.
        listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int i, int i2) {
                listView.dispatchNestedFling(i, i2, false);
                return false;
            }
        });
        // The footer callbacks toggle the footer's progress bar when the XRecyclerView starts or
        // finishes a load-more.
        listView.setFootView(mFooterView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                Log.e("####loadinge called ", "Loadafifn");
                yourFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                yourFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {

            }

        });

        // Pull-to-refresh is off, so new data arrives only through load-more paging.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);

        txtNoRecordFound.setText(getResources().getString(R.string.im_following_screen_blank_msg));
        // Runs after listView and listAdapter are assigned, because parsing a response touches
        // both. The adapter is attached to the view only afterwards, in inItView.
        hitApiForRequestFollowingUserList(userId);
        inItView();

    }

    private void inItView() {
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        crossBtn.setOnClickListener(this);
        setTextChangeListenrer();
        listView.setAdapter(listAdapter);
        // A listener set after this point never reaches the adapter.
        if (listenrer != null) {
            listAdapter.setOnFollowUnfollowListenrer(listenrer);
        }

    }

    /**
     * Only page 1 reads the cache and checks connectivity here; later pages rely on onEndReaches
     * having checked the network. Without a network, page 1 shows only cached data and no request
     * is sent.
     */
    private void hitApiForRequestFollowingUserList(int userId) {
        String url = "https://www.social-app.example/api/v2/users/" + userId + "/following?page=" + page;
        if (page == 1) {
            loadCachedData(url);
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                return;
            } else {
                showHeaderProgressBar();
            }
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A successful response is parsed with isAddPageCount true, so page advances when
                // new users are added.
                Log.d(TAG, "Following Response = " + response);
                hideHeaderProgressBar();
                parseFollowerList(response, true);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, page is left unchanged, so the next load-more retries the same page.
                // The empty message appears only if nothing has been loaded at all.
                hideHeaderProgressBar();
                Utility.checkErrorResponse(error, getActivity());

                listView.loadMoreComplete();
                if (followerList.size() == 0) {
                    txtNoRecordFound.setVisibility(View.VISIBLE);
                }
                if (mFooterView != null) {
                    mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the headers built by Utility.getHeaders.
                return Utility.getHeaders();
            }
        };
        Log.e(TAG, "URL = " + request.getUrl());
        ServiceLocator.VolleyRequestQueue.add(request);
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The search button is shown only for the home-screen variant and hidden in every other
        // case.
        if (bundleIntent != null && bundleIntent.equals("home_activity_intent")) {
            setVisibleVisibleActionBarView();
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The header search controls belong to the hosting activity, so they are hidden when this
        // fragment pauses and again when it is destroyed.
        hideSearchButtonFromHeader();
        headerEdtitTextLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSearchButtonFromHeader();
        headerEdtitTextLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Header clicks are routed to the base-class helpers that toggle the back, cross and
        // search controls.
        switch (view.getId()) {
            case R.id.btn_back:
                setBackButtonVisibility();
                break;
            case R.id.crossButton:
                setCrossBtnVisibility();
                break;
            case R.id.search_btn:
                setSearchButtonVisibility();
                break;
        }
    }


    /**
     * Load-more entry point: shows the footer spinner, hides the empty message, then fetches the
     * page held in page. Without a network, it shows a toast and hides the spinner again.
     * Exceptions are caught and printed, so a failure leaves the list as it was.
     */
    @Override
    public void onEndReaches() {
        try {
            if (mFooterView != null) {
                mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.VISIBLE);
            }
            txtNoRecordFound.setVisibility(View.GONE);
            Log.d(TAG, "Listener Load More");
            if (isNetworkAvailable()) {
                hitApiForRequestFollowingUserList(userId);
            } else {
                showNetworkErrorToast();
                if (mFooterView != null) {
                    mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnFollowUnfollowListenrer(FollowUnfollowListenrer listenrer) {
        this.listenrer = listenrer;
    }

    /**
     * Appends one page of "users" to followerList. isAddPageCount is true only for network
     * responses, so parsing cached page 1 never advances page. A response without "users" changes
     * nothing except the empty-message visibility; an empty array on page 1 clears the list.
     */
    private void parseFollowerList(String respose, boolean isAddPageCount) {

        try {
            JSONObject rootObject = new JSONObject(respose);
            if (rootObject.has("users")) {
                JSONArray jsonArray = rootObject.getJSONArray("users");
                Gson gson = new Gson();
                // Gson maps the "users" array straight into MyPostUserBean objects. Arrays.asList
                // wraps that array as a fixed-size list.
                MyPostUserBean[] userBeen = gson.fromJson(jsonArray.toString(), MyPostUserBean[].class);
                List<MyPostUserBean> list = Arrays.asList(userBeen);
                Log.i(TAG, "List size " + list.size());
                boolean isAlreadyAdded = false;
                // An empty first page wipes any users shown from the cache, and the empty message
                // is then made visible below.
                if (page == 1 && list.size() == 0) {
                    followerList.clear();
                    listAdapter.notifyDataSetChanged();
                }
                if (list.size() > 0) {
                    // Page 1 is cleared before the duplicate check. A network page 1 that repeats
                    // cached page 1 therefore replaces it instead of being dropped as a duplicate.
                    if (page == 1) {
                        followerList.clear();
                    }
                    // If any incoming user already matches an entry (by MyPostUserBean equality),
                    // the whole batch is dropped and page is not advanced. The method then resets
                    // load-more and returns.
                    for (int i = 0; i < list.size(); i++) {
                        if (followerList.contains(list.get(i))) {
                            isAlreadyAdded = true;
                            break;
                        }
                    }
                    if (isAlreadyAdded) {
                        listView.loadMoreComplete();
                        if (mFooterView != null) {
                            mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
                        }
                        return;
                    }
                    // Stores each user's following, request-sent and request-received flags in the
                    // application object, keyed by user id. Boolean.parseBoolean yields true only
                    // for the text "true" in any case, and false for null or any other value.
                    for (int i = 0; i < list.size(); i++) {
                        StylApplication.getInstance().
                                putIdFollowingMapping(list.get(i).getId(), Boolean.parseBoolean(list.get(i).getIs_following()));
                        StylApplication.getInstance().
                                putIdFollowRequestSentMapping(list.get(i).getId(), list.get(i).hasFollowRequestSend());
                        StylApplication.getInstance().
                                putIdFollowRequestReceivedMapping(list.get(i).getId(), list.get(i).isAnyFollowRequest());
                    }
                    // The listener is notified before the new users are added to the list.
                    if (listenrer != null) {
                        listenrer.onSuccess();
                    }
                    // Example: a network page 1 with 10 users sets page to 2, so the next
                    // onEndReaches requests page=2. Parsing cached page 1 leaves page at 1.
                    if (isAddPageCount) {
                        page++;
                    }
                    followerList.addAll(list);
                    listAdapter.notifyDataSetChanged();
                }
            }
            txtNoRecordFound.setVisibility(followerList.size() > 0 ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The load-more state and footer spinner are reset after both success and failure, so the
        // list can request again.
        listView.loadMoreComplete();
        if (mFooterView != null) {
            mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void parseCachedData(String url, String response) {
        // Cached bodies never advance page, so the first network request still asks for page 1.
        parseFollowerList(response, false);
    }


}
