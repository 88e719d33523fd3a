/*
 * Shows one post, either a single item or an A/B comparison of two items, with a breakdown of who
 * liked the selected item. The breakdown has three gender rows and six age-range rows of progress
 * bars, fetched per item from the server. onCreate reads the Post from the arguments, and
 * onActivityCreated wires the views. aPostShow or bPostShow then starts demographicApiHit, which
 * feeds parseResponse and feedParsing. These fill the shared arrays percentage and
 * genderPercentage and inflate the rows. The All/Men/Women/Others buttons redraw only the age rows
 * from the stored liked_demographic object. Likes, dislikes, owner caption edits and like
 * broadcasts all end by reloading the selected item's breakdown.
 */
package com.renretia.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.BaseActivity;
import com.renretia.android.activity.CommentScreenActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.ImageEnlargeActivity;
import com.renretia.android.activity.NoProductDetailScreen;
import com.renretia.android.activity.StylInfoActivity;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.LikeDislikeChangeListener;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.pojo.MyFeed.Post;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.LikeDislikeUtil;
import com.renretia.android.utils.Utility;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the info, comments, A/B tab, filter-button and header-refresh views, telling
 * them apart by reference comparison against the stored view fields.
 */
public class DemographicFragment extends BaseFragment implements OnClickListener {

    /**
     * Also used by demographicApiHit to cancel pending requests. REQUEST_TAG there is built from
     * the same getSimpleName call, so cancelAll(TAG) removes earlier breakdown requests before a
     * new one is queued.
     */
    public static final String TAG = DemographicFragment.class.getSimpleName();
    private ImageLoader imageLoader;
    private Post postBean;
    /**
     * Row labels for the gender section; index i pairs with genderPercentage[i], which feedParsing
     * fills in the order men_like, woman_like, others_like.
     */
    private String[] gender = {"Men", "Women", "Other"};
    /**
     * Row labels for the age section; index j pairs with percentage[j], which is filled from
     * range_13_17 through range_55_plus in this same order.
     */
    private String[] TextPercentage = {"13-17", "18-24", "25-34", "35-44", "45-54", "55+"};
    private TextView allTxt, menTxt, womentxt, othersTxt;
    private EditText edtCaption;
    private ProgressBar naraterPercentageProgress;
    private TextView singlePostLikeBtn;
    /**
     * Six age-range values for the currently shown section, rebuilt by feedParsing from the "all"
     * section and by feedClicked from the chosen section.
     */
    private int[] percentage;
    /**
     * Three rounded gender values, set only by feedParsing; feedClicked nulls it because it
     * redraws the age rows alone.
     */
    private int[] genderPercentage;
    /**
     * Static, so one value is shared by every instance of this fragment. inflateBtnLayout sets it
     * and changeViewsSelection reads it to choose the colour of the unselected filter buttons.
     */
    public static int POST_TYPE;
    public static final int SINGLE_POST_TYPE = 101;
    public static final int COMPARISION_POST_TYPE = 102;
    private LinearLayout simpleProgress;
    private LinearLayout menWomenWiseProgress;
    /**
     * The liked_demographic object from the last parsed response. It is kept so the filter buttons
     * can switch sections ("all", "men", "woman", "other") without a new request.
     */
    private JSONObject liked_demographic;
    private TextView comparisionPostLikeBtn;
    private View lineSelectorLeft;
    private View lineSelectorRight;
    /**
     * The item whose breakdown was last requested. feedClicked compares it by reference with
     * productIdA and productIdB, and parseCachedData passes it on, because the cache callback
     * receives only the URL and data.
     */
    private String productId;
    private String productIdA;
    private String productCatlogA,productCatlogB;
    private String productIdB;
    private String selectedProdustId;
    /**
     * Post type from the bean: 1 means comparison; any other value takes the single-item branches,
     * while initializeViews tests specifically for 0.
     */
    private int postType;
    private int postId;
    private LinearLayout singlePostLayout, comparisionPostLayout;
    private View deviderView;
    private TextView bttnStylInfo;
    private TextView bttnComments;
    private ImageView imgPost;
    private String imgUrl, thumbUrl;
    private TextView txtUserName;
    private TextView txtCaption;
    private TextView countTextView;
    private TextView txtNumLike;
    private ImageView imgLike;
    private ImageView imgDislike;
    private ImageView imgEditCaption;
    private TextView txtStylA;
    private TextView txtStylB;
    private DisplayMetrics metrics;
    /**
     * Header text as it was before initializeHeader replaced it, put back by onDestroy.
     */
    private String productALike, productBLike, lastSavedName;
    private LinearLayout layoutComparison;
    private LinearLayout layoutSolo;
    private DobGenderInputDialogFragment inputDialogFragment;
    private static final int IS_LIKE = 1;
    private static final int IS_DISLIKE = 0;
    /**
     * Used only for the remaining-characters counter; a caption of 37 characters shows 160 - 37 =
     * 123.
     */
    private static int EDIT_TEXT_LENGTH = 160;
    private boolean editCaptionByDialog = false;
    /**
     * Indexes into postBean.getItems() of the items typed A and B, set by
     * setDataForDifferentViews. With items [A, B] they are 0 and 1; with [B, A] they are 1 and 0.
     */
    private int stylAPos, stylBPos;

    /**
     * Keeps the counter under the caption editor current; it is attached each time the edit icon
     * is tapped.
     */
    final TextWatcher txwatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Remaining count is the limit minus the current length, e.g. 160 - 12 = 148 after
            // twelve characters.
            countTextView.setText(String.valueOf(EDIT_TEXT_LENGTH - s.length()));
        }
    };

    /**
     * Builds the fragment with the Post under "post_detail" and the option under
     * "post_like_option". An option of 1005 opens the B item's breakdown first; any other value
     * opens A. Registering the instance in GlobalSingleton is a side effect of every call.
     */
    public static DemographicFragment getInstance(Post thumbBean, int likeOption) {
        DemographicFragment demographicFragment = new DemographicFragment();
        GlobalSingleton.getInstance().baseFragment = demographicFragment;
        Bundle bundle = new Bundle();
        bundle.putParcelable("post_detail", thumbBean);
        bundle.putInt("post_like_option", likeOption);
        demographicFragment.setArguments(bundle);
        return demographicFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoaderUtil.initImageLoader(activity, R.drawable.default_style_brand);
        imageLoader = ImageLoader.getInstance();
        // The arguments must carry a Post. A null bean here throws on the next line, before any
        // view work.
        postBean = getArguments().getParcelable("post_detail");
        postId = postBean.getId();
        postType = postBean.getPostType();
        Log.e(TAG, "postType: " + postType);
        // One dialog instance is reused by all four like/dislike handlers; each handler installs
        // its own listener just before showing it, so only the last tapped action runs after the
        // profile is filled in.
        inputDialogFragment = new DobGenderInputDialogFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideSearchButtonFromHeader();
        // A post already known to be deleted closes the screen at once. Returning here skips all
        // view setup, so nothing below runs for it.
        if (StylApplication.getInstance().deletedPostIds.containsKey(postId)) {
            activity.getSupportFragmentManager().popBackStack();
            return;
        }
        // Order matters. The later calls read fields that initializeViews binds.
        // setDataForDifferentViews sets thumbUrl for the image load below and
        // productIdA/productIdB, which aPostShow and bPostShow request.
        initializeViews();
        initializeHeader();
        setDataForDifferentViews();
        setLikeDislikeListenrer();
        imageLoader.displayImage(thumbUrl, imgPost, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.default_style_brand));
        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
        }
        imgPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Array size: a comparison post (type 1) always gets 2 slots. Otherwise it gets 2
                // when item 0 has a non-empty second image and 1 when it does not. A single item
                // with only imageOne gives a one-element array.
                String[] images = new String[postBean.getPostType() == 1 ? 2 : ((postBean.getItems().get(0).getUrl().getImageTwo() == null || postBean.getItems().get(0).getUrl().getImageTwo().isEmpty()) ? 1 : 2)];

                // Both sides of the condition yield item 0's first image, so slot 0 is the same
                // for every post type.
                images[0] = postBean.getPostType() == 0 ? postBean.getItems().get(0).getUrl().getImageOne() : postBean.getItems().get(0).getUrl().getImageOne();

                // Slot 1 is item 1's first image for comparisons, or item 0's second image for a
                // single post that has one.
                if (postBean.getPostType() == 1) {
                    images[1] = postBean.getItems().get(1).getUrl().getImageOne();
                } else if (postBean.getItems().get(0).getUrl().getImageTwo() != null
                        && !postBean.getItems().get(0).getUrl().getImageTwo().isEmpty()) {
                    images[1] = postBean.getItems().get(0).getUrl().getImageTwo();
                }
                Intent intent = new Intent(activity, ImageEnlargeActivity.class);
                intent.putExtra("key_image_array", images);
                if (images != null) {
                    activity.startActivity(intent);
                }
            }
        });

        // 1005 is the option getInstance documents for starting on the B item; everything else
        // starts on A.
        if (getArguments().getInt("post_like_option") == 1005) {
            bPostShow();
        } else {
            aPostShow();
        }
        CleverTapEventHandler.viewedDemographicInformation();
        // Runs last so its header back-button listener replaces any earlier one and routes back
        // presses through the caption check.
        handleCaptionEdit();
    }

    /**
     * Fills labels, colours and product fields from postBean. It runs once at start and again
     * after every successful like change. For comparisons the item typed "B" decides the
     * positions: if item 1 is "B", A is item 0, otherwise the order is reversed. Like percentages
     * are turned into strings here and shown as, for example, "A 40% Liked" and "B 60% Liked".
     */
    private void setDataForDifferentViews() {
        if (postType == 1) {
            layoutComparison.setVisibility(View.VISIBLE);
            layoutSolo.setVisibility(View.GONE);
            if (postBean.getItems().get(1).getItem_type().equals("B")) {
                stylBPos = 1;
                stylAPos = 0;
                productIdB = "" + postBean.getItems().get(1).getId();
                productBLike = "" + postBean.getItems().get(1).getLikePercentage();
                productCatlogB = postBean.getItems().get(1).getCatalogId();
                productIdA = postBean.getItems().get(0).getId() + "";
                Log.e(TAG, "productIdA: " + productIdA);
                productALike = "" + postBean.getItems().get(0).getLikePercentage();
                productCatlogA = postBean.getItems().get(0).getCatalogId();
            } else {
                stylBPos = 0;
                stylAPos = 1;
                productIdB = "" + postBean.getItems().get(0).getId();
                productBLike = "" + postBean.getItems().get(0).getLikePercentage();
                productCatlogB = postBean.getItems().get(0).getCatalogId();
                productIdA = "" + postBean.getItems().get(1).getId();
                Log.e(TAG, "productIdA: " + productIdA);
                productALike = "" + postBean.getItems().get(1).getLikePercentage();
                productCatlogA = postBean.getItems().get(1).getCatalogId();
            }
            comparisionPostLikeBtn.setText("B " + productBLike + "% Liked");

            // The comparison post uses its combined image and thumbnail instead of an item image;
            // onActivityCreated loads thumbUrl.
            imgUrl = postBean.getComparisonUrl();
            thumbUrl = postBean.getComparison_thumb_url();
            singlePostLikeBtn.setText("A " + productALike + "% Liked");
            lineSelectorLeft.setVisibility(View.VISIBLE);
            if (activity != null) {
                // A liked item's letter turns red and any other is_liked value leaves it black.
                // Both checks use the resolved A/B positions rather than fixed indexes.
                txtStylB.setTextColor(postBean.getItems().get(stylBPos).getIs_liked() == 1 ? activity.getResources().getColor(R.color.post_screen_red_color) : activity.getResources().getColor(R.color.text_black));
                txtStylA.setTextColor(postBean.getItems().get(stylAPos).getIs_liked() == 1 ? activity.getResources().getColor(R.color.post_screen_red_color) : activity.getResources().getColor(R.color.text_black));
            }
        } else {
            layoutComparison.setVisibility(View.GONE);
            layoutSolo.setVisibility(View.VISIBLE);
            imgUrl = postBean.getItems().get(0).getUrl().getImageOne();
            thumbUrl = postBean.getItems().get(0).getThumb_url().getImageOne();
            productIdA = "" + postBean.getItems().get(0).getId();
            Log.e(TAG, "productIdA: " + productIdA);
            productALike = "" + postBean.getItems().get(0).getLikePercentage();
            productCatlogA = postBean.getItems().get(0).getCatalogId();
            singlePostLikeBtn.setText(productALike + "% Liked");
            invisibleUnderLineSelectedView();
            // For a single item, is_liked 0 marks the cross red and 1 marks the check red. Any
            // other value leaves both grey.
            imgDislike.setImageResource(postBean.getItems().get(0).getIs_liked() == 0 ? R.drawable.ic_cross_red : R.drawable.ic_cross_dark_grey);
            imgLike.setImageResource(postBean.getItems().get(0).getIs_liked() == 1 ? R.drawable.ic_check_red : R.drawable.ic_check_dark_grey);
        }
        // The owner of the post sees no like or dislike controls. Both A/B and single layouts are
        // hidden, and the image frame gets a blank outline background.
        if (StylSharedPrefs.getUserProfileId() == (postBean.getUser().getId())) {
            imgDislike.setVisibility(View.GONE);
            imgLike.setVisibility(View.GONE);
            txtStylA.setVisibility(View.GONE);
            txtStylB.setVisibility(View.GONE);
            getView().findViewById(R.id.single_view).setVisibility(View.GONE);
            getView().findViewById(R.id.doul_view).setVisibility(View.GONE);
            layoutComparison.setVisibility(View.GONE);
            layoutSolo.setVisibility(View.GONE);
            getView().findViewById(R.id.imageView_wrapper).setBackgroundResource(R.drawable.btn_feed_outline_blank);
        }
    }

    /**
     * Saves the current header title before replacing it, then turns the right header button into
     * a refresh control handled by onClick.
     */
    private void initializeHeader() {
        changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        lastSavedName = txtHeader.getText().toString();
        txtHeader.setText(getString(R.string.stand_alone_item));
        imgBttnRight.setImageResource(R.drawable.ic_feed_refresh);
        imgBttnRight.setOnClickListener(this);
        if (stack_icon_parent_layout != null)
            stack_icon_parent_layout.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stand_alone_post, null, false);
    }

    /**
     * Shows the item's breakdown from cache first, then from the network. The field productId is
     * set before loadCachedData because parseCachedData, overridden below, reads it to choose the
     * layout. Both A/B tabs are disabled while the request is in flight. They are enabled again by
     * parseResponse on success, by the error listener, or by inflateBtnLayout.
     */
    private void demographicApiHit(final String productId) {
        this.productId = productId;
        StringBuilder loadUrl = new StringBuilder();
        loadUrl.append("https://api.fashionapp.example/api/v2/posts/").append(productId).append("/liked_demographic");
        loadCachedData(loadUrl.toString());

        // Offline, only the cached result, if any, is shown; returning here leaves the tabs
        // clickable since they were not yet disabled.
        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            return;
        }
        showHeaderProgressBar();
        comparisionPostLikeBtn.setClickable(false);
        singlePostLikeBtn.setClickable(false);
        String REQUEST_TAG = DemographicFragment.class.getSimpleName();
        StringRequest volleyGsonRequest = new StringRequest(Request.Method.GET, loadUrl.toString(), new Listener<String>() {

            @Override
            public void onResponse(String s) {
                // The success path goes through the same parseResponse as cached data, with the
                // productId captured for this request.
                Log.e("response  -  ", s);
                parseResponse(s, productId);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideHeaderProgressBar();
                comparisionPostLikeBtn.setClickable(true);
                singlePostLikeBtn.setClickable(true);
                // A deleted-post error records the id app-wide so onActivityCreated closes this
                // screen if it is opened again, then leaves it now.
                if (Utility.checkIfPostDeleted(error, activity)) {
                    StylApplication.getInstance().putDeleteFeedIdList(postId);
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    return;
                }
                Utility.checkErrorResponse(error, activity);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.d(DemographicFragment.class.getSimpleName(), "Url = " + volleyGsonRequest.getUrl());
        // Dropping requests tagged with this class name means a quick A-to-B switch discards the A
        // response rather than rendering both.
        ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
        volleyGsonRequest.setTag(REQUEST_TAG);
        ServiceLocator.VolleyRequestQueue.add(volleyGsonRequest);
    }

    /**
     * Cached payloads are parsed like network ones, using the productId that demographicApiHit
     * stored just before it loaded the cache.
     */
    @Override
    protected void parseCachedData(String url, String data) {
        super.parseCachedData(url, data);
        parseResponse(data, productId);
    }

    /**
     * Restores the header to this screen's title, black text and back icon, and hides the profile
     * image.
     */
    @Override
    public void onRefresh() {
        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
        }
        txtHeader.setText(getString(R.string.stand_alone_item));
        txtHeader.setTextColor(activity.getResources().getColor(R.color.text_black));
        txtHeader.requestLayout();
        txtHeader.setVisibility(View.VISIBLE);

        imgBttnLeft.bringToFront();
        imgBttnLeft.requestLayout();
        changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        if (profile_image != null) {
            profile_image.setVisibility(View.GONE);
        }
    }

    /**
     * The header spinner is hidden even when s is null. The tabs are re-enabled only after a body
     * that parses as a JSON object.
     */
    private void parseResponse(String s, String productId) {
        hideHeaderProgressBar();
        if (s != null) {
            try {
                feedParsing(new JSONObject(s), productId);
                comparisionPostLikeBtn.setClickable(true);
                singlePostLikeBtn.setClickable(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects "items" for the like labels and "liked_demographic" holding an "all" section with
     * six range_* integers. It also expects men_like, woman_like and others_like as numbers, which
     * Math.round rounds half up: 33.5 becomes 34 and 33.4 becomes 33. The item decides the style:
     * productIdA gets the single-style rows and any other id the comparison style, so A uses
     * single style even inside a comparison post. A missing key is logged and leaves the
     * containers unchanged.
     */
    private void feedParsing(JSONObject jsonResponse, String productId) {
        Log.e(DemographicFragment.class.getSimpleName(), jsonResponse.toString());
        try {
            updateLikePctText(jsonResponse);
            liked_demographic = jsonResponse.getJSONObject("liked_demographic");
            JSONObject All = liked_demographic.getJSONObject("all");
            percentage = null;
            percentage = new
                    int[]{All.getInt("range_13_17"), All.getInt("range_18_24"),
                    All.getInt("range_25_34"), All.getInt("range_35_44"),
                    All.getInt("range_45_54"), All.getInt("range_55_plus")};
            genderPercentage = null;
            int MenPercentage = (int) Math.round(liked_demographic
                    .getDouble("men_like"));
            int WomanPercentage = (int) Math.round(liked_demographic
                    .getDouble("woman_like"));
            int Other_Like = (int) Math.round(liked_demographic
                    .getDouble("others_like"));
            Log.d("Gender Percentage", "MenPercentage***** " + MenPercentage
                    + " WomanPercentage***** " + WomanPercentage
                    + " *****Other " + Other_Like);

            genderPercentage = new int[]{MenPercentage, WomanPercentage,
                    Other_Like};
            // Both containers are cleared because every inflate method appends rows rather than
            // replacing them.
            menWomenWiseProgress.removeAllViews();
            simpleProgress.removeAllViews();
            if (productId.equalsIgnoreCase(productIdA)) {
                inflateProgressLayout();
            } else {
                inflateComparisionProgressLayout();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies fresh like percentages from the response into postBean and the tab labels. One item
     * sets the unlettered single label. With two items, each entry's item_type chooses label A or
     * B. The local item of that type, item 0 if it matches and otherwise item 1, takes the value.
     * Example: response [{B, 60}, {A, 40}] with local items [A, B] sets item 1 to 60, shown as "B
     * 60% Liked", and item 0 to 40, shown as "A 40% Liked". Any exception is logged and leaves the
     * labels as they were.
     */
    private void updateLikePctText(JSONObject jsonResponse) {
        try {
            JSONArray array = jsonResponse.getJSONArray("items");
            if (array.length() == 1) {
                postBean.getItems().get(0).setLikePercentage(array.getJSONObject(0).getInt("like_percentage"));
                singlePostLikeBtn.setText(postBean.getItems().get(0).getLikePercentage() + "% Liked");
            } else {
                if (array.getJSONObject(0).getString("item_type").equals("A")) {
                    if (postBean.getItems().get(0).getItem_type().equals("A")) {
                        postBean.getItems().get(0).setLikePercentage(array.getJSONObject(0).getInt("like_percentage"));
                        singlePostLikeBtn.setText("A " + postBean.getItems().get(0).getLikePercentage() + "% Liked");
                    } else {
                        postBean.getItems().get(1).setLikePercentage(array.getJSONObject(0).getInt("like_percentage"));
                        singlePostLikeBtn.setText("A " + postBean.getItems().get(1).getLikePercentage() + "% Liked");
                    }
                } else {
                    if (postBean.getItems().get(0).getItem_type().equals("B")) {
                        postBean.getItems().get(0).setLikePercentage(array.getJSONObject(0).getInt("like_percentage"));
                        comparisionPostLikeBtn.setText("B " + postBean.getItems().get(0).getLikePercentage() + "% Liked");
                    } else {
                        postBean.getItems().get(1).setLikePercentage(array.getJSONObject(0).getInt("like_percentage"));
                        comparisionPostLikeBtn.setText("B " + postBean.getItems().get(1).getLikePercentage() + "% Liked");
                    }

                }
                if (array.getJSONObject(1).getString("item_type").equals("A")) {
                    if (postBean.getItems().get(0).getItem_type().equals("A")) {
                        postBean.getItems().get(0).setLikePercentage(array.getJSONObject(1).getInt("like_percentage"));
                        singlePostLikeBtn.setText("A " + postBean.getItems().get(0).getLikePercentage() + "% Liked");
                    } else {
                        postBean.getItems().get(1).setLikePercentage(array.getJSONObject(1).getInt("like_percentage"));
                        singlePostLikeBtn.setText("A " + postBean.getItems().get(1).getLikePercentage() + "% Liked");
                    }
                } else {
                    if (postBean.getItems().get(0).getItem_type().equals("B")) {
                        postBean.getItems().get(0).setLikePercentage(array.getJSONObject(1).getInt("like_percentage"));
                        comparisionPostLikeBtn.setText("B " + postBean.getItems().get(0).getLikePercentage() + "% Liked");
                    } else {
                        postBean.getItems().get(1).setLikePercentage(array.getJSONObject(1).getInt("like_percentage"));
                        comparisionPostLikeBtn.setText("B " + postBean.getItems().get(1).getLikePercentage() + "% Liked");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All four controls follow one rule: act at once when date of birth and gender are known, or
     * else ask for them first. The action then runs from profileUpdated after the dialog saves
     * them.
     */
    private void setLikeDislikeListenrer() {
        txtStylA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isDobAndGenderAvailable()) {
                    likeStylA();
                } else {
                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                        @Override
                        public void profileUpdated() {
                            likeStylA();
                        }
                    });
                    inputDialogFragment.show(((BaseActivity) activity).getFragmentManager(), DobGenderInputDialogFragment.TAG);
                }
            }
        });

        txtStylB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isDobAndGenderAvailable()) {
                    likeStylB();
                } else {
                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                        @Override
                        public void profileUpdated() {
                            likeStylB();
                        }
                    });
                    inputDialogFragment.show(((BaseActivity) activity).getFragmentManager(), DobGenderInputDialogFragment.TAG);
                }
            }
        });


        imgLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isDobAndGenderAvailable()) {
                    likedPost();
                } else {
                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                        @Override
                        public void profileUpdated() {
                            likedPost();
                        }
                    });
                    inputDialogFragment.show(((BaseActivity) activity).getFragmentManager(), DobGenderInputDialogFragment.TAG);
                }
            }
        });

        imgDislike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isDobAndGenderAvailable()) {
                    dislikedPost();
                } else {
                    inputDialogFragment.setGenderDobInputListener(new DobGenderInputDialogFragment.GenderDobInputListener() {
                        @Override
                        public void profileUpdated() {
                            dislikedPost();
                        }
                    });
                    inputDialogFragment.show(((BaseActivity) activity).getFragmentManager(), DobGenderInputDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * Does nothing when item 0 is already disliked (is_liked 0). On success the listener reloads
     * the A breakdown, since 1004 is not 1005.
     */
    private void dislikedPost() {
        if (Utility.isNetworkAvailable(activity)) {
            if (postBean.getItems().get(0).getIs_liked() == IS_DISLIKE) {
                return;
            }
            LikeDislikeUtil dilikeUtil = new LikeDislikeUtil(imgDislike, postBean.getItems().get(0).getId(), IS_DISLIKE, activity);
            setDataListenrer(dilikeUtil, 1004);
            dilikeUtil.performLikeDislikeOperation();
        } else {
            Utility.showNetworkErrorToast(activity);
        }

    }

    /**
     * Likes item 0 unless it is already liked, then reloads the A breakdown through
     * setDataListenrer.
     */
    private void likedPost() {
        if (Utility.isNetworkAvailable(activity)) {
            if (postBean.getItems().get(0).getIs_liked() == IS_LIKE) {
                return;
            }
            LikeDislikeUtil dilikeUtil = new LikeDislikeUtil(imgLike, postBean.getItems().get(0).getId(), IS_LIKE, activity);
            setDataListenrer(dilikeUtil, 1004);
            dilikeUtil.performLikeDislikeOperation();
        } else {
            Utility.showNetworkErrorToast(activity);
        }
    }

    /**
     * Likes the item at stylBPos unless it is already liked. Passing 1005 makes the success
     * listener reload the B breakdown.
     */
    private void likeStylB() {
        if (Utility.isNetworkAvailable(activity)) {
            if (postBean.getItems().get(stylBPos).getIs_liked() == IS_LIKE) {
                return;
            }
            LikeDislikeUtil dilikeUtil = new LikeDislikeUtil(txtStylB, postBean.getItems().get(stylBPos).getId(), IS_LIKE, activity);
            setDataListenrer(dilikeUtil, 1005);
            dilikeUtil.performLikeDislikeOperation();
        } else {
            Utility.showNetworkErrorToast(activity);
        }

    }

    /**
     * Likes the item at stylAPos unless it is already liked. The success listener then reloads the
     * A breakdown.
     */
    private void likeStylA() {
        if (Utility.isNetworkAvailable(activity)) {
            if (postBean.getItems().get(stylAPos).getIs_liked() == IS_LIKE) {
                return;
            }
            LikeDislikeUtil dilikeUtil = new LikeDislikeUtil(txtStylA, postBean.getItems().get(stylAPos).getId(), IS_LIKE, activity);
            setDataListenrer(dilikeUtil, 1004);
            dilikeUtil.performLikeDislikeOperation();
        } else {
            Utility.showNetworkErrorToast(activity);
        }
    }

    /**
     * The parameter shadows the postType field and only chooses which tab to re-click after a
     * change: 1005 picks B, anything else A. On success the server's items replace the local ones.
     * setDataForDifferentViews then redraws labels and colours, and the tab click fetches a
     * breakdown that reflects the new vote.
     */
    private void setDataListenrer(LikeDislikeUtil dilikeUtil, final int postType) {
        dilikeUtil.setOnLikeDislikeListenrer(new LikeDislikeChangeListener() {

            @Override
            public void onLikeDisLikeChange(Post post, int itemPosition) {
                postBean.setItems(post.getItems());
                setDataForDifferentViews();

                if (postType == 1005) {
                    comparisionPostLikeBtn.performClick();
                } else {
                    singlePostLikeBtn.performClick();
                }
            }

            @Override
            public void updatePosition(int position) {
            }

            @Override
            public void onError(VolleyError error) {
                if (Utility.checkIfPostDeleted(error, activity)) {
                    StylApplication.getInstance().putDeleteFeedIdList(postId);
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    return;
                }
                Utility.checkErrorResponse(error, activity);
            }
        });
    }

    private void initializeViews() {
        layoutComparison = (LinearLayout) getView().findViewById(R.id.layout_duol);
        layoutSolo = (LinearLayout) getView().findViewById(R.id.layout_single);
        txtStylA = (TextView) getView().findViewById(R.id.txt_stylA);
        txtStylB = (TextView) getView().findViewById(R.id.txt_stylB);
        imgLike = (ImageView) getView().findViewById(R.id.imageview_like);
        imgDislike = (ImageView) getView().findViewById(R.id.imageview_dislike);
        imgEditCaption = (ImageView) getView().findViewById(R.id.edit_caption);
        countTextView = (TextView) getView().findViewById(R.id.text_counter);
        edtCaption = (EditText) getView().findViewById(R.id.editText_caption);
        // The caption EditText gets plain-text input without a multi-line flag, no horizontal
        // scrolling and unlimited lines. Long captions wrap visually while the keyboard shows a
        // Done action, which handleCaptionEdit treats as save.
        edtCaption.setHorizontallyScrolling(false);
        edtCaption.setMaxLines(Integer.MAX_VALUE);
        edtCaption.setRawInputType(InputType.TYPE_CLASS_TEXT);
        edtCaption.setImeActionLabel("DONE", EditorInfo.IME_ACTION_DONE);
        edtCaption.setImeOptions(EditorInfo.IME_ACTION_DONE);
        imgPost = (ImageView) getView().findViewById(R.id.imgPost);
        txtUserName = (TextView) getView().findViewById(R.id.txtUserName);
        txtCaption = (TextView) getView().findViewById(R.id.txtCaption);
        txtNumLike = (TextView) getView().findViewById(R.id.txtNumLike);
        bttnStylInfo = (TextView) getView().findViewById(R.id.bttnStylInfo);
        bttnComments = (TextView) getView().findViewById(R.id.bttnComments);

        lineSelectorLeft = getView().findViewById(R.id.lineLeft);
        lineSelectorRight = getView().findViewById(R.id.lineRight);
        menWomenWiseProgress = (LinearLayout) getView().findViewById(R.id.men_women_progress);
        simpleProgress = (LinearLayout) getView().findViewById(R.id.progress);
        singlePostLayout = (LinearLayout) getView().findViewById(R.id.likesTxt_ll);
        comparisionPostLayout = (LinearLayout) getView().findViewById(R.id.likesTxtComparision_ll);
        singlePostLikeBtn = (TextView) getView().findViewById(R.id.likesTxt);
        comparisionPostLikeBtn = (TextView) getView().findViewById(R.id.likesTxtComparision);
        deviderView = getView().findViewById(R.id.devider);
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The caption gets its own scrolling so long text can be read inside the fixed caption
        // area.
        txtCaption.setText(postBean.getCaption());
        txtCaption.setMovementMethod(new ScrollingMovementMethod());

        bttnStylInfo.setOnClickListener(this);
        bttnComments.setOnClickListener(this);
        comparisionPostLikeBtn.setOnClickListener(this);
        singlePostLikeBtn.setOnClickListener(this);
        // B starts dimmed at 0.4 alpha; aPostShow and bPostShow swap the two tab alphas as the
        // selection changes.
        comparisionPostLikeBtn.setAlpha((float) 0.4);

        // A type-0 post shows only the A tab, with no divider and a white left underline; other
        // types show both tabs.
        if (postType == 0) {
            singlePostLayout.setVisibility(View.VISIBLE);
            comparisionPostLayout.setVisibility(View.GONE);
            deviderView.setVisibility(View.GONE);
            lineSelectorLeft.setBackgroundColor(getResources().getColor(R.color.white));

        } else {
            singlePostLayout.setVisibility(View.VISIBLE);
            comparisionPostLayout.setVisibility(View.VISIBLE);
            deviderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the single-style view: three gender rows, then the filter-button row, both in
     * menWomenWiseProgress, then six age rows in simpleProgress. feedParsing must have filled
     * genderPercentage and percentage first. With no activity it returns without drawing.
     */
    private void inflateProgressLayout() {
        if (activity == null) {
            return;
        }
        for (int i = 0; i < gender.length; i++) {
            final int value = i;
            View view = activity.getLayoutInflater().inflate(
                    R.layout.inflate_layout_red_progress_gender_percentage,
                    null);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView myTextProgress = (TextView) view
                    .findViewById(R.id.myTextProgress);
            naraterPercentageProgress = (ProgressBar) view
                    .findViewById(R.id.progressBar2);
            // A bar has no width until layout. The row's text width is therefore set in the first
            // global-layout pass, and the listener then removes itself so it runs only once.
            naraterPercentageProgress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                int looopingCount = value;

                @Override
                public void onGlobalLayout() {
                    setTheProgressTextWidth(looopingCount, myTextProgress,
                            genderPercentage);
                    int progressBarWidth = naraterPercentageProgress.getWidth();
                    // removeOnGlobalLayoutListener exists from API 16; older devices need the
                    // earlier removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT > 15) {
                        naraterPercentageProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        naraterPercentageProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });
            setPercentageTextMarginLeft(myTextProgress, genderPercentage[i]);
            name.setText(gender[i]);
            // A zero value leaves the label empty rather than showing "0%".
            if (genderPercentage[i] > 0) {
                myTextProgress.setText(genderPercentage[i] + "%");
            }

            setPercentageProgress(genderPercentage[i], naraterPercentageProgress);
            menWomenWiseProgress.addView(view);
        }
        // Adding the filter buttons after the gender rows places them below the gender section and
        // above the age rows.
        inflateBtnLayout(SINGLE_POST_TYPE);

        // The age rows repeat the gender-row steps with the six ranges from percentage.
        for (int j = 0; j < TextPercentage.length; j++) {
            final int value = j;
            View view = activity.getLayoutInflater().inflate(
                    R.layout.inflate_layout_red_progress_gender_percentage,
                    null);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView myTextProgress = (TextView) view
                    .findViewById(R.id.myTextProgress);
            naraterPercentageProgress = (ProgressBar) view
                    .findViewById(R.id.progressBar2);
            naraterPercentageProgress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                int looopingCount = value;

                @Override
                public void onGlobalLayout() {
                    setTheProgressTextWidth(looopingCount, myTextProgress,
                            percentage);
                    int progressBarWidth = naraterPercentageProgress.getWidth();
                    if (Build.VERSION.SDK_INT > 15) {
                        naraterPercentageProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        naraterPercentageProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            setPercentageTextMarginLeft(myTextProgress, percentage[j]);
            name.setText(TextPercentage[j]);
            if (percentage[j] > 0) {
                myTextProgress.setText(percentage[j] + "%");
            }

            setPercentageProgress(percentage[j], naraterPercentageProgress);
            simpleProgress.addView(view);
        }
    }

    /**
     * Redraws only the six single-style age rows into simpleProgress. It is used by feedClicked
     * after a filter button, leaving the gender rows and buttons in place.
     */
    private void inflateChildProgressPercentage() {
        if (activity == null) {
            return;
        }
        for (int j = 0; j < TextPercentage.length; j++) {
            final int value = j;
            View view = activity.getLayoutInflater().inflate(
                    R.layout.inflate_layout_red_progress_gender_percentage,
                    null);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView myTextProgress = (TextView) view
                    .findViewById(R.id.myTextProgress);
            naraterPercentageProgress = (ProgressBar) view
                    .findViewById(R.id.progressBar2);
            naraterPercentageProgress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                int looopingCount = value;

                @Override
                public void onGlobalLayout() {
                    setTheProgressTextWidth(looopingCount, myTextProgress,
                            percentage);
                    int progressBarWidth = naraterPercentageProgress.getWidth();
                    if (Build.VERSION.SDK_INT > 15) {
                        naraterPercentageProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        naraterPercentageProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });
            setPercentageTextMarginLeft(myTextProgress, percentage[j]);
            name.setText(TextPercentage[j]);
            if (percentage[j] > 0) {
                myTextProgress.setText(percentage[j] + "%");
            }

            setPercentageProgress(percentage[j], naraterPercentageProgress);
            simpleProgress.addView(view);
        }

    }

    /**
     * Same three-part structure as inflateProgressLayout but with the comparison row layout and
     * the comparison filter buttons; feedParsing uses it for every item other than productIdA.
     */
    private void inflateComparisionProgressLayout() {
        if (activity == null) {
            return;
        }
        for (int i = 0; i < gender.length; i++) {
            final int value = i;
            View view = activity.getLayoutInflater().inflate(
                    R.layout.inflate_comparision_gender_percentage_layout,
                    null);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView myTextProgress = (TextView) view
                    .findViewById(R.id.myTextProgress);
            naraterPercentageProgress = (ProgressBar) view
                    .findViewById(R.id.progressBar2);
            naraterPercentageProgress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                int looopingCount = value;

                @Override
                public void onGlobalLayout() {
                    setTheProgressTextWidth(looopingCount, myTextProgress,
                            genderPercentage);
                    int progressBarWidth = naraterPercentageProgress.getWidth();
                    if (Build.VERSION.SDK_INT > 15) {
                        naraterPercentageProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        naraterPercentageProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            setPercentageTextMarginLeft(myTextProgress, genderPercentage[i]);
            name.setText(gender[i]);
            if (genderPercentage[i] > 0) {
                myTextProgress.setText(genderPercentage[i] + "%");
            }

            setPercentageProgress(genderPercentage[i], naraterPercentageProgress);
            menWomenWiseProgress.addView(view);
        }
        inflateBtnLayout(COMPARISION_POST_TYPE);
        for (int j = 0; j < TextPercentage.length; j++) {
            final int value = j;
            View view = activity.getLayoutInflater().inflate(
                    R.layout.inflate_comparision_gender_percentage_layout,
                    null);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView myTextProgress = (TextView) view
                    .findViewById(R.id.myTextProgress);
            naraterPercentageProgress = (ProgressBar) view
                    .findViewById(R.id.progressBar2);
            naraterPercentageProgress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                int looopingCount = value;

                @Override
                public void onGlobalLayout() {
                    setTheProgressTextWidth(looopingCount, myTextProgress,
                            percentage);
                    int progressBarWidth = naraterPercentageProgress.getWidth();
                    if (Build.VERSION.SDK_INT > 15) {
                        naraterPercentageProgress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        naraterPercentageProgress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });
            setPercentageTextMarginLeft(myTextProgress, percentage[j]);
            name.setText(TextPercentage[j]);
            if (percentage[j] > 0) {
                myTextProgress.setText(percentage[j] + "%");
            }

            setPercentageProgress(percentage[j], naraterPercentageProgress);
            simpleProgress.addView(view);
        }
    }

    /**
     * Comparison-style counterpart of inflateChildProgressPercentage, redrawing only the age rows
     * for the B item. Unlike the others it has no null-activity check and reads the SDK level
     * once, when each listener is created.
     */
    private void comparisonAgePercentage() {
        for (int j = 0; j < TextPercentage.length; j++) {
            final int value = j;
            View view = activity.getLayoutInflater().inflate(
                    R.layout.inflate_comparision_gender_percentage_layout,
                    null);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView myTextProgress = (TextView) view
                    .findViewById(R.id.myTextProgress);
            naraterPercentageProgress = (ProgressBar) view
                    .findViewById(R.id.progressBar2);
            naraterPercentageProgress.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                int looopingCount = value;

                int version = Build.VERSION.SDK_INT;

                @Override
                public void onGlobalLayout() {
                    setTheProgressTextWidth(looopingCount, myTextProgress,
                            percentage);
                    int progressBarWidth = naraterPercentageProgress.getWidth();
                    if (version > 15) {
                        naraterPercentageProgress.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    } else {
                        naraterPercentageProgress.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }

                }
            });
            setPercentageTextMarginLeft(myTextProgress, percentage[j]);
            name.setText(TextPercentage[j]);

            if (percentage[j] > 0) {
                myTextProgress.setText(percentage[j] + "%");
            }

            setPercentageProgress(percentage[j], naraterPercentageProgress);
            simpleProgress.addView(view);
        }

    }

    @SuppressLint("ResourceType")
    public void onClick(View v) {
        // For a single post the info button opens the catalog screen when a catalog id exists and
        // is not the literal text "(null)", or else the no-product screen. For comparisons it asks
        // which item first.
        if (v == bttnStylInfo) {
            if (postType == 0) {
                if (productCatlogA != null && !productCatlogA.isEmpty() && !productCatlogA.equalsIgnoreCase("(null)")) {
                    Intent intent = new Intent(activity, StylInfoActivity.class);
                    intent.putExtra("intent_key_catalog_id", productCatlogA);
                    if (postBean.getItems().get(0).getSearchKeyword() != null) {
                        intent.putExtra("intent_key_search_keyword", postBean.getItems().get(0).getSearchKeyword());
                    }
                    startActivity(intent);
                } else {
                    startNoProductDetailScreen(postBean);
                }
            } else { // comparison
                showImageOptions();
            }
        } else if (v == bttnComments) {
            try {
                Intent intent = new Intent(activity, CommentScreenActivity.class);
                intent.putExtra("post", postBean);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_nrml_up);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == comparisionPostLikeBtn) {
            // Switching tabs clears both containers and disables the tab until inflateBtnLayout or
            // the request's error handler enables it again.
            menWomenWiseProgress.removeAllViews();
            simpleProgress.removeAllViews();
            comparisionPostLikeBtn.setClickable(false);
            bPostShow();
        } else if (v == singlePostLikeBtn) {
            Log.e(TAG, "singlePostLikeBtn");
            menWomenWiseProgress.removeAllViews();
            simpleProgress.removeAllViews();
            singlePostLikeBtn.setClickable(false);
            aPostShow();
            // The A tab sets its own underline here because aPostShow leaves underlines alone,
            // while bPostShow sets them itself.
            lineSelectorLeft.setVisibility(View.VISIBLE);
            lineSelectorRight.setVisibility(View.INVISIBLE);
        } else if (v == allTxt) {
            // Filter buttons clear only the age rows. They then mark the pressed button and redraw
            // from the matching section of liked_demographic, keyed "all", "men", "woman" or
            // "other".
            simpleProgress.removeAllViews();
            changeViewsSelection(allTxt, menTxt, womentxt, othersTxt);
            feedClicked("all");
        } else if (v == menTxt) {
            simpleProgress.removeAllViews();
            changeViewsSelection(menTxt, allTxt, womentxt, othersTxt);
            feedClicked("men");
        } else if (v == womentxt) {
            simpleProgress.removeAllViews();
            changeViewsSelection(womentxt, menTxt, allTxt, othersTxt);
            feedClicked("woman");
        } else if (v == othersTxt) {
            simpleProgress.removeAllViews();
            changeViewsSelection(othersTxt, menTxt, womentxt, allTxt);
            feedClicked("other");
        } else if (v == imgBttnRight) {
            refreshDemographicRecord();
        }
    }

    /**
     * Opens the no-product screen with item 0's first image and brand; without that image nothing
     * opens.
     */
    private void startNoProductDetailScreen(Post post) {
        if (post != null) {
            String[] imageUrlArray = new String[1];
            if (post.getItems().get(0).getUrl() != null && post.getItems().get(0).getUrl().getImageOne() != null) {
                imageUrlArray[0] = post.getItems().get(0).getUrl().getImageOne();
                Intent intent = new Intent(activity, NoProductDetailScreen.class);
                intent.putExtra("key_image_array", imageUrlArray);
                intent.putExtra("key_product_title", "" + post.getItems().get(0).getBrand());
                if (imageUrlArray != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Comparison variant: A_COMPARISON uses item 0 and B_COMPARISON uses item 1. These are fixed
     * indexes, not stylAPos or stylBPos.
     */
    private void startNoProductDetailScreen(Post post, int position) {
        if (post != null) {
            if (position == A_COMPARISON) {
                String[] imageUrlArray = new String[1];
                if (post.getItems().get(0).getUrl() != null && post.getItems().get(0).getUrl().getImageOne() != null) {
                    imageUrlArray[0] = post.getItems().get(0).getUrl().getImageOne();
                    Intent intent = new Intent(activity, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", imageUrlArray);
                    intent.putExtra("key_product_title", "" + post.getItems().get(0).getBrand());
                    if (imageUrlArray != null) {
                        activity.startActivity(intent);
                    }
                }
            } else if (position == B_COMPARISON) {
                String[] imageUrlArray = new String[1];
                if (post.getItems().get(1).getUrl() != null && post.getItems().get(1).getUrl().getImageOne() != null) {
                    imageUrlArray[0] = post.getItems().get(1).getUrl().getImageOne();
                    Intent intent = new Intent(activity, NoProductDetailScreen.class);
                    intent.putExtra("key_image_array", imageUrlArray);
                    intent.putExtra("key_product_title", "" + post.getItems().get(1).getBrand());
                    if (imageUrlArray != null) {
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Finds the current tab from the underlines. Left visible means A. Both invisible, the
     * single-post state left by invisibleUnderLineSelectedView, also means A. Otherwise, with the
     * right underline shown, it is B. Clicking that tab again reloads its breakdown.
     */
    private void refreshDemographicRecord() {
        if (lineSelectorLeft.getVisibility() == View.VISIBLE || (lineSelectorLeft.getVisibility() == View.INVISIBLE && lineSelectorRight.getVisibility() == View.INVISIBLE)) {
            singlePostLikeBtn.performClick();
        } else {
            comparisionPostLikeBtn.performClick();
        }
    }

    /**
     * Selects B: dims A, moves the underline right, clears both containers and requests B's
     * breakdown. productId and selectedProdustId are set from the same productIdB object that
     * feedClicked later compares against.
     */
    private void bPostShow() {
        comparisionPostLikeBtn.setClickable(false);
        productId = productIdB;
        singlePostLikeBtn.setAlpha((float) 0.4);
        comparisionPostLikeBtn.setAlpha(1);
        lineSelectorLeft.setVisibility(View.INVISIBLE);
        lineSelectorRight.setVisibility(View.VISIBLE);
        menWomenWiseProgress.removeAllViews();
        simpleProgress.removeAllViews();
        selectedProdustId = productIdB;
        demographicApiHit(productIdB);
    }

    /**
     * Selects A the same way but leaves the underlines to its callers, so a single post keeps both
     * underlines hidden.
     */
    private void aPostShow() {
        productId = productIdA;
        comparisionPostLikeBtn.setAlpha((float) 0.4);
        singlePostLikeBtn.setAlpha(1);
        menWomenWiseProgress.removeAllViews();
        simpleProgress.removeAllViews();
        selectedProdustId = productIdA;
        demographicApiHit(productIdA);
    }

    /**
     * Position codes for the two-argument startNoProductDetailScreen, chosen by the A and B
     * buttons of the item chooser.
     */
    private final int A_COMPARISON = 1;
    private final int B_COMPARISON = 2;

    /**
     * Opens a full-screen, transparent, cancelable chooser with A and B buttons. Each button
     * dismisses it and opens that item's catalog, using productCatlogA or productCatlogB. The
     * search keyword comes from item 0 or item 1, or the no-product screen opens when no usable
     * catalog id exists.
     */
    private void showImageOptions() {
        final AlertDialog stylDialog = new AlertDialog.Builder(activity,
                R.style.CustomDialog).create();
        stylDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stylDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stylDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stylDialog.setCancelable(true);
        View stylOptionView = activity.getLayoutInflater().inflate(
                R.layout.dialog_select_styl, null);
        stylDialog.setView(stylOptionView);
        stylOptionView.findViewById(R.id.stylA).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stylDialog.dismiss();
                        if (productCatlogA != null && !productCatlogA.isEmpty() && !productCatlogA.equalsIgnoreCase("(null)")) {
                            Intent intent = new Intent(activity, StylInfoActivity.class);
                            intent.putExtra("intent_key_catalog_id", productCatlogA);
                            if (postBean.getItems().get(0).getSearchKeyword() != null) {
                                intent.putExtra("intent_key_search_keyword", postBean.getItems().get(0).getSearchKeyword());
                            }
                            startActivity(intent);
                        } else {
                            startNoProductDetailScreen(postBean, A_COMPARISON);
                        }
                    }
                });
        stylOptionView.findViewById(R.id.stylB).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stylDialog.dismiss();
                        if (productCatlogB != null && !productCatlogB.isEmpty() && !productCatlogB.equalsIgnoreCase("(null)")) {
                            Intent intent = new Intent(activity, StylInfoActivity.class);
                            intent.putExtra("intent_key_catalog_id", productCatlogB);
                            if (postBean.getItems().get(1).getSearchKeyword() != null) {
                                intent.putExtra("intent_key_search_keyword", postBean.getItems().get(1).getSearchKeyword());
                            }
                            startActivity(intent);
                        } else {
                            startNoProductDetailScreen(postBean, B_COMPARISON);
                        }
                    }
                });
        stylDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the editor to the saved caption on every resume, so text typed but not saved
        // before a pause is replaced.
        if (edtCaption != null)
            edtCaption.setText(postBean.getCaption());
        // Without a header button the method stops here, before the receiver is registered.
        if (imgBttnRight == null)
            return;
        imgBttnRight.setOnClickListener(this);
        imgBttnRight.setVisibility(View.VISIBLE);
        // The filter priority orders this receiver among ordered-broadcast receivers. The
        // permission argument accepts only senders holding the app's broadcast permission.
        IntentFilter intentFilter = new IntentFilter("actionforlikeorfashioadvice");
        intentFilter.setPriority(3);
        if (activity != null)
            activity.registerReceiver(demograhicReceiver, intentFilter, AppConstants.PERMISSION_APP_BROADCAST, null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        if (activity != null)
            activity.unregisterReceiver(demograhicReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches and hides the refresh button so other screens sharing the header do not call
        // this fragment.
        imgBttnRight.setOnClickListener(null);
        imgBttnRight.setVisibility(View.GONE);
    }

    /**
     * Gives the header back to the host: overlay off, navigation listener and menu icon restored,
     * and the title saved in initializeHeader put back when there was one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
            ((HomeActivity) activity).setNavigationListenrer();
        }
        txtHeader.setTextColor(activity.getResources().getColor(R.color.text_black));
        changeVisibiltyActionBarItem(R.drawable.ic_nav_app, true);
        if (lastSavedName != null)
            txtHeader.setText(lastSavedName);
    }

    /**
     * Marks one filter button selected with white text. The other three turn red for the
     * single-style row or black for the comparison row, according to the static POST_TYPE.
     */
    private void changeViewsSelection(TextView selectedBtn, TextView btn1, TextView btn2, TextView btn3) {
        selectedBtn.setSelected(true);
        btn1.setSelected(false);
        btn2.setSelected(false);
        btn3.setSelected(false);

        selectedBtn.setTextColor(getResources().getColor(R.color.white));
        if (POST_TYPE == SINGLE_POST_TYPE) {
            btn1.setTextColor(getResources().getColor(R.color.post_screen_red_color));
            btn2.setTextColor(getResources().getColor(R.color.post_screen_red_color));
            btn3.setTextColor(getResources().getColor(R.color.post_screen_red_color));
        } else {
            btn1.setTextColor(getResources().getColor(R.color.text_black));
            btn2.setTextColor(getResources().getColor(R.color.text_black));
            btn3.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    /**
     * Rebuilds the age values from the chosen section and redraws them. The buttons exist only
     * after feedParsing, so liked_demographic is already set. productId holds the very String
     * object taken from productIdA or productIdB in aPostShow or bPostShow, which is what makes
     * the == tests here select the single or comparison style.
     */
    private void feedClicked(String type) {
        Log.d("key - ", type);
        try {
            JSONObject type1 = liked_demographic.getJSONObject(type);

            percentage = null;
            percentage = new
                    int[]{type1.getInt("range_13_17"), type1.getInt("range_18_24"),
                    type1.getInt("range_25_34"), type1.getInt("range_35_44"),
                    type1.getInt("range_45_54"), type1.getInt("range_55_plus")};
            genderPercentage = null;
            Log.d("postType -   ", postType + "");
            if (productId == productIdA) {
                inflateChildProgressPercentage();
            } else if (productId == productIdB) {
                comparisonAgePercentage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the single or comparison filter-button row, records the style in POST_TYPE, and
     * points the four button fields at the new row. Only "All" gets the selected state; text
     * colours come from the layout until a button is pressed. Both tabs become clickable again
     * because the breakdown has finished drawing.
     */
    private void inflateBtnLayout(int i) {
        POST_TYPE = i;
        View view;
        if (i == SINGLE_POST_TYPE) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.post_demographic_btn_layout, null);
        } else {
            view = activity.getLayoutInflater().inflate(
                    R.layout.post_demographic_comparision_btn_layout,
                    null);
        }

        allTxt = (TextView) view.findViewById(R.id.txtAll);
        menTxt = (TextView) view.findViewById(R.id.txtMen);
        womentxt = (TextView) view.findViewById(R.id.txtWomen);
        othersTxt = (TextView) view.findViewById(R.id.txtOthers);

        allTxt.setSelected(true);
        allTxt.setOnClickListener(this);
        menTxt.setOnClickListener(this);
        womentxt.setOnClickListener(this);
        othersTxt.setOnClickListener(this);
        menWomenWiseProgress.addView(view);
        comparisionPostLikeBtn.setClickable(true);
        singlePostLikeBtn.setClickable(true);
    }

    /**
     * Hidden underlines on both sides are what refreshDemographicRecord reads as the single-post
     * state.
     */
    private void invisibleUnderLineSelectedView() {
        lineSelectorLeft.setVisibility(View.INVISIBLE);
        lineSelectorRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks about an unsaved caption. Cancel drops the edit and leaves the screen. OK saves through
     * hitEditCaptionApi, and editCaptionByDialog makes its success handler leave afterwards.
     */
    private void alertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_sale_alert, null);
        final AlertDialog saleAlertDialog = new AlertDialog.Builder(getActivity(),
                R.style.CustomDialog).create();
        saleAlertDialog.setView(dialogView);
        TextView titleTextView = (TextView) dialogView
                .findViewById(R.id.textView1);
        TextView messageTextView = (TextView) dialogView
                .findViewById(R.id.txtDialogMessage);
        titleTextView.setVisibility(View.GONE);
        TextView btnOk = (TextView) dialogView.findViewById(R.id.txtOk);
        TextView btnCancel = (TextView) dialogView
                .findViewById(R.id.txtCancel);
        messageTextView
                .setText(getString(R.string.edit_caption_descard_or_save_msg));
        btnOk.setText(getString(R.string.ok));
        btnCancel.setText(getString(R.string.cancel));
        dialogView.findViewById(R.id.txtCancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        saleAlertDialog.dismiss();
                        activity.getSupportFragmentManager()
                                .popBackStackImmediate();
                    }
                });
        dialogView.findViewById(R.id.txtOk).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        saleAlertDialog.dismiss();
                        editCaptionByDialog = true;
                        hitEditCaptionApi();
                    }
                });
        saleAlertDialog.show();
    }

    /**
     * Only the post's owner gets the edit icon. Tapping it swaps the caption text for the editor,
     * shows the counter and keyboard, and puts the cursor at the end with the count set from the
     * current caption. For everyone the Done key saves and the header back button goes through the
     * unsaved-caption check.
     */
    private void handleCaptionEdit() {
        if (StylSharedPrefs.getUserProfileId() == (postBean
                .getUser().getId())) {
            imgEditCaption.setVisibility(View.VISIBLE);
            imgEditCaption.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    edtCaption.setVisibility(View.VISIBLE);
                    countTextView.setVisibility(View.VISIBLE);
                    edtCaption.requestFocus();
                    edtCaption.setFocusable(true);
                    txtCaption.setVisibility(View.GONE);
                    Utility.showSoftInputKeyboard(getActivity(), edtCaption);
                    edtCaption.addTextChangedListener(txwatcher);
                    // An empty caption skips placing the cursor and setting the counter.
                    if (!TextUtils.isEmpty(txtCaption.getText().toString())) {
                        try {
                            edtCaption.setSelection(txtCaption.getText().length());
                            countTextView.setText(String.valueOf(EDIT_TEXT_LENGTH - txtCaption.getText().length()));
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } else {
            edtCaption.setVisibility(View.GONE);
            txtCaption.setVisibility(View.VISIBLE);
            countTextView.setVisibility(View.GONE);
        }
        edtCaption.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hitEditCaptionApi();
                    return true;
                }
                return false;
            }
        });
        imgBttnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleBackPressInCaseOfEditCaption();
            }
        });
    }

    /**
     * Prompts only when the owner has the editor open and its text differs from the saved caption;
     * every other case leaves the screen at once.
     */
    private void handleBackPressInCaseOfEditCaption() {
        if (StylSharedPrefs.getUserProfileId() == (postBean
                .getUser().getId())) {
            if ((edtCaption.getVisibility() == View.VISIBLE)
                    && !postBean.getCaption().equals(
                    edtCaption.getText().toString()))
                alertDialog();
            else
                activity.getSupportFragmentManager().popBackStackImmediate();
        } else
            activity.getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Public entry to the same unsaved-caption check the header back button uses.
     */
    public void performBackAction() {
        handleBackPressInCaseOfEditCaption();
    }

    /**
     * Saves the caption with a PUT to the post, with the body {"post":{"caption":"..."}} built
     * from the trimmed text. It stops first when offline or when the text is blank after trimming,
     * for example "   ". On success it shows any "message" from the server, switches back to the
     * plain caption and, when started from the discard prompt, leaves the screen. On error it
     * shows a network toast for connection failures and the general error handling otherwise.
     */
    private void hitEditCaptionApi() {
        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            return;
        }
        if (TextUtils.isEmpty(edtCaption.getText().toString().trim())) {
            Utility.showToast(getActivity(),
                    getString(R.string.caption_cant_blank));
            return;
        }
        Utility.hideSoftInputKeyboard(getActivity(), edtCaption);
        Utility.showProgressDialog(getActivity());
        String apiToBeHit = "https://api.fashionapp.example/api/v2/posts/" + postBean.getId();
        JSONObject requestObject = null;
        try {
            requestObject = new JSONObject();
            JSONObject innerJsonObject = new JSONObject();
            innerJsonObject.put("caption", edtCaption.getText().toString()
                    .trim());
            requestObject.put("post", innerJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT, apiToBeHit, requestObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "createUser() : response = "
                                + response.toString());
                        Utility.hideProgressDialog();
                        if (response.has("message"))
                            try {
                                Utility.showToast(getActivity(),
                                        response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        performSaveCaption();
                        if (editCaptionByDialog)
                            activity.getSupportFragmentManager().popBackStackImmediate();
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.hideProgressDialog();
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    Utility.showNetworkErrorToast(getActivity());
                } else {
                    Utility.checkErrorResponse(error, getActivity());
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(ServiceLocator.getRetryPolicy());
        Log.i(TAG, "CAPTION REQ  " + jsonObjectRequest.getUrl());
        jsonObjectRequest.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Stores the trimmed text in postBean, so later back-press comparisons and onResume resets use
     * the new caption.
     */
    private void performSaveCaption() {
        edtCaption.setVisibility(View.GONE);
        txtCaption.setVisibility(View.VISIBLE);
        postBean.setCaption(edtCaption.getText().toString().trim());
        txtCaption.setText(postBean.getCaption());
        countTextView.setVisibility(View.GONE);
        Utility.hideSoftInputKeyboard(getActivity(), edtCaption);
    }

    /**
     * Values of 10 or more are drawn as they are, 1 to 9 are raised to 7 so a small share stays
     * visible, and 0 or less draws empty. For example 42 stays 42, 5 becomes 7 and 0 stays 0.
     */
    private void setPercentageProgress(int percentage, ProgressBar percentageProgress) {
        if (percentage >= 10) {
            percentageProgress.setProgress(percentage);
        } else if (percentage > 0) {
            percentageProgress.setProgress(7);
        } else {
            percentageProgress.setProgress(0);
        }
    }

    /**
     * At 10 or more, the label spans the same share of the bar's width, e.g. a 600-pixel bar at
     * 25% gives a 150-pixel label. Smaller values get the fixed margin_35 width.
     */
    private void setTheProgressTextWidth(int position, TextView txtProgressBar,
                                         int[] percentage) {
        if (percentage[position] >= 10) {
            int textViewwidth = (naraterPercentageProgress.getWidth() * percentage[position]) / 100;
            txtProgressBar.setWidth(textViewwidth);
        } else {
            txtProgressBar.setWidth((int) getResources().getDimension(R.dimen.margin_35));

        }
    }

    /**
     * The label starts at the display width divided by 3.75, e.g. 1080 / 3.75 = 288 pixels.
     * Exactly 10 adds margin_2 to that and values below 10 subtract margin_7.
     */
    private void setPercentageTextMarginLeft(TextView percentageTextView, int percentage) {
        if (percentage >= 10) {
            if (percentage == 10) {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) percentageTextView.getLayoutParams();
                layoutParams.setMargins((int) (activity.getWindowManager().getDefaultDisplay().getWidth() / 3.75f) + (int) getResources().getDimension(R.dimen.margin_2), 0, 0, 0);
            } else {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) percentageTextView.getLayoutParams();
                layoutParams.setMargins((int) (activity.getWindowManager().getDefaultDisplay().getWidth() / 3.75f), 0, 0, 0);
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) percentageTextView.getLayoutParams();
            layoutParams.setMargins((int) (activity.getWindowManager().getDefaultDisplay().getWidth() / 3.75f) - ((int) getResources().getDimension(R.dimen.margin_7)), 0, 0, 0);
        }
    }

    /**
     * Handles "Like" and "FashionAdvice" broadcasts while the fragment is resumed. If post_id
     * matches this post, it reloads the current tab's breakdown and aborts the ordered broadcast
     * so lower-priority receivers do not get it. Any other post raises a notification of the same
     * type; a missing post_id is treated as -1.
     */
    private BroadcastReceiver demograhicReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type") && (intent.getExtras().get("type").equals("FashionAdvice") || intent.getExtras().get("type").equals("Like"))) {
                int postIdFromNotification = -1;
                if (intent.getExtras().containsKey("post_id")) {
                    postIdFromNotification = Integer.valueOf(intent.getExtras().get("post_id").toString());
                }
                if (postIdFromNotification == postId) {
                    refreshDemographicRecord();
                    abortBroadcast();
                } else {
                    if (intent.getExtras().get("type").equals("Like")) {
                        Utility.sendNotification(getContext(), intent.getExtras(), "Like");
                    } else
                        Utility.sendNotification(getContext(), intent.getExtras(), "FashionAdvice");
                }
            }
        }
    };

}
