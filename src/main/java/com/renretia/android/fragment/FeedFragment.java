/*
 * Shows the user's feed as a paged carousel of posts and binds the selected post's details
 * (author, caption, like percentages, comment count, follow state, age) into the views below it.
 * Feed pages come from a Volley GET request whose query string is built from the app-wide feed
 * filters. Page 1 is first drawn from cached data and then replaced by the server result. The
 * field postses is the one list shared with the carousel adapter, page counts the next page to
 * fetch, and isOngoingRequest lets only one fetch run at a time. Selecting a carousel item calls
 * parseFeeddata, which stores selectItemNumber for the click handlers and asks for the next page
 * when the last item is selected. Header buttons open the filter screen, refresh the feed, open
 * the camera or toggle search.
 */
package com.renretia.android.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.FilterActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.StylInfoActivity;
import com.renretia.android.adapter.FeedFancyCoverflowAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.callbacks.LikeDislikeChangeListener;
import com.renretia.android.customview.FancyCoverFlow;
import com.renretia.android.pojo.MyFeed.FeedFilterBean;
import com.renretia.android.pojo.MyFeed.MyFeedBean;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.FollowUnfollowRequest;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

public class FeedFragment extends
        BaseFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Used both as the log tag and as the Volley request tag, so cancelAll(TAG) on refresh and in
     * onStop drops only this fragment's feed requests.
     */
    public static final String TAG = "FeedFragment";
    private FancyCoverFlow fancyCoverFlow;
    /**
     * Index into postses of the post whose details are on screen; written only by parseFeeddata
     * and read by every click handler that acts on the current post.
     */
    private int selectItemNumber;
    private FeedFancyCoverflowAdapter feedFancyCoverflowAdapter;
    private ImageLoader imageLoader;

    private ImageView imageViewProfile;
    private TextView textViewName;
    private TextView textViewStyleInfo;
    private TextView textViewCaption;
    private TextView textViewLikeA;
    private TextView textViewLikeB;
    private TextView textViewTimeHistory;
    private TextView textViewCmntPost;
    private RelativeLayout rlComment;
    private RelativeLayout rl_followUnfollow;
    /**
     * Next page to request. Page 1 means a fresh load that replaces the list, and the value grows
     * only after a server response that held at least one post.
     */
    private int page = 1;
    private ImageButton imgRefreshFeed;
    /**
     * Guard that keeps feed fetches to one at a time; set just before a request is queued and
     * cleared on each completion path, and also force-cleared on refresh, resume and view setup.
     */
    private boolean isOngoingRequest = false;
    private ImageButton imgBttnSearch;
    /**
     * True while a load started by the refresh button runs; it stops page 1 from first showing
     * cached data.
     */
    private boolean isRefreshFeedRequest;
    private ImageView imgFollowsStatus;
    private RelativeLayout relativeLayoutRoot;
    private View viewSeprationLike;
    /**
     * The same instance is handed to the adapter, so it is always changed in place (clear, add,
     * remove) and never reassigned, or the carousel would stop seeing updates.
     */
    private List<Post> postses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so posts survive view recreation and
        // onActivityCreated can tell from its size whether a fetch is needed.
        postses = new ArrayList<Post>();
        page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideSearchButtonFromHeader();
        this.changeVisibiltyActionBarItem(R.drawable.ic_nav_app, true);
        // The image loader is set up with a default placeholder before getInstance is used for
        // profile images in parseFeeddata.
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_follow__following);

        imageLoader = ImageLoader.getInstance();

        // Must run before the adapter is attached, because fancyCoverFlow and the other views are
        // only looked up inside initializeView.
        initializeView();
        isOngoingRequest = false;
        txtNoRecordFound.setText(getString(R.string.no_feed_found));
        feedFancyCoverflowAdapter = new FeedFancyCoverflowAdapter(activity, postses);
        fancyCoverFlow.setAdapter(feedFancyCoverflowAdapter);
        feedFancyCoverflowAdapter.setLikeDislikeListenrer(new LikeDislikeChangeListener() {
            @Override
            public void onLikeDisLikeChange(Post post, int position) {
                // Swaps in the updated post at the same index; removing and then adding at
                // position keeps the order of the other posts unchanged.
                postses.remove(position);
                Log.i("position update", "" + position);
                Log.e(TAG, "" + post.getItems().get(0).getLikePercentage());

                postses.add(position, post);
                feedFancyCoverflowAdapter.notifyDataSetChanged();
            }

            @Override
            public void updatePosition(int position) {

                // Moves the carousel to the given item with animation; the resulting selection
                // callback rebinds the detail views.
                fancyCoverFlow.setSelection(position, true);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        // An empty list means a first display, so a fetch starts; a non-empty list means the view
        // was recreated with posts still held, so only the carousel is made visible again.
        if (postses.size() == 0) {
            getFeedResponse();
        } else if (postses.size() > 0 && relativeLayoutRoot.getVisibility() != View.VISIBLE) {
            relativeLayoutRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the filter icon and reloads the feed when the filters have changed
     */
    private void checkForFilters() {
        // The filter icon follows the applied state every time, but the feed is reloaded only when
        // the filters were marked as changed.
        imgBttnSearch.setImageResource(StylApplication.getInstance().getFeedFilters().isFilterApplied() ? R.drawable.ic_filter_selected : R.drawable.ic_filter);
        if (StylApplication.getInstance().getFeedFilters().isFilterChanged()) {
            // Full reset to page 1: the list is emptied and the adapter reattached so the carousel
            // starts again at index 0, the changed flag is cleared so the reload happens only
            // once, and the carousel and empty message stay hidden until data arrives.
            page = 1;
            postses.clear();
            fancyCoverFlow.setAdapter(feedFancyCoverflowAdapter);
            feedFancyCoverflowAdapter.notifyDataSetChanged();
            StylApplication.getInstance().getFeedFilters().setIsFilterChanged(false);
            if (relativeLayoutRoot.getVisibility() == View.VISIBLE) {
                relativeLayoutRoot.setVisibility(View.GONE);
            }
            txtNoRecordFound.setVisibility(View.GONE);
            getFeedResponse();
        }
    }

    private void getFeedResponse() {

        // A second call while a fetch runs is dropped; this also stops repeated end-of-list
        // selections from queueing the same page twice.
        if (isOngoingRequest) {
            return;
        }

        FeedFilterBean filterBean = StylApplication.getInstance().getFeedFilters();

        // Brand and store are escaped with Uri.encode because they can hold free text; the other
        // filter values are concatenated as they are, and the whole URL later passes through
        // Utility.encodeUrl.
        String url = "https://www.feed-service.example/api/v2/posts" + "?page=" + page + "&brand=" + Uri.encode(filterBean.getBrand()) + "&merchant=" + Uri.encode(filterBean.getStore()) + "&tag_id="
                + filterBean.getTagId() + "&gender=" + filterBean.getPostFromGender() + "&age_range=" + filterBean.getAgeRange()
                + "&geo_region=" + filterBean.getGeoRegion() + "&show_following_post_only=" + filterBean.getUserFollow() + "&filter_post=" + filterBean.isFilterApplied();

        // Only page 1 shows cached data and checks the network first; later pages go straight to
        // the queue and any failure arrives through the error listener.
        if (page == 1) {
            // Cached data is shown at once so the screen is not empty while the server call runs,
            // except for an explicit refresh.
            if (!isRefreshFeedRequest) {
                loadCachedData(url);
                txtNoRecordFound.setVisibility(View.GONE);
            }
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                return;
            }
            showHideFeedFilterButton(false);
        }

        // Set only after the early returns above, so a missing network does not leave the guard
        // stuck at true.
        isOngoingRequest = true;

        StringRequest jr = new StringRequest(Request.Method.GET, Utility.encodeUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Feed : response = " + response);
                        // Clearing the refresh flag here lets later page-1 loads, such as a filter
                        // change, show cached data again.
                        isRefreshFeedRequest = false;
                        showHideFeedFilterButton(true);
                        if (StylApplication.getInstance().getFeedFilters() != null) {
                            if (StylApplication.getInstance().getFeedFilters().isFilterApplied()) {
                                imgBttnSearch.setImageResource(R.drawable.ic_filter_selected);
                            }
                        }
                        // A non-null body goes to feedParsing, which clears the guard itself; a
                        // null body has to clear it here or no further page could ever load.
                        if (response != null)
                            feedParsing(response, true);
                        else
                            isOngoingRequest = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure path: the guard and refresh flag are reset, the refresh button comes
                // back, and Utility.checkErrorResponse handles the message to the user.
                isOngoingRequest = false;
                showHideFeedFilterButton(true);
                isRefreshFeedRequest = false;
                Utility.checkErrorResponse(error, activity);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.d(TAG,"Url = "+jr.getUrl());
        jr.setTag(TAG);
        jr.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(jr);

    }

    /**
     * Parses a response of the form {"posts": [...]} with Gson into Post objects and merges them
     * into the shared list. It serves both server responses and cached ones (isFromServer false),
     * and it always clears isOngoingRequest at the end, even after an exception.
     */
    private void feedParsing(String response, boolean isFromServer) {
        try {
            JSONObject object = new JSONObject(response);
            MyFeedBean myFeedBean = new MyFeedBean();
            // This local list shadows the field; this.postses below is the shared adapter list.
            // Arrays.asList returns a fixed-size list, used here only for reading.
            List<Post> postses = Arrays.asList(new Gson().fromJson(object.getJSONArray("posts").toString(), Post[].class));
            myFeedBean.setPosts(postses);


            if (postses.size() > 0) {
                // Follow state, counts and request flags go into the app-wide mappings first,
                // because parseFeeddata and the click handlers read those mappings rather than the
                // parsed fields.
                setIdMapping(postses);
                // On page 1 the new posts replace whatever is there, such as cached posts.
                // Example: 10 cached posts are showing, the server returns 12, and the list
                // becomes those 12 with page moving to 2.
                if (page == 1) {
                    this.postses.clear();
                    if (relativeLayoutRoot.getVisibility() != View.VISIBLE) {
                        relativeLayoutRoot.setVisibility(View.VISIBLE);
                    }
                }
                this.postses.addAll(postses);
                Log.i(TAG, this.postses.toString());
                carouselUpdate();

                // Only a fresh server response advances paging; cached data does not
                if (isFromServer) {
                    // The detail views are bound to the first post only after the first server
                    // page; later pages leave the current selection alone.
                    if (page == 1) {
                        parseFeeddata(0);
                    }
                    page++;
                }
            }

            // The empty message appears only when nothing at all is loaded on page 1. An empty
            // later page changes nothing and does not advance page, so selecting the last item
            // again asks for the same page.
            if (this.postses.size() == 0 && page == 1) {
                txtNoRecordFound.setText(StylApplication.getInstance().getFeedFilters().isFilterApplied() ? getString(R.string.no_feed_for_filter_setting) : getString(R.string.no_feed_found));
                txtNoRecordFound.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            // Any parse or view error is printed and swallowed, so the guard reset below still
            // runs.
            e.printStackTrace();
        }

        isOngoingRequest = false;
    }


    /**
     * update the carouselview when something changes in data
     */

    private void carouselUpdate() {
        // Shows the carousel before notifying, because it may still be hidden after a filter
        // reset.
        relativeLayoutRoot.setVisibility(View.VISIBLE);
        feedFancyCoverflowAdapter.notifyDataSetChanged();
    }

    /**
     * Initialize all the controls
     */

    private void initializeView() {
        // Header buttons belong to the activity, while the other views are searched in this
        // fragment's view. getView() is only set after onCreateView, so this must run from
        // onActivityCreated or later.
        imgBttnSearch = (ImageButton) activity.findViewById(R.id.imgBttnMessage);
        imgRefreshFeed = (ImageButton) activity.findViewById(R.id.imgRefreshFeed);
        txtNoRecordFound = (TextView) getView().findViewById(R.id.txtNoRecordFound);

        rlComment = (RelativeLayout) getView().findViewById(R.id.layout_post_cmnt);
        rl_followUnfollow = (RelativeLayout) getView().findViewById(R.id.rl_followUnfollow);

        // txtHeader, imgBttnRight, crossBtn, searchButton, backButton and imgBttnLeft are
        // inherited from BaseFragment; this fragment only clears the title and wires them to
        // onClick.
        txtHeader.setText("");
        Log.e("Header color", "black set");

        imgBttnRight.setImageResource(R.drawable.ic_camera);

        imgBttnRight.setVisibility(View.VISIBLE);
        imgRefreshFeed.setOnClickListener(this);
        imgBttnRight.setVisibility(View.VISIBLE);
        imgBttnSearch.setOnClickListener(this);
        imgBttnRight.setOnClickListener(this);
        crossBtn.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imgBttnLeft.setOnClickListener(this);

        rl_followUnfollow.setOnClickListener(this);
        textViewName = (TextView) getView().findViewById(R.id.textView_user_name);
        textViewStyleInfo = (TextView) getView().findViewById(R.id.textview_post_styleinfo);
        textViewCaption = (TextView) getView().findViewById(R.id.textView_caption);


        textViewLikeA = (TextView) getView().findViewById(R.id.textView_like_A);
        textViewLikeB = (TextView) getView().findViewById(R.id.textView_like_B);
        viewSeprationLike = (View) getView().findViewById(R.id.like_percentage_sepration);
        imageViewProfile = (ImageView) getView().findViewById(R.id.imageView_profile);

        textViewTimeHistory = (TextView) getView().findViewById(R.id.textView_time_history);
        textViewCmntPost = (TextView) getView().findViewById(R.id.textview_post_cmnt);
        imgFollowsStatus = (ImageView) getView().findViewById(R.id.img_follow_status);
        relativeLayoutRoot = (RelativeLayout) getView().findViewById(R.id.layout_carouselview_root);
        fancyCoverFlow = (FancyCoverFlow) getView().findViewById(R.id.fancyCoverFlow);
        rlComment.setOnClickListener(this);
        textViewLikeA.setOnClickListener(this);
        textViewLikeB.setOnClickListener(this);
        imageViewProfile.setOnClickListener(this);
        textViewStyleInfo.setOnClickListener(this);
        textViewName.setOnClickListener(this);
        // Each carousel selection, whether by swiping or by setSelection, lands in onItemSelected
        // and rebinds the details.
        fancyCoverFlow.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views held in fields are matched by identity, while the search, cross and back header
        // controls are matched by their ids.
        if (view == imgRefreshFeed) {
            /**Loads new feed data*/
            if (isNetworkAvailable()) {
                // A refresh cancels queued feed requests, clears the guard and marks the filters
                // as changed, so checkForFilters performs the full page-1 reset and reload without
                // cached data.
                ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
                isOngoingRequest = false;
                isRefreshFeedRequest = true;
                StylApplication.getInstance().getFeedFilters().setIsFilterChanged(true);
                checkForFilters();
            } else {
                showNetworkErrorToast();
            }
        } else if (view == imgBttnSearch) {
            /**Loads Filter Screen*/
            if (isOngoingRequest) {
                return;
            }
            startActivity(new Intent(activity, FilterActivity.class));
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
        } else if (view == imgBttnLeft) {
            /**This will open the left drawer*/
            ((HomeActivity) activity).openMenu();
        } else if (view == textViewStyleInfo) {
            // A post of type 0 has one item; it opens style info only when that item has a catalog
            // id, and otherwise the tap does nothing. Other types go to the A/B choice dialog.
            Post posts = postses.get(selectItemNumber);
            if (posts.getPostType() == 0) {
                Log.e("IF CATALOG ID - ", posts.getItems().get(0).getCatalogId() + "id - " + posts.getItems().get(0).getId());
                if (posts.getItems().get(0).getCatalogId() != null) {
                    /**Opens the style information of a single-item post*/
                    Intent intent = new Intent(activity, StylInfoActivity.class);
                    intent.putExtra("intent_key_catalog_id", posts.getItems().get(0).getCatalogId());
                    if (posts.getItems().get(0).getSearchKeyword() != null) {
                        intent.putExtra("intent_key_search_keyword", posts.getItems().get(0).getSearchKeyword());
                    }
                    startActivity(intent);
                }
            } else {
                /**DialogBox for choosing which item of a two-item post to open*/
                dialogSelectStyleType();
            }
        } else if (view == textViewLikeA) {
            // 1004 for the A percentage and 1005 for the B percentage tell DemographicFragment
            // which side of the current post to show.
            addFragment(DemographicFragment.getInstance(postses.get(selectItemNumber), 1004), DemographicFragment.TAG);
        } else if (view == textViewLikeB) {
            addFragment(DemographicFragment.getInstance(postses.get(selectItemNumber), 1005), DemographicFragment.TAG);
        } else if (view == imgBttnRight) {
            /**Launches Camerafragment*/
            StylSharedPrefs.setComparisonShotEnabled(false);
            StylSharedPrefs.setCameraShotFirstImageUri(null);
            if(activity==null){
                return;
            }
            ((Switch) activity.findViewById(R.id.mSwitch)).setChecked(false);
            activity.findViewById(R.id.mSwitch).setClickable(true);
            Fragment fragment = new CameraFragment();
            Bundle bundle = new Bundle();
            // Tells CameraFragment that it was added to the back stack.
            bundle.putBoolean("is_added_to_backstack", true);
            fragment.setArguments(bundle);
            addFragment(fragment, CameraFragment.TAG);
        } else if (view == rlComment) {
            try {
                /**Launches CommentScreenActivity*/
                Intent intent = new Intent(activity, CommentScreenActivity.class);
                // The whole current post travels as an intent extra; any exception while building
                // or starting the intent is printed and ignored.
                intent.putExtra("post", postses.get(selectItemNumber));
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(view.getId()== R.id.crossButton)
        {
            // The search, cross and back header controls only change header visibility through
            // BaseFragment helpers.
            setCrossBtnVisibility();
        }
        else if(view.getId()==R.id.search_btn)
        {
            txtHeader.setVisibility(View.GONE);
            setSearchButtonVisibility();
        }
        else if(view.getId()==R.id.btn_back)
        {
            setBackButtonVisibility();
        }
        else if (view == imageViewProfile || view == textViewName) {
            Fragment fragment = new MyProfileFragment();
            Bundle bundle = new Bundle();
            // The profile screen gets the author's id and name of the current post as arguments.
            bundle.putInt("intent_key_user_id", postses.get(selectItemNumber).getUser().getId());
            bundle.putString("intent_key_user_name", postses.get(selectItemNumber).getUser().getName());

            fragment.setArguments(bundle);
            addFragment(fragment, MyProfileFragment.TAG);
        } else if (view == rl_followUnfollow) {
            performFollowUnFollowRequest();
        }
    }

    /**
     * this will perform the follow / unfollow request depending on whether the user is currently followed
     */
    private void performFollowUnFollowRequest() {
        // Code 13 is chosen when the post's author is currently followed, 12 otherwise, and
        // FollowUnfollowRequest receives it along with the author's id and the button view.
        int request = (postses.get(selectItemNumber).getUser().getIsFollowing() ? 13 : 12);
        FollowUnfollowRequest followUnfollowRequest = new FollowUnfollowRequest(postses.get(selectItemNumber).getUser().getId(),
                request, rl_followUnfollow, null, activity);
        followUnfollowRequest.setFollowUnfollowRequest(new FollowUnfollowListenrer() {
            @Override
            public void onSuccess() {
                // On success the post's author is updated from the app-wide mappings for follow
                // state and follower count, and the icon is redrawn from that state.
                postses.get(selectItemNumber).getUser().setIsFollowing(StylApplication.getInstance().
                        getIdFollowingMapping(postses.get(selectItemNumber).getUser().getId()));
                postses.get(selectItemNumber).getUser().setFollowersCount(StylApplication.getInstance().
                        getIdFollowerCountMapping(postses.get(selectItemNumber).getUser().getId()));
                imgFollowsStatus.setImageResource(postses.get(selectItemNumber).getUser().getIsFollowing() ? R.drawable.ic_following_feed : R.drawable.ic_follows_feed);
            }
        });
        followUnfollowRequest.followUnfollowUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((HomeActivity) getActivity()).setNavigationListenrer();
        imgRefreshFeed.setVisibility(View.GONE);
        hideHeaderProgressBar();
        imgBttnRight.setOnClickListener(null);
        imgBttnRight.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        imgBttnRight.setVisibility(View.VISIBLE);
        // The refresh button is shown only when the header progress bar exists and is hidden,
        // meaning no load is shown as running.
        if (headerProgressBar != null && headerProgressBar.getVisibility() == View.GONE)
            imgRefreshFeed.setVisibility(View.VISIBLE);

        imgBttnSearch.setVisibility(View.VISIBLE);
        imgBttnRight.setImageResource(R.drawable.ic_camera);
        // The guard is cleared first so that checkForFilters can start a reload if the filter
        // screen changed the filters.
        isOngoingRequest = false;
        checkForFilters();
        // Posts deleted elsewhere are removed here: the list is copied, matching ids are removed
        // from the copy, the shared id map is emptied, and the copy is put back in place. Example:
        // 5 posts with index 4 selected and two matches gives 3 posts and rebinds index min(4, 2)
        // = 2.
        HashMap<Integer, Boolean> deletedPostIds = StylApplication.getInstance().deletedPostIds;
        if (deletedPostIds.size() > 0 && postses.size() > 0) {
            List<Post> posts = new ArrayList<>();
            posts.addAll(postses);

            for(int i=0;i<postses.size();i++)
            {
                if(deletedPostIds.containsKey(postses.get(i).getId()))
                {
                    posts.remove(postses.get(i));
                }
            }
            StylApplication.getInstance().deletedPostIds.clear();
            postses.clear();
            postses.addAll(posts);
            if (postses.size() == 0) {
                // With every post removed, the carousel is hidden instead of binding an index that
                // does not exist.
                relativeLayoutRoot.setVisibility(View.GONE);
            } else {
                parseFeeddata(Math.min(selectItemNumber, postses.size() - 1));
            }
        }
        if (feedFancyCoverflowAdapter != null) {
            feedFancyCoverflowAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Requests still queued for this fragment are cancelled while it is stopped; onResume
        // later clears the guard so loading can resume.
        ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
        imgRefreshFeed.setVisibility(View.GONE);
        hideHeaderProgressBar();
        imgBttnRight.setVisibility(View.GONE);
        imgRefreshFeed.setVisibility(View.GONE);
        imgBttnSearch.setVisibility(View.GONE);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position is used directly as the index into postses, which the adapter was
        // built on.
        parseFeeddata(position);
    }

    /**
     * Binds the post at index id to the detail views. It first copies follow state, follower count
     * and comment count from the app-wide mappings into the post, so changes made on other screens
     * show up, then sets selectItemNumber. The views are null-checked one by one.
     */
    private void parseFeeddata(long id) {
        Post posts = postses.get((int) id);
        postses.get((int) id).getUser().setIsFollowing(StylApplication.getInstance().
                getIdFollowingMapping(postses.get((int) id).getUser().getId()));
        postses.get((int) id).getUser().setFollowersCount(StylApplication.getInstance().
                getIdFollowerCountMapping(postses.get((int) id).getUser().getId()));
        postses.get((int) id).setCommentCount(StylApplication.getInstance().getIdCommentCountMapping(postses.get((int) id).getId()));

        selectItemNumber = (int) id;

        if (textViewName != null)
            textViewName.setText(posts.getUser().getName());

        if (textViewCaption != null)
            textViewCaption.setText((posts.getCaption()));
        if (textViewLikeA != null) {


            // Type 0 shows one unlabelled percentage and hides B and the divider. Type 1 shows
            // both with "A " and "B " labels, taken from the matching item whatever its order in
            // the list.
            if (posts.getPostType() == 0) {
                Log.e(TAG, "" + posts.getItems().get(0).getLikePercentage());
                textViewLikeB.setVisibility(View.GONE);
                viewSeprationLike.setVisibility(View.GONE);
               textViewLikeA.setText(posts.getItems().get(0).getLikePercentage()+"%");

            } else if (posts.getPostType() == 1) {
                textViewLikeB.setVisibility(View.VISIBLE);
                viewSeprationLike.setVisibility(View.VISIBLE);
                // Example: items [B 40, A 60] fail this test, so the views read "B 40%" and "A
                // 60%".
                if (posts.getItems().get(0).getItem_type().equals("A")) {

                    textViewLikeB.setText("B "+posts.getItems().get(1).getLikePercentage()+"%");
                    textViewLikeA.setText("A "+posts.getItems().get(0).getLikePercentage()+"%");

                } else {
                    textViewLikeB.setText("B "+posts.getItems().get(0).getLikePercentage()+"%");
                    textViewLikeA.setText("A "+posts.getItems().get(1).getLikePercentage()+"%");
                }

            }
        }

        if (imageViewProfile != null) {
            imageLoader.displayImage(posts.getUser().getProfileImage(), imageViewProfile, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_avtar2));
        }

        if (textViewCmntPost != null) {
            // Only an explicit false comment status shows "0"; null or true shows the mapped
            // comment count formatted by Utility.getFormatCountInK.
            if (posts.getCommentStatus() != null && !posts.getCommentStatus())
                textViewCmntPost.setText("0");
            else
                textViewCmntPost.setText("" + Utility.getFormatCountInK(StylApplication.getInstance().getIdCommentCountMapping(posts.getId())));

        }
        if (imgFollowsStatus != null) {
            imgFollowsStatus.setImageResource(StylApplication.getInstance().getIdFollowingMapping(posts.getUser().getId()) ? R.drawable.ic_following_feed : R.drawable.ic_follows_feed);
        }
        if (textViewTimeHistory != null) {
            textViewTimeHistory.setText(Utility.formatDateInDaysFormat(posts.getCreatedAt(), true));
        }
        // Load the next page once the last item is selected
        if (postses.size() > 1) {
            if (id == postses.size() - 1) {
                getFeedResponse();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Lets the user choose item A or B of a two-item post and opens its style info, or shows a
     * toast when that item has no catalog id. Each button dismisses the dialog first.
     */
    private void dialogSelectStyleType() {
        final AlertDialog stylDialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
        stylDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stylDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stylDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        stylDialog.setCancelable(true);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_styl, null);
        stylDialog.setView(dialogView);

        dialogView.findViewById(R.id.stylA).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stylDialog.dismiss();

                        // Finds the list index of item A: 0 when the first item is typed "A",
                        // otherwise 1. The intent below then reads the same item through the same
                        // test.
                        int itemIndex = postses.get(selectItemNumber).getItems().get(0).getItem_type().equals("A") ? 0 : 1;
                        if (postses.get(selectItemNumber).getItems().get(itemIndex).getCatalogId() != null && !(postses.get(selectItemNumber).getItems().get(itemIndex).getCatalogId()).isEmpty()) {
                            /**Opens the style information of item A*/
                            Intent intent = new Intent(activity, StylInfoActivity.class);
                            if (postses.get(selectItemNumber).getItems().get(0).getItem_type().equals("A")) {
                                intent.putExtra("intent_key_catalog_id", postses.get(selectItemNumber).getItems().get(0).getCatalogId());
                                if (postses.get(selectItemNumber).getItems().get(0).getSearchKeyword() != null) {
                                    intent.putExtra("intent_key_search_keyword", postses.get(selectItemNumber).getItems().get(0).getSearchKeyword());
                                }
                            } else {
                                intent.putExtra("intent_key_catalog_id", postses.get(selectItemNumber).getItems().get(1).getCatalogId());
                                if (postses.get(selectItemNumber).getItems().get(1).getSearchKeyword() != null) {
                                    intent.putExtra("intent_key_search_keyword", postses.get(selectItemNumber).getItems().get(1).getSearchKeyword());
                                }
                            }
                            startActivity(intent);
                        } else {
                            Utility.showToast(getActivity(), "No Product is linked with this post");
                        }
                    }
                });

        dialogView.findViewById(R.id.stylB).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stylDialog.dismiss();
                        // Mirror of the A case: index 1 when the second item is typed "B",
                        // otherwise 0.
                        int itemIndex = postses.get(selectItemNumber).getItems().get(1).getItem_type().equals("B") ? 1 : 0;
                        if (postses != null && postses.get(selectItemNumber).getItems().get(itemIndex).getCatalogId() != null && !(postses.get(selectItemNumber).getItems().get(itemIndex).getCatalogId()).isEmpty()) {
                            /**Opens the style information of item B*/
                            Intent intent = new Intent(activity, StylInfoActivity.class);
                            if (postses.get(selectItemNumber).getItems().get(1).getItem_type().equals("B")) {
                                intent.putExtra("intent_key_catalog_id", postses.get(selectItemNumber).getItems().get(1).getCatalogId());
                                if (postses.get(selectItemNumber).getItems().get(1).getSearchKeyword() != null) {
                                    intent.putExtra("intent_key_search_keyword", postses.get(selectItemNumber).getItems().get(1).getSearchKeyword());
                                }
                            } else {
                                intent.putExtra("intent_key_catalog_id", postses.get(selectItemNumber).getItems().get(0).getCatalogId());
                                if (postses.get(selectItemNumber).getItems().get(0).getSearchKeyword() != null) {
                                    intent.putExtra("intent_key_search_keyword", postses.get(selectItemNumber).getItems().get(0).getSearchKeyword());
                                }
                            }
                            startActivity(intent);
                        } else {
                            Utility.showToast(getActivity(), "No Product is linked with this post");
                        }
                    }
                });
        stylDialog.show();
    }

    /**
     * Fills the app-wide mappings that the display reads: follow state and follower count keyed by
     * user id, comment count keyed by post id.
     */
    private void setIdMapping(List<Post> postses) {
        /**Map follow state, follower count, comment count and follow request state by id*/
        for (int i = 0; i < postses.size(); i++) {
            StylApplication.getInstance().putIdFollowingMapping(postses.get(i).getUser().getId(), postses.get(i).getUser().getIsFollowing());
            StylApplication.getInstance().putIdFollowerCountMapping(postses.get(i).getUser().getId(), postses.get(i).getUser().getFollowersCount());
            StylApplication.getInstance().putIdCommentCountMapping(postses.get(i).getId(), postses.get(i).getCommentCount());
            // The two follow-request flags are keyed by the post's id, unlike the follow state and
            // follower count, which use the author's id.
            StylApplication.getInstance().putIdFollowRequestSentMapping(postses.get(i).getId(), postses.get(i).getUser().hasFollowRequestSend());
            StylApplication.getInstance().putIdFollowRequestReceivedMapping(postses.get(i).getId(), postses.get(i).getUser().isAnyFollowRequest());
        }
    }

    /**
     * Back handling: pops this fragment manager's back stack when it has entries, and otherwise
     * closes the side menu.
     */
    public void performBackAction() {
        if (this.getFragmentManager().getBackStackEntryCount() > 0) {
            this.getFragmentManager().popBackStack();
        } else {
            ((HomeActivity) activity).closeMenu();
        }
    }

    @Override
    protected void parseCachedData(String cachedKey, String cachedResponse) {
        feedParsing(cachedResponse, false);
    }

    @Override
    public void onRefresh() {
        try {
            imgBttnRight.setVisibility(View.VISIBLE);
            if (headerProgressBar != null && headerProgressBar.getVisibility() == View.GONE)
                imgRefreshFeed.setVisibility(View.VISIBLE);

            imgBttnSearch.setVisibility(View.VISIBLE);
            imgBttnRight.setImageResource(R.drawable.ic_camera);
            imgBttnRight.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * false shows the header progress bar and hides refresh while a page-1 fetch runs; true
     * reverses both. Nothing happens when the fragment has no activity.
     */
    private void showHideFeedFilterButton(boolean isVisible) {

        if(activity==null){
            return;
        }
        if (!isVisible) {
            showHeaderProgressBar();
            imgRefreshFeed.setVisibility(View.GONE);
        } else {
            hideHeaderProgressBar();
            imgRefreshFeed.setVisibility(View.VISIBLE);
        }
    }
}
