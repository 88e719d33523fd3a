/*
 * Shows a two-column, paged grid of users fetched from a per-user discover endpoint, and lets the
 * user run a username search from the shared header search box. onCreate picks whose list to load,
 * onActivityCreated wires the views, and inItView starts the first page load. Both the network
 * path (hitApiForRequestFollowingUserList) and the cache path (parseCachedData) feed
 * setUserFollowingList, which merges users into followingList, advances page only for network
 * responses, and toggles the empty-state text. Every request here shares requestTag, so starting a
 * page load, or reaching onStop, cancels whatever request of this screen is still pending.
 */
package com.renretia.android.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.IMFollowGridAdapter;
import com.renretia.android.app.StylApplication;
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

public class IamFollowingFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "IamFollowingFragment";
    private ProgressBar progressBar;
    private IMFollowGridAdapter listAdapter;
    /**
     * Backing list handed to the adapter; cache and network results are merged into this same
     * instance and re-pushed with notifyAllItems.
     */
    private ArrayList<MyPostUserBean> followingList;
    private XRecyclerView listView;

    /**
     * Next page number to request. The value 1 has a special meaning: the list is cleared on
     * response and the cached copy is loaded first.
     */
    private int page;
    private int userId;
    /**
     * Launch marker from the arguments; it decides both whose list is shown and, in onResume,
     * whether the header search button stays visible.
     */
    private String bundleIntent = null;
    private String requestTag = "IamFollowingFragment_Tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followingList = new ArrayList<>();
        Bundle bundle = getArguments();
        page = 1;
        if (bundle != null) {
            bundleIntent = bundle.getString("home_activity_intent");
            // With the home marker, or with no arguments at all, the signed-in profile id is used;
            // any other arguments must carry the id under intent_key_user_id, or getInt yields 0.
            if (bundleIntent != null && bundleIntent.equals("home_activity_intent")) {
                userId = StylSharedPrefs.getUserProfileId();
            } else {
                userId = bundle.getInt("intent_key_user_id");
            }
        } else {
            userId = StylSharedPrefs.getUserProfileId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_im_grid_following, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated()");
        // The adapter holds the same followingList instance, so later merges only need
        // notifyAllItems to refresh the grid.
        listAdapter = new IMFollowGridAdapter(activity, followingList);
        getViewRefrence(getView());
        // Reset to page 1 with an empty list because inItView only requests data when the list is
        // empty; this makes a re-created view always reload from the first page.
        page = 1;
        followingList.clear();
        listAdapter.notifyAllItems(followingList);
        inItView();
        listAdapter.setEmptyView(txtNoRecordFound);
        searchBox.setOnEditorActionListener(editorActionListener);
        // bellow code for search header
        if (searchBox != null) {
            // The hint is wrapped in small tags so Html.fromHtml renders it in a reduced text
            // size.
            searchBox.setHint(Html.fromHtml("<small>" + getString(R.string.hint_search_i_m_following) + "</small>"));
        }
    }

    /**
     * Runs a page-1 search over all users for the raw box text, URI-encoded. Each result's
     * following and follow-request flags are stored in the application singleton, then the results
     * open in UserSearchFragment. An empty result shows a toast, and a response without a users
     * key only hides the progress bar.
     */
    private void startUserSearch() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest searchRequest = new StringRequest(Request.Method.GET, Utility.encodeUrl("https://www.shop-app.example/api/v2/users/?page=1&search=" + Uri.encode(searchBox.getText().toString())), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response is -->" + response);
                progressBar.setVisibility(View.GONE);
                List<MyPostUserBean> list = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("users")) {
                        JSONArray dataJsonArray = object.getJSONArray("users");
                        Gson gson = new Gson();
                        MyPostUserBean[] newList = gson.fromJson(dataJsonArray.toString(), MyPostUserBean[].class);
                        for (MyPostUserBean myPostUserBean : Arrays.asList(newList)) {
                            list.add(myPostUserBean);
                            StylApplication.getInstance().putIdFollowingMapping(myPostUserBean.getId(), Boolean.parseBoolean(myPostUserBean.getIs_following()));
                            StylApplication.getInstance().putIdFollowRequestSentMapping(myPostUserBean.getId(), myPostUserBean.hasFollowRequestSend());
                            StylApplication.getInstance().putIdFollowRequestReceivedMapping(myPostUserBean.getId(), myPostUserBean.isAnyFollowRequest());
                        }
                        if (!list.isEmpty()) {
                            openUserSearchList(list);
                        } else
                            Utility.showToast(getActivity(), "No Record found!");
                        Log.i(TAG, "List size " + list.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "volleyError is -->" + volleyError);
                progressBar.setVisibility(View.GONE);
                Utility.checkErrorResponse(volleyError, getActivity());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.d(TAG, "Requested Url is " + searchRequest.getUrl());
        // Same tag as the page loads, so a later page request or onStop cancels a search that is
        // still pending.
        searchRequest.setTag(requestTag);
        ServiceLocator.VolleyRequestQueue.add(searchRequest);
    }

    private void openUserSearchList(List<MyPostUserBean> list) {
        UserSearchFragment userSearchFragment = new UserSearchFragment();
        Bundle userBundle = new Bundle();
        // The cast holds because the only caller builds the list as an ArrayList.
        userBundle.putParcelableArrayList("user_search_response", (ArrayList<? extends Parcelable>) list);
        // The search key is passed trimmed and only when it is non-blank.
        if (!TextUtils.isEmpty(searchBox.getText().toString().trim())) {
            userBundle.putString("user_search_key", searchBox.getText().toString().trim());
        }
        userSearchFragment.setArguments(userBundle);
        addFragment(userSearchFragment, UserSearchFragment.TAG);
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard search action is consumed (returns true); other actions return
            // false and keep their default handling. Blank or whitespace-only text gives a toast
            // and sends no request.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utility.hideSoftInputKeyboard(getActivity(), searchBox);
                if (isNetworkAvailable()) {
                    if (searchBox.getText().toString().trim().length() > 0) {
                        startUserSearch();
                    } else {
                        Utility.showToast(activity, "Please provide username to search.");
                    }
                } else {
                    showNetworkErrorToast();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * This method have Ui Element reference initialization.
     *
     * @param view It hold hierarchy of view.
     */
    private void getViewRefrence(View view) {
        txtNoRecordFound = (TextView) view
                .findViewById(R.id.txtNoRecordFound);

        listView = (XRecyclerView) view.findViewById(R.id.mypost_list);
        GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(activity, 2);
        listView.setLayoutManager(staggeredGridLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(8);
        listView.addItemDecoration(decoration);
        // Nested scrolling is off, so flings are forwarded to the parent by hand below.
        listView.setNestedScrollingEnabled(false);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footView = inflater.inflate(R.layout.load_more_footer, null, false);
        // The footer's own progress bar is shown while a next page loads and hidden when
        // loadMoreComplete ends that state.
        listView.setFootView(footView, new CustomFooterViewCallBack() {

            @Override
            public void onLoadingMore(View yourFooterView) {
                Log.e("####loading lled ", "Loadafifn");
                View progressBar = yourFooterView.findViewById(R.id.load_more_progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                View progressBar = yourFooterView.findViewById(R.id.load_more_progressBar);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {
            }
        });
        listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                listView.dispatchNestedFling(velocityX, velocityY, false);
                // Returning false leaves the fling unconsumed, so the list still performs its own
                // fling after the parent has been told about it.
                return false;
            }
        });


        // Only load-more paging is used; pull-to-refresh is off, so the onRefresh callback below
        // is not expected to run.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    private void inItView() {
        txtNoRecordFound
                .setText(getResources().getString(R.string.im_following_screen_blank_msg));
        // After onActivityCreated clears the list, this always starts the page-1 load.
        if (followingList.size() == 0)
            hitApiForRequestFollowingUserList(userId);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        crossBtn.setOnClickListener(this);
        setTextChangeListenrer();
        listView.setAdapter(listAdapter);
        listAdapter.notifyAllItems(followingList);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Log.e("aassssa", "asassassa");
            }

            @Override
            public void onLoadMore() {
                // Hidden while a page loads; setUserFollowingList shows it again if the list ends
                // up empty.
                txtNoRecordFound.setVisibility(View.GONE);
                if (isNetworkAvailable()) {
                    Log.d("onLoadMore", "page : " + page);
                    hitApiForRequestFollowingUserList(userId);
                } else {
                    // Offline, the loading state is ended at once so the footer spinner does not
                    // stay visible.
                    listView.loadMoreComplete();
                }
            }
        });
    }

    private void hitApiForRequestFollowingUserList(int userId) {
        // Cancels any pending request of this screen first, so an older page or search response
        // cannot arrive after this one.
        ServiceLocator.VolleyRequestQueue.cancelAll(requestTag);
        String url = "https://www.shop-app.example/api/v2/users/" + userId + "/discover?page=" + page;
        // Page 1 loads the cached copy first, which returns through parseCachedData. Offline, it
        // stops there with a toast; later pages reach this point only from onLoadMore, which
        // already checked the network. The header spinner is only for page 1, because the footer
        // spinner covers later pages.
        if (page == 1) {
            loadCachedData(url);
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                return;
            }
            showHeaderProgressBar();
        }
        StringRequest request = new StringRequest
                (Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideHeaderProgressBar();
                        setUserFollowingList(response, true);
                    }
                }, (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideHeaderProgressBar();
                        listView.loadMoreComplete();
                        Utility.checkErrorResponse(volleyError,
                                activity);
                    }
                })) {
            @Override
            public Map<String, String> getHeaders() throws
                    AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.i(TAG, "URL =  " + request.getUrl());
        request.setTag(requestTag);
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    /**
     * Example: a page-1 network response with 10 users clears the list, adds all 10 and moves page
     * to 2. A cached response passes false, so page stays 1 and the fresh page-1 response then
     * clears and replaces the cached rows. An empty users array leaves page unchanged, so the next
     * load-more asks for the same page again.
     */
    private void setUserFollowingList(String response, boolean isNeedToIncreasePagePosition) {
        try {
            Log.d("responsepage", "page : " + page);
            Log.d(TAG, "Following Response = " + response);

            JSONObject object = new JSONObject(response);
            if (object.has("users")) {
                JSONArray dataJsonArray = object.getJSONArray("users");
                if (page == 1) {
                    followingList.clear();
                }
                Gson gson = new Gson();
                MyPostUserBean[] list = gson.fromJson(dataJsonArray.toString(), MyPostUserBean[].class);
                if (list.length > 0) {
                    for (int i = 0; i < (list.length); i++) {
                        // Users already present, by whatever equality MyPostUserBean defines, are
                        // skipped, so overlapping pages do not duplicate rows.
                        if (!followingList.contains(list[i])) {
                            followingList.add(list[i]);
                            // Unlike the search path, only the following flag is stored here, not
                            // the follow-request flags.
                            StylApplication.getInstance().putIdFollowingMapping(list[i].getId(), Boolean.parseBoolean(list[i].getIs_following()));
                        }
                    }
                    if (isNeedToIncreasePagePosition) {
                        page = page + 1;
                    }
                }
                listAdapter.notifyAllItems(followingList);
            }
            // Runs even when the users key is missing, so the empty text always reflects the
            // current list size.
            txtNoRecordFound.setVisibility(followingList.size() > 0 ? View
                    .GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the footer's loading state ends even when parsing throws.
        listView.loadMoreComplete();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Opened from home, the header action view is shown; when listing another user's follows,
        // the search button is hidden.
        if (bundleIntent != null && bundleIntent.equals("home_activity_intent"))
            setVisibleVisibleActionBarView();
        else
            searchButton.setVisibility(View.GONE);
        ArrayList<String> selectedList = new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts the shared header back into its default state before another screen takes over.
        hideSearchButtonFromHeader();
        setBackButtonVisibility();
        headerEdtitTextLayout.setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag stops Volley from delivering callbacks that would touch this
        // fragment's views after it has stopped.
        ServiceLocator.VolleyRequestQueue.cancelAll(requestTag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                setBackButtonVisibility();
                break;
            case R.id.search_btn:
                setSearchButtonVisibility();
                break;
            case R.id.crossButton:
                setCrossBtnVisibility();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSearchButtonFromHeader();
        headerEdtitTextLayout.setVisibility(View.GONE);
    }

    @Override
    protected void parseCachedData(String currentUrl, String cachedData) {
        setUserFollowingList(cachedData, false);
    }

    @Override
    public void onRefresh() {
        if (activity != null) {
            if (activity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) activity;
                homeActivity.setOverLayTheme(false);
            }
        }
        if (txtHeader != null) {
            txtHeader.setVisibility(View.VISIBLE);
            txtHeader.setText(getString(R.string.discover));
            txtHeader.setTextColor(ResourcesCompat.getColor(getResources(),R.color.text_black,null));
            imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        }

        if (stack_icon != null) {
            stack_icon.setVisibility(View.GONE);
        }
        if (profile_image != null) {
            profile_image.setVisibility(View.GONE);
        }

        if (activity.findViewById(R.id.comaprisonlayout) != null) {
            activity.findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);
        }

        if (stack_icon_parent_layout != null) {
            stack_icon_parent_layout.setVisibility(View.GONE);
        }

        if (imgBttnRight != null) {
            imgBttnRight.setVisibility(View.GONE);
        }
    }
}
