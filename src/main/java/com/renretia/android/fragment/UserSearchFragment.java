/*
 * Shows user search results as a two-column grid and loads further pages as the user scrolls to
 * the end. The fragment arguments carry the first page of results and the search term, so paging
 * starts at page 2. initView builds the grid, a load-more footer and the loading listener, which
 * calls makeRequestFollowing to GET the next page for the encoded term. parseFollowingList records
 * each returned user's follow state in app-wide maps, then appends the page and advances the page
 * counter unless any of its users is already listed. onResume and onPause swap the host activity's
 * shared header title and icons in and out.
 */
package com.renretia.android.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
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
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.FollowingOtherUserAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.pojo.MyPostUserBean;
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

public class UserSearchFragment extends BaseFragment {
    public final static String TAG = "UserSearchFragment";
    public static final String USER_SEARCH_KEY = "user_search_key";
    public static final String USER_SEARCH_RESPONSE = "user_search_response";
    private XRecyclerView listView;
    /**
     * Stays null unless the arguments carry a result list; the adapter is built from this
     * reference, and parseFollowingList appends to it before calling notifyDataSetChanged.
     */
    private ArrayList<MyPostUserBean> userBeans = null;
    /**
     * Number of the next page to request from the search endpoint.
     */
    private int page = 1;
    private String search_key;
    private FollowingOtherUserAdapter listAdapter;
    private String lastHeaderName;
    private TextView txtNoRecordFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && (ArrayList<? super MyPostUserBean>) bundle.getParcelableArrayList(USER_SEARCH_RESPONSE) != null) {
            userBeans = bundle.getParcelableArrayList(USER_SEARCH_RESPONSE);
        }
        if (bundle != null && bundle.getString(USER_SEARCH_KEY) != null) {
            search_key = bundle.getString(USER_SEARCH_KEY);
        }
        // Always 2 after onCreate because page 1 came in the arguments, so the first load-more
        // asks for page 2.
        page = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_im_grid_following, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    @Override
    public void onRefresh() {
        if (activity instanceof HomeActivity)
            ((HomeActivity) activity).setOverLayTheme(false);
        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_black, null));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
    }

    //function initialise UI
    private void initView(View view) {
        if (view != null) {
            listView = (XRecyclerView) view.findViewById(R.id.mypost_list);
            // Two columns per row, with 8 passed to the spacing decoration between cells.
            GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
            listView.setLayoutManager(mLayoutManager);
            listView.addItemDecoration(new SpacesItemDecoration(8));
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerView = inflater.inflate(R.layout.load_more_footer, null, false);
            // The footer's progress bar is shown while a page loads and hidden again once loading
            // completes.
            listView.setFootView(footerView, new CustomFooterViewCallBack() {
                @Override
                public void onLoadingMore(View yourFooterView) {
                    Log.e("####loadingalled ", "Loadafifn");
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
            listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                // The fling is passed on as a nested fling to parent views; returning false lets
                // the RecyclerView still run its own fling.
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    listView.dispatchNestedFling(velocityX, velocityY, false);
                    return false;
                }
            });
            // Only load-more paging is used; pull-to-refresh is turned off.
            listView.setPullRefreshEnabled(false);
            listView.setLoadingMoreEnabled(true);

            listAdapter = new FollowingOtherUserAdapter(getActivity(), userBeans);
            txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
            txtNoRecordFound.setText("No users found.");
            listView.setAdapter(listAdapter);

            listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    // The empty message is hidden while a page loads, and parseFollowingList
                    // decides its visibility again afterwards.
                    txtNoRecordFound.setVisibility(View.GONE);
                    Log.d(TAG, "Listener Load More");
                    if (isNetworkAvailable()) {
                        makeRequestFollowing();
                    } else {
                        showNetworkErrorToast();
                        // Without a network the footer is reset at once, since no request will
                        // reach the code that would complete it.
                        listView.loadMoreComplete();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The current header text is saved so onPause can put it back after showing the search
        // term as the title.
        lastHeaderName = txtHeader.getText().toString();
        txtHeader.setText(search_key);
        setBackButtonVisibility();
        changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        searchButton.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        txtHeader.setText(lastHeaderName);
        changeVisibiltyActionBarItem(R.drawable.ic_nav_app, true);
        hideSearchButtonFromHeader();
        setBackButtonVisibility();
    }

    //function to make url call to fetch users search result list
    private void makeRequestFollowing() {
        // The term is URI-encoded so spaces and symbols stay inside one query parameter, e.g. page
        // 2 and term "a b" give "?page=2&search=a%20b".
        String url = "https://www.api-server.example/api/v2/users/?page=" + page + "&search=" + Uri.encode(search_key);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Passing true lets the page counter advance once this page is appended.
                parseFollowingList(response, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.checkErrorResponse(error, getActivity());
                // On failure the footer is reset and page is left unchanged, so the next load-more
                // asks for the same page again.
                listView.loadMoreComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };

        Log.e(TAG, "URL =  " + request.getUrl());
        ServiceLocator.VolleyRequestQueue.add(request);

    }

    //function to parse URL response and update UI
    void parseFollowingList(String responseStr, boolean clear) {
        try {
            JSONObject json = new JSONObject(responseStr);
            if (json.has("users")) {
                JSONArray array = json.getJSONArray("users");

                Gson gson = new Gson();
                MyPostUserBean[] followersArray = gson.fromJson(array.toString(), MyPostUserBean[].class);

                List<MyPostUserBean> data = Arrays.asList(followersArray);
                Log.i(TAG, "List size " + data.size());
                if (data.size() > 0) {
                    if (page == 1)
                        userBeans.clear();
                    for (int i = 0; i < data.size(); i++) {
                        // Follow, request-sent and request-received state is stored per user id
                        // for every user received, even when the page is later dropped as a
                        // repeat.
                        StylApplication.getInstance().putIdFollowingMapping(data.get(i).getId(), Boolean.parseBoolean(data.get(i).getIs_following()));
                        StylApplication.getInstance().putIdFollowingMapping(data.get(i).getId(), Boolean.parseBoolean(data.get(i).getIs_following()));
                        StylApplication.getInstance().putIdFollowRequestSentMapping(data.get(i).getId(), data.get(i).hasFollowRequestSend());
                        StylApplication.getInstance().putIdFollowRequestReceivedMapping(data.get(i).getId(), data.get(i).isAnyFollowRequest());
                    }

                    // a page already shown is not added again
                    boolean alreadyExists = false;
                    // One user of the page already being in the list, as judged by
                    // MyPostUserBean's equals, is enough to skip the whole page without advancing
                    // page.
                    for (int i = 0; i < data.size(); i++) {
                        if (userBeans.contains(data.get(i))) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (alreadyExists) {
                        listView.loadMoreComplete();
                        return;
                    }
                    // Advances only after a new page is accepted, e.g. appending page 2 makes the
                    // next request ask for page 3.
                    if (clear)
                        page++;
                    userBeans.addAll(data);
                    listAdapter.notifyDataSetChanged();
                }
                // The message shows only when the list is still empty, for example when page 2
                // returns an empty array and no earlier results exist.
                if (userBeans.size() > 0) {
                    txtNoRecordFound.setVisibility(View.GONE);
                } else {
                    txtNoRecordFound.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Ends the footer's loading state after a normal, empty or failed parse; the repeat-page
        // branch returns early and calls it itself.
        listView.loadMoreComplete();
    }

}
