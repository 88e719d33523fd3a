/*
 * Shows one user's posts in a two-column grid that loads page by page from a JSON endpoint and can
 * be sorted by date or by highest rating. The user id comes from the fragment arguments or, when
 * there are none, from the stored profile id, and that choice decides whether the grid counts as
 * the viewer's own. onActivityCreated builds the views and adapter and starts the first fetch.
 * Reaching the list end (onEndReaches) and switching the sort header (resetPost) both lead to
 * getPosts. Network and cached responses both pass through postParsing into the shared myPostList,
 * while isOngoingRequest keeps a second fetch from starting until a response or error is handled.
 */
package com.renretia.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.adapter.PostsAdapter;
import com.renretia.android.callbacks.PostDeleteListenrer;
import com.renretia.android.listener.OnEndReachesCallBack;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DemographicUtil;
import com.renretia.android.utils.SpacesItemDecoration;
import com.renretia.android.utils.Utility;
import com.renretia.android.widget.xrecyclerview.CustomFooterViewCallBack;
import com.renretia.android.widget.xrecyclerview.XRecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostsFragment extends BaseFragment implements View.OnClickListener, PostsAdapter.OnPostClickCallBack, OnEndReachesCallBack {
    private static final String TAG = PostsFragment.class.getSimpleName();
    private String searchKeyword;

    private XRecyclerView listView;
    private PostsAdapter myPostAdapter;
    private ArrayList<Post> myPostList;
    private TextView txtDate, txtHighestRated, txtNoRecordFound, txtStyls;
    private ProgressBar progressBar;
    private int userId;
    private View mFooterView;
    private boolean isMyProfile;
    /**
     * Null means date order; any non-null value makes getPosts add the highest_rated order
     * parameter.
     */
    private String order = null;
    /**
     * Next page to request, starting at 1; only network responses move it forward.
     */
    private int page = 1;
    /**
     * Set just before a request is queued and cleared in postParsing or the error listener;
     * getPosts, onClick and onEndReaches all return early while it is set.
     */
    private boolean isOngoingRequest = false;
    /**
     * Outer listener that receives the adapter's delete events; it can be null if
     * setOnPostDeleteListener was never called.
     */
    private PostDeleteListenrer postDeleteListenrer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPostList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("intent_key_user_id");
            searchKeyword = bundle.getString("intent_key_search_keyword");
        } else {
            userId = StylSharedPrefs.getUserProfileId();
        }
        // Without arguments the id came from the stored profile, so this is always true in that
        // case.
        isMyProfile = userId == StylSharedPrefs.getUserProfileId();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ServiceLocator.ensureInitialized(activity);
        initializeViews(getView());
        myPostAdapter = new PostsAdapter(this, isMyProfile, activity, myPostList);
        myPostAdapter.setUserId(userId);
        // Reads the field when a delete actually happens, so a listener set after this point is
        // still reached.
        myPostAdapter.setPostDeleteListener(new PostDeleteListenrer() {
            @Override
            public void onPostDelete() {
                if (postDeleteListenrer != null) {
                    postDeleteListenrer.onPostDelete();
                }
            }
        });
        // Fields outlive the view, so a flag left set from an earlier view is cleared here;
        // otherwise the first getPosts would return at once.
        isOngoingRequest = false;
        listView.setAdapter(myPostAdapter);
        if (!isMyProfile) {
            txtStyls.setText(getString(R.string.styls));
        }
        // A list kept from an earlier view is shown again without a new fetch; only an empty list
        // triggers loading.
        if (myPostList.size() == 0) {
            txtNoRecordFound.setVisibility(View.GONE);
            getPosts();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, container, false);
    }

    private void addListHeader() {
        txtDate.setOnClickListener(this);
        txtHighestRated.setOnClickListener(this);
        txtDate.setSelected(true);
    }

    private void initializeViews(View view) {
        listView = (XRecyclerView) view.findViewById(R.id.list);
        listView.addItemDecoration(new SpacesItemDecoration(8));
        listView.setNestedScrollingEnabled(false);
        // Inflated without a parent and handed to the list as its load-more footer; its progress
        // bar is shown and hidden by id in several methods below.
        mFooterView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.load_more_footer, null, false);
        final GridLayoutManager drawerLayoutManager = new GridLayoutManager(activity, 2);
        listView.setLayoutManager(drawerLayoutManager);
        listView.setFootView(mFooterView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View view) {
                Log.e("####loadinge called ", "Loadafifn");
                view.findViewById(R.id.load_more_progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadMoreComplete(View view) {
                view.findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
            }

            @Override
            public void onSetNoMore(View view, boolean noMore) {

            }

        });
        // Pull-to-refresh is off, so the empty onRefresh is never needed; only load-more at the
        // bottom is active.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);

        listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                listView.dispatchNestedFling(velocityX, velocityY, false);
                // Returning false keeps the list's own fling handling after the fling is also
                // offered to nested-scroll parents.
                return false;
            }
        });
        txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
        txtStyls = (TextView) view.findViewById(R.id.txtStyls);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtHighestRated = (TextView) view.findViewById(R.id.txtHighestRated);
        addListHeader();
    }

    @Override
    public void onClick(View v) {
        // Sort taps are ignored while a page is loading, so the list is not cleared under a
        // response that is still pending.
        if (isOngoingRequest)
            return;
        if (v == txtDate) {
            // Acts only when switching; tapping the sort that is already selected does nothing.
            if (order != null) {
                order = null;
                resetPost();
                changeViewsSelection(txtDate, txtHighestRated);
            }
        } else if (v == txtHighestRated) {
            if (order == null) {
                changeViewsSelection(txtHighestRated, txtDate);
                order = "highest_rated";
                resetPost();
            }
        }
    }

    /**
     * Goes back to page 1 with an empty list, hides the empty-state text and refreshes the adapter
     * before getPosts fills it again.
     */
    private void resetPost() {
        page = 1;
        myPostList.clear();
        txtNoRecordFound.setVisibility(View.GONE);
        myPostAdapter.notifyDataSetChanged();
        getPosts();
    }

    private void changeViewsSelection(TextView textViewSelected, TextView textViewUnselected) {
        textViewSelected.setSelected(true);
        textViewUnselected.setSelected(false);
        textViewSelected.setTextColor(activity.getResources().getColor(R.color.white));
        textViewUnselected.setTextColor(activity.getResources().getColor(R.color.post_screen_red_color));
    }


    private void getPosts() {
        if (isOngoingRequest) return;
        // For example, userId 42 at page 3 in rating order gives a path ending in
        // posts/42/user_posts?page=3&order=highest_rated.
        StringBuilder builder = new StringBuilder("https://www.fashionapp.example/api/v2/posts/" + userId + "/user_posts?page=" + page);
        if (order != null) {
            builder.append("&order=highest_rated");
        }
        // Only the first page checks the network and shows the header spinner; later pages use the
        // footer spinner instead.
        if (page == 1) {
            myPostAdapter.notifyDataSetChanged();
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                // Returns before the flag is set, so a later tap or scroll can try again.
                return;
            }
            showHeaderProgressBar();
        }

        isOngoingRequest = true;
        StringRequest postRequest = new StringRequest(Request.Method.GET, builder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideHeaderProgressBar();
                        Log.d(TAG, "My Post Response = " + response);
                        postParsing(response, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideHeaderProgressBar();
                        Utility.checkErrorResponse(error, activity);
                        // The page was not advanced, so after this cleanup the next end-of-list
                        // event requests the same page again.
                        listView.loadMoreComplete();
                        isOngoingRequest = false;
                        listView.getFootView().findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the shared headers built by Utility.
                return Utility.getHeaders();
            }
        };
        Log.i(TAG, postRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(postRequest);
    }

    @Override
    protected void parseCachedData(String cacheLastModified, String response) {
        super.parseCachedData(cacheLastModified, response);
        postParsing(response, false);
    }

    private void postParsing(String response, boolean isFromNetwork) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("posts");
            Gson gson = new Gson();
            List<Post> tempList = Arrays.asList(
                    gson.fromJson(jsonArray.toString(), Post[].class));
            // Clearing on page 1 lets a network copy of the first page replace an earlier cached
            // copy instead of being appended after it.
            if (page == 1) {
                myPostList.clear();
            }
            if (tempList.size() > 0) {
                txtNoRecordFound.setVisibility(View.GONE);
                // Ignore the page if any of its posts is already shown
                boolean isRepeat = false;
                for (int i = 0; i < tempList.size(); i++) {
                    // Membership is decided by contains, that is by Post.equals, and a single
                    // match drops the whole page.
                    if (myPostList.contains(tempList.get(i))) {
                        isRepeat = true;
                        isOngoingRequest = false;
                        break;
                    }
                }
                if (isRepeat) return;
                // Example: a network page 1 moves page to 2, while a cached page 1 leaves page at
                // 1 so that page is requested again.
                if (isFromNetwork) page += 1;
                myPostList.addAll(tempList);
                Log.i(TAG, "list size " + myPostList);
            } else {
                // The empty-state text appears only when nothing has been loaded at all; an empty
                // later page just ends loading.
                if (myPostList.size() == 0)
                    txtNoRecordFound.setVisibility(View.VISIBLE);
            }
            listView.getFootView().findViewById(R.id.load_more_progressBar).setVisibility(View.GONE);
            myPostAdapter.notifyAllItems(myPostList);
        } catch (Exception e) {
            // A malformed response is only logged; the flag below is still cleared and loading
            // still ends.
            e.printStackTrace();
        }
        isOngoingRequest = false;
        listView.loadMoreComplete();
    }

    @Override
    public void onRefresh() {

    }



    /**
     * The adapter's callback reads this field when a delete happens, so this may be called before
     * or after onActivityCreated.
     */
    public void setOnPostDeleteListener(PostDeleteListenrer postDeleteListenrer) {
        this.postDeleteListenrer = postDeleteListenrer;
    }

    @Override
    public void onPostClick(int position) {
        try {
            Log.i(TAG, "position of post is " + position);
            // Positions past the list end, such as the footer row, are ignored.
            if (position < myPostList.size()) {
                String urlToHit = "https://www.fashionapp.example/api/v2/posts/" + myPostList.get(position).getId();
                // The cache is looked up by the post's detail URL, the same URL used for the fetch
                // below.
                Cache.Entry cacheEntry = ServiceLocator.VolleyRequestQueue.getCache().get(urlToHit);
                if (cacheEntry != null) {
                    try {
                        String data = new String(cacheEntry.data, "UTF-8");
                        // A non-empty cached body is opened directly; an empty body falls back to
                        // fetching the post by URL, just as a missing cache entry does.
                        if (!TextUtils.isEmpty(data))
                            new DemographicUtil(activity).openDemographicPost(data);
                        else
                            new DemographicUtil(activity, urlToHit).getPostDetail();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    new DemographicUtil(activity, urlToHit).getPostDetail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndReaches() {
        try {
            // The footer spinner is shown before the flag check, so it stays visible while a
            // request that is already pending finishes.
            listView.getFootView().findViewById(R.id.load_more_progressBar).setVisibility(View.VISIBLE);
            if (isOngoingRequest)
                return;
            txtNoRecordFound.setVisibility(View.GONE);
            getPosts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
