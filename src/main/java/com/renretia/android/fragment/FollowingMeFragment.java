/*
 * Lists the followers of one user in a two-column grid with a load-more footer, fetching them page
 * by page from the backend. onActivityCreated builds the list, resets page to 1 and calls
 * makeRequestFollowing; for page 1 it first shows any cached response. Every page, cached or from
 * the network, goes through parseFollowingList, which merges users into followersList and advances
 * page only for network pages. onEndReaches asks for the next page when the grid reaches its end.
 * The header search box runs a separate request and opens UserSearchFragment with the results.
 */
package com.renretia.android.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.adapter.FollowingMeAdapter;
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

public class FollowingMeFragment extends BaseFragment implements View.OnClickListener,
        OnEndReachesCallBack {
    public static final String TAG = "FollowingMeFragment";
    private XRecyclerView listView;
    /**
     * Rows the adapter shows. It is created in onCreate and passed to FollowingMeAdapter, and the
     * parse code changes it and then notifies the adapter.
     */
    private ArrayList<MyPostUserBean> followersList;
    /**
     * Next page to request. It starts at 1 and advances only after a network page returns users.
     */
    private int page = 1;
    private FollowingMeAdapter listAdapter;
    /**
     * Whose followers are listed; onCreateView resolves it from the fragment arguments.
     */
    private int userId;
    /**
     * Holds the "home_activity_intent" argument; onResume uses it to decide whether the header
     * search stays visible.
     */
    private String bundleIntent = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followersList = new ArrayList<>();
    }

    private FollowUnfollowListenrer listenrer;
    private View mFooterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_grid_following, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundleIntent = bundle.getString("home_activity_intent");

            // The home marker selects the signed-in user's own followers. Otherwise the id comes
            // from intent_key_user_id, and Bundle.getInt gives 0 when that key is absent.
            if (bundleIntent != null && bundleIntent.equals("home_activity_intent")) {
                userId = StylSharedPrefs.getUserProfileId();
            } else {
                userId = bundle.getInt("intent_key_user_id");
            }
        } else {
            userId = StylSharedPrefs.getUserProfileId();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listAdapter = new FollowingMeAdapter(getActivity(), followersList);
        listView = (XRecyclerView) getView().findViewById(R.id.mypost_list);
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        listView.setLayoutManager(manager);
        listView.addItemDecoration(new SpacesItemDecoration(8));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = inflater.inflate(R.layout.load_more_footer, null, false);
        // Forwards each fling to a nested-scrolling parent and returns false, so the fling is not
        // consumed here.
        listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                listView.dispatchNestedFling(velocityX, velocityY, false);

                return false;
            }
        });
        listView.setNestedScrollingEnabled(false);
        // The footer spinner shows while more rows load and hides on completion;
        // parseFollowingList and the error listener also hide it directly.
        listView.setFootView(mFooterView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View yourFooterView) {
                Log.e("####loadinge called ", "Loadafifn");
                View progressBar = yourFooterView.findViewById(R.id.load_more_progressBar);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadMoreComplete(View yourFooterView) {
                yourFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onSetNoMore(View yourFooterView, boolean noMore) {

            }
        });
        // Only load-more is enabled; there is no pull-to-refresh, and onRefresh is empty.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);
        txtNoRecordFound = (TextView) getView().findViewById(R.id.txtNoRecordFound);
        txtNoRecordFound.setText(getResources().getString(R.string.following_screen_blank_msg));
        inItView();
        // Page and rows are reset before the first request, so recreating the view restarts from
        // page 1 with an empty list instead of appending to old rows.
        page = 1;
        followersList.clear();
        listAdapter.notifyDataSetChanged();
        makeRequestFollowing();
    }

    private void inItView() {
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        crossBtn.setOnClickListener(this);
        setTextChangeListenrer();
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // listenrer reaches the adapter only if setOnFollowUnfollowListenrer ran before this
        // point.
        if (listenrer != null) {
            listAdapter.setOnFollowUnfollowListenrer(listenrer);
        }

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is consumed. Other editor actions return false and keep
                // their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftInputKeyboard(getActivity(), searchBox);
                    if (isNetworkAvailable()) {
                        if (searchBox.getText().toString().trim().length() > 0) {
                            startUserSearch();
                        } else {
                            Utility.showToast(getActivity(), "Please provide user to search.");
                        }
                    } else {
                        showNetworkErrorToast();
                    }
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Always asks for page 1 of the search results for the URL-encoded box text, with a blocking
     * progress dialog shown until either listener runs.
     */
    private void startUserSearch() {
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, Utility.encodeUrl("https://www.app-backend.example/api/v2/users/?page=1&search=" + Uri.encode(searchBox.getText().toString())), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response is -->" + response);
                hideProgressDialog();
                List<MyPostUserBean> list = new ArrayList<MyPostUserBean>();
                try {
                    JSONObject queryObject = new JSONObject(response);

                    if (queryObject.has("users")) {
                        JSONArray jsonObject = queryObject.getJSONArray("users");

                        MyPostUserBean[] usersList = new Gson().fromJson(jsonObject.toString(), MyPostUserBean[].class);
                        List<MyPostUserBean> localList = Arrays.asList(usersList);
                        for (MyPostUserBean bean : localList) {
                            list.add(bean);
                            // For each result, follow state and both request flags are stored per
                            // user id in StylApplication. is_following is text, and
                            // Boolean.parseBoolean counts only "true", ignoring case, as
                            // following.
                            StylApplication.getInstance().putIdFollowingMapping(bean.getId(), Boolean.parseBoolean(bean.getIs_following()));
                            StylApplication.getInstance().putIdFollowRequestSentMapping(bean.getId(), bean.hasFollowRequestSend());
                            StylApplication.getInstance().putIdFollowRequestReceivedMapping(bean.getId(), bean.isAnyFollowRequest());
                        }
                        // A "users" key with an empty array shows a toast; a response without that
                        // key does nothing visible.
                        if (!list.isEmpty()) {
                            openUserSearchList(list);
                        } else {
                            Utility.showToast(getActivity(), "No Record found!");
                        }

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
                hideProgressDialog();
                Utility.checkErrorResponse(volleyError, getActivity());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };

        Log.d(TAG, "Requested Url is " + stringRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

    private void openUserSearchList(List<MyPostUserBean> list) {
        UserSearchFragment userSearchFragment = new UserSearchFragment();
        Bundle args = new Bundle();
        // The cast holds because startUserSearch builds list as an ArrayList.
        args.putParcelableArrayList("user_search_response", (ArrayList<? extends Parcelable>) list);
        if (!TextUtils.isEmpty(searchBox.getText().toString().trim())) {
            args.putString("user_search_key", searchBox.getText().toString().trim());
        }
        userSearchFragment.setArguments(args);
        addFragment(userSearchFragment, UserSearchFragment.TAG);
    }

    /**
     * The URL carries userId and the current page; user 42 on page 3, for example, asks for page 3
     * of that user's followers.
     */
    private void makeRequestFollowing() {
        final String url = "https://www.app-backend.example/api/v2/users/" + userId + "/followers?page=" + page;
        if (page == 1) {
            // Page 1 shows cached rows first. When offline the method stops after that, so only
            // the cache is shown. Later pages skip both the cache and this network check, because
            // onEndReaches checks the network before calling here.
            loadCachedData(url);
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                return;
            } else {
                showHeaderProgressBar();
            }
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideHeaderProgressBar();
                        parseFollowingList(response, true);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure page is left as it is, so the next load-more asks for the same page
                // again; the empty message appears only if nothing is listed yet.
                hideHeaderProgressBar();
                Utility.checkErrorResponse(error, getActivity());
                listView.loadMoreComplete();
                if (followersList.size() == 0) {
                    txtNoRecordFound.setVisibility(View.VISIBLE);
                }
                if (mFooterView != null) {
                    mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.e(TAG, "URL =  " + stringRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(stringRequest);

    }

    /**
     * flag is true for network responses and false for cached ones, and only true advances page.
     * After any outcome, including an exception or a body without "users", the footer spinner is
     * hidden and loadMoreComplete runs.
     */
    void parseFollowingList(String response, boolean flag) {
        try {
            JSONObject queryObject = new JSONObject(response);
            if (queryObject.has("users")) {
                JSONArray jsonObject = queryObject.getJSONArray("users");
                MyPostUserBean[] usersList = new Gson().fromJson(jsonObject.toString(), MyPostUserBean[].class);
                List<MyPostUserBean> list = Arrays.asList(usersList);
                Log.i(TAG, "List size " + list.size());


                // An empty page leaves page unchanged, so the next load-more asks for the same
                // page again. An empty page 1 clears the list.
                if (page == 1 && list.size() == 0) {
                    followersList.clear();
                    listAdapter.notifyDataSetChanged();
                }
                if (list.size() > 0) {
                    // A non-empty page 1 replaces the rows before the duplicate check, so network
                    // rows overwrite cached ones instead of being dropped as duplicates of them.
                    if (page == 1) {
                        followersList.clear();
                    }
                    // users already listed are dropped from the page
                    boolean isDuplicate = false;
                    // The scan stops at the first user already present, using contains and so the
                    // bean's equals; with no match the page is appended as received. With rows A
                    // and B and a page of B and C, isDuplicate is set and only C is kept.
                    for (int i = 0; i < list.size(); i++) {
                        if (followersList.contains(list.get(i))) {
                            isDuplicate = true;
                            break;
                        }
                    }

                    // Only the users not yet listed are kept. page still advances and the footer
                    // reset and loadMoreComplete at the end of this method still run.
                    if (isDuplicate) {
                        List<MyPostUserBean> fresh = new ArrayList<>();
                        for (MyPostUserBean bean : list) {
                            if (!followersList.contains(bean)) {
                                fresh.add(bean);
                            }
                        }
                        list = fresh;
                    }

                    for (int index = 0; index < list.size(); index++) {
                        // Only follow state is stored here; the request-sent and request-received
                        // flags are stored only by the search path.
                        StylApplication.getInstance().putIdFollowingMapping(list.get(index).getId(), Boolean.parseBoolean(list.get(index).getIs_following()));
                    }
                    if (listenrer != null) {
                        // The listener is told of success for each non-empty page, cached pages
                        // included.
                        listenrer.onSuccess();
                    }
                    if (flag) {
                        page++;
                    }

                    followersList.addAll(list);
                    listAdapter.notifyDataSetChanged();
                }
                // The empty message shows only when nothing is listed after the merge.
                txtNoRecordFound.setVisibility(followersList.size() > 0 ? View.GONE : View.VISIBLE);
            }

        } catch (Exception e) {


            e.printStackTrace();
        }
        if (mFooterView != null) {
            mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
        }
        listView.loadMoreComplete();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the home variant shows the full action bar with search; in every other case the
        // search button is hidden.
        if (bundleIntent != null && bundleIntent.equals("home_activity_intent")) {
            setVisibleVisibleActionBarView();
        } else {
            searchButton.setVisibility(View.GONE);
        }

    }

    /**
     * Pausing hides the header search button and its edit layout and resets the back button;
     * onDestroy hides them again, with a null check on the layout.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideSearchButtonFromHeader();
        setBackButtonVisibility();
        headerEdtitTextLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View view) {
        // Each click is dispatched by view id: back, clearing the search box, or opening the
        // search box, which hides the header title.
        switch (view.getId()) {
            case R.id.btn_back:
                setBackButtonVisibility();
                break;
            case R.id.crossButton:
                setCrossBtnVisibility();
                break;
            case R.id.search_btn:
                txtHeader.setVisibility(View.GONE);
                setSearchButtonVisibility();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSearchButtonFromHeader();

        if (headerEdtitTextLayout != null) {
            headerEdtitTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before onActivityCreated for the adapter to receive the listener;
     * parseFollowingList reads the field on every page either way.
     */
    public void setOnFollowUnfollowListenrer(FollowUnfollowListenrer listenrer) {
        this.listenrer = listenrer;
    }

    /**
     * Cached text goes through the same parser with flag false, so a cached page never advances
     * page.
     */
    @Override
    protected void parseCachedData(String url, String result) {
        parseFollowingList(result, false);
    }

    /**
     * Load-more entry point: hides the empty message, shows the footer spinner and requests the
     * next page. When offline it shows a toast, hides the spinner again and leaves page unchanged.
     */
    @Override
    public void onEndReaches() {
        try {
            txtNoRecordFound.setVisibility(View.GONE);
            if (mFooterView != null) {
                mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.VISIBLE);
            }

            if (isNetworkAvailable()) {
                makeRequestFollowing();
            } else {
                showNetworkErrorToast();
                if (mFooterView != null) {
                    mFooterView.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
        }
    }
}
