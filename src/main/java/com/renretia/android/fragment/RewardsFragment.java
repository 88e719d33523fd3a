/*
 * Loads the user's reward totals, draws them as a three-slice donut chart in a list header, and
 * pages redeemable gift cards into a load-more list below that header. Control starts in
 * onActivityCreated: adding the header fires the rewards request, and parsing that response fires
 * the first gift card page. Later pages come from the load-more callback, and tapping a card opens
 * a dialog that can POST a redemption and then refresh the totals. The gift card list is shared in
 * place with the adapter, and the page counter, loading flag and rewards object are shared across
 * the network callbacks. When either GET fails, it falls back to the cached body for the same URL.
 */
package com.renretia.android.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.costum.android.widget.LoadMoreListView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.RedeemActivity;
import com.renretia.android.adapter.RedeemGiftCardAdapter;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.pojo.GiftCardBean;
import com.renretia.android.pojo.rewards.RewardsPojo;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.GA_EventPoster;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's reward points chart and the list of gift cards that can be redeemed.
 */
public class RewardsFragment extends BaseFragment {
    public static final String TAG = "RewardsFragment";


    /**
     * Compared case-insensitively with each card's giftcard_type to switch the dialog, button
     * text, prompts and post-redeem action between contest entries and ordinary redemptions.
     */
    public static final String ENTRY_INTO_CONTEST = "Entry into a Contest";
    public static final String EXTERNAL_URL = "External URL";

    private TextView rateTxt, commentsTxt, uploadsTxt, participationTxt;
    private PieChart mChart;
    private Typeface tf;
    /**
     * Stays null until a rewards response or cached body is parsed; item clicks are ignored until
     * then, because the dialog compares card costs with its total points.
     */
    private RewardsPojo rewardsPojo;
    /**
     * Next gift card page to request, starting at 1. It only advances after a live response that
     * returns at least one card, so an empty page is requested again on the next load-more.
     */
    private int page;
    /**
     * The same list instance is handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<GiftCardBean> giftCardList;
    private LoadMoreListView rewardListView;
    private RedeemGiftCardAdapter redeemGiftCardAdapter;
    private TextView txtNoRecordFound;
    private LinearLayout rewadTxtLayout;
    /**
     * Loads the gift card logos shown in the dialog
     */
    private ImageLoader imageLoader;
    private ProgressBar progressBar;
    /**
     * Non-null only when the fragment was opened with a "home_activity_intent" argument; while
     * null, the header title is set to the reward points string and the back icon is shown.
     */
    private String bundleIntent = null;
    /**
     * Set while a gift card request is in flight so load-more and the reward parse cannot queue a
     * second request for the same page.
     */
    private boolean isGiftCardLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onActivityCreated so the list and page counter survive when
        // the view is rebuilt for the same fragment instance.
        giftCardList = new ArrayList<>();
        page = 1;
        Bundle mBundle = getArguments();
        if (mBundle != null)
            bundleIntent = mBundle.getString("home_activity_intent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hideSearchButtonFromHeader();
        ImageLoaderUtil.initImageLoader(activity, R.drawable.default_avtar_img_2);
        imageLoader = ImageLoader.getInstance();
        rewardListView = (LoadMoreListView) getView().findViewById(R.id.listView);

        rateTxt = (TextView) getView().findViewById(R.id.rating_text);
        commentsTxt = (TextView) getView().findViewById(R.id.comments_text);
        uploadsTxt = (TextView) getView().findViewById(R.id.uploads_text);
        participationTxt = (TextView) getView().findViewById(R.id.participationTxt);
        rewadTxtLayout = (LinearLayout) getView().findViewById(R.id.percent_ll);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

        // The adapter must exist before addHeader, because the header starts a request whose parse
        // notifies it.
        redeemGiftCardAdapter = new RedeemGiftCardAdapter(activity, giftCardList);
        /**
         * Add head for reward
         */
        addHeader();
        txtNoRecordFound.setText(getString(R.string.reward_no_gift_card_message));

        rewardListView.setAdapter(redeemGiftCardAdapter);
        // Covers a rebuilt view whose fragment already holds rewards but no cards. On a first
        // creation rewardsPojo is still null and the rewards parse triggers the first page
        // instead.
        if (giftCardList.size() == 0 && rewardsPojo != null) {
            getGiftCardsList();
        }

        /**
         * Call for load more with api
         */
        rewardListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isNetworkAvailable()) {
                    getGiftCardsList();
                } else {
                    // Without a network no request is made, but the list is still told loading
                    // finished so its footer does not stay in the loading state.
                    rewardListView.onLoadMoreComplete();
                }
            }
        });

        /*
         * For open card dialog for redeem
         */
        rewardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                if (rewardsPojo == null)
                    return;

                // Position 0 is the chart header
                if (position > 0) {
                    showGiftCardDialog(redeemGiftCardAdapter.getItem(position -= 1),
                            position);

                }
            }
        });

        if (bundleIntent == null) {
            txtHeader.setText(getResources().getString(R.string.reward_points));
            changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        }
    }

    /**
     * Restores the shared header bar for this screen: overlay theme off, title visible in black,
     * navigation icon on the left, and stack, profile, comparison and right-button views hidden.
     * Each null check skips a view the hosting layout does not provide.
     */
    @Override
    public void onRefresh() {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
        }
        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_black, null));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        if (stack_icon != null)
            stack_icon.setVisibility(View.GONE);
        if (profile_image != null)
            profile_image.setVisibility(View.GONE);
        if (stack_icon_parent_layout != null)
            stack_icon_parent_layout.setVisibility(View.GONE);
        if (activity.findViewById(R.id.comaprisonlayout) != null)
            activity.findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);
        if (imgBttnRight != null) {
            imgBttnRight.setVisibility(View.GONE);
        }
        if (bundleIntent == null) {
            txtHeader.setText(getResources().getString(R.string.reward_points));
            changeVisibiltyActionBarItem(R.drawable.ic_back, true);
        }
    }


    /**
     * Get all Associated GiftCard.
     */
    private void getGiftCardsList() {
        // Returns early while a request is pending, so overlapping triggers from load-more and the
        // rewards parse yield one request per page.
        if (isGiftCardLoading)
            return;
        isGiftCardLoading = true;
        // The full-screen progress bar is shown only for the first page; later pages rely on the
        // list's own load-more footer.
        if (page == 1)
            progressBar.setVisibility(View.VISIBLE);

        // The page number is part of the URL, and the error path later uses this same string as
        // its cache key.
        final String urlGiftCards = Utility.encodeUrl("https://www.rewardsapi.example/api/v2/rewards/giftcards"
                + "?page=" + page);

        /**
         * Request for the current gift card page.
         */
        StringRequest postReq = new StringRequest(Request.Method.GET,
                urlGiftCards, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading flag is cleared before parsing, so a load-more fired during the
                // parse can already start the next page.
                isGiftCardLoading = false;
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
                Log.d(TAG, response);
                // True means this live response may advance the page counter.
                giftCardParsing(response, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse()");
                isGiftCardLoading = false;
                progressBar.setVisibility(View.GONE);
                // The cache fallback is used only for the first page. Cached bodies for later
                // pages are never read, so offline scrolling ends at whatever is already listed.
                if (page == 1) {
                    Cache cache = ServiceLocator.VolleyRequestQueue.getCache();
                    Cache.Entry entry = cache.get(urlGiftCards);
                    if (entry != null) {
                        String response = null;
                        try {
                            response = new String(entry.data, "UTF-8");
                            // False keeps page at 1, so the next load-more asks the server for
                            // page 1 again instead of skipping it.
                            giftCardParsing(response, false);
                            // Returning here skips the empty-state message and the error report,
                            // and giftCardParsing already completes the load-more state.
                            return;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // The no-record message shows only when nothing has ever been listed; a failed
                // later page leaves the existing cards on screen.
                if (giftCardList.size() == 0)
                    txtNoRecordFound.setVisibility(View.VISIBLE);
                rewardListView.onLoadMoreComplete();
                Utility.checkErrorResponse(error, activity);
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.i(TAG, postReq.getUrl());
        ServiceLocator.VolleyRequestQueue.add(postReq);
    }

    /**
     * Reads the "giftcards" array into GiftCardBean objects with Gson and appends them to the
     * shared list, clearing it first when page is 1 so a reload of the first page replaces instead
     * of duplicating. A JSONException is only logged, and load-more completion still runs
     * afterwards on every path.
     */
    private void giftCardParsing(String response, boolean isPageIncrement) {
        try {
            Log.i(TAG, response);
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray giftCardJArr = jsonResponse.getJSONArray("giftcards");
            //Convert json object in arraylist
            Gson gson = new Gson();
            List<GiftCardBean> giftCards = Arrays.asList(gson.fromJson(giftCardJArr.toString(), GiftCardBean[].class));

            // The counter is checked before it is incremented below, so a live page 1 response
            // clears the list and then moves page to 2.
            if (page == 1) {
                giftCardList.clear();
            }

            if (giftCards.size() > 0) {
                participationTxt.setVisibility(View.VISIBLE);
                if (isPageIncrement)
                    page = page + 1;
                giftCardList.addAll(giftCards);
                redeemGiftCardAdapter.notifyDataSetChanged();
                txtNoRecordFound.setVisibility(View.GONE);
            } else {
                // An empty page after earlier cards leaves them visible and shows no message.
                if (giftCardList.size() == 0) {
                    txtNoRecordFound.setVisibility(View.VISIBLE);
                }
            }

            Log.d(TAG, "Messages size = " + giftCardList.size());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        rewardListView.onLoadMoreComplete();
    }

    /**
     * @Desc: this method is use for add header to reward point listing
     */
    private void addHeader() {
        // The chart header is inflated once and added as list header view, which is why list
        // positions start at 1 for the first card.
        View header = activity.getLayoutInflater().inflate(R.layout.header_reward_chart, null, false);
        mChart = (PieChart) header.findViewById(R.id.reward_chart);
        txtNoRecordFound = (TextView) header.findViewById(R.id.txtNoRecordFound);
        txtNoRecordFound.setVisibility(View.GONE);
        rewardListView.addHeaderView(header);
        /**
         * Get data api for the user reward points
         */
        getRewardDataFromApi();
    }


    /**
     * Fetches the user's reward totals. On success and on a cached fallback alike, parseRewardData
     * both stores the totals and starts the gift card list. Without a response or a cache entry
     * neither happens, so the card list stays empty.
     */
    private void getRewardDataFromApi() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest myReq = new StringRequest(Request.Method.GET,
                "https://www.rewardsapi.example/api/v2/rewards", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                parseRewardData(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The error is reported before the cache is tried, so a stale cached chart can
                // appear alongside the error message.
                Utility.checkErrorResponse(error, activity);
            /*
             * Fall back to the cached response if there is one
			 */

                Cache cache = ServiceLocator.VolleyRequestQueue.getCache();
                Cache.Entry entry = cache.get("https://www.rewardsapi.example/api/v2/rewards");
                String data = null;
                if (entry != null) {
                    try {
                        data = new String(entry.data, "UTF-8");
                        parseRewardData(data);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

        };
        Log.e(TAG, "URL =  " + myReq.getUrl());
        ServiceLocator.VolleyRequestQueue.add(myReq);
    }

    //Parse the reward data according to response.
    private void parseRewardData(String response) {
        try {
            Log.d("reward response ", response);
            JSONObject jsonResponse = new JSONObject(response);
            //Gift card api call
            getGiftCardsList();

            if (jsonResponse.has("rewards")) {
                JSONObject jsonRewards = jsonResponse.getJSONObject("rewards");
                Gson gson = new Gson();
                rewardsPojo = gson.fromJson(jsonRewards.toString(), RewardsPojo.class);
                setRewardData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the donut from the totals and three shares. The typeface field tf must be assigned
     * before setData runs, because the coloured path reads it for slice value text. Returns early
     * when the fragment has no activity, since resources and assets come from it.
     */
    private void setRewardChart(double totalPoints, double per1, double per2,
                                double per3) {

        if (activity == null) {
            return;
        }
        tf = Typeface.createFromAsset(getResources().getAssets(),
                "font/ProximaNova-Regular.ttf");
        mChart.clear();
        mChart.setDescription("");

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(30f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        // The view itself is rotated a quarter turn back while chart rotation by touch is
        // disabled, fixing where the first slice starts.
        mChart.setRotation(-90);
        mChart.setRotationEnabled(false);

        // Points are cast to int before formatting, so 1234.9 shows as "1,234" under a locale with
        // comma grouping.
        mChart.setCenterPointsText(getFormattedNumber((int) totalPoints));
        mChart.setCenterTextPointsTypeface(Typeface.createFromAsset(activity
                .getAssets(), "font/ProximaNova-Bold.ttf"));
        mChart.setCenterPointsTextSize(24f);
        mChart.setCenterEarnedText(getResources().getString(
                R.string.points_earned));
        mChart.setCenterTextEarnedTypeface(Typeface.createFromAsset(activity
                .getAssets(), "font/ProximaNova-Regular.ttf"));
        mChart.setCenterTextEarnedColor(getResources().getColor(R.color.white));
        mChart.setCenterEarnedTextSize(10f);
        // Totals below one point count as zero here, since the cast truncates 0.7 to 0, and get
        // the neutral text colour.
        if (((int) totalPoints) == 0) {
            mChart.setCenterPointsTextColor(getResources().getColor(
                    R.color.circle_text_color_0));

        } else {
            mChart.setCenterPointsTextColor(getResources().getColor(
                    R.color.reward_inner_circle_txt_color));

        }

        // With all shares at zero, draw one full neutral slice
        if (((int) per1) == 0 && ((int) per2) == 0 && ((int) per3) == 0) {
            setData(1, per2, per3, true);
        } else {
            setData(per1, per2, per3, false);
        }

        // Animation starts before slice text is hidden and the legend is disabled; both settings
        // are read when the chart draws frames.
        mChart.animateXY(1000, 1000);

        // Slice labels are hidden on every draw.
        mChart.setDrawSliceText(false);

        mChart.invalidate();
        mChart.getLegend().setEnabled(false);

    }

    /**
     * Builds three entries at x-indices 1, 2 and 3 from the truncated shares, with labels taken
     * from the untruncated doubles. For example 45.6 gives an entry value of 45 and a label of
     * "45.6". The flag picks the neutral grey styling or the three category colours.
     */
    private void setData(double percent1, double percent2, double percent3,
                         boolean isAllClear) {

        ArrayList<Entry> yValues = new ArrayList<Entry>();
        ArrayList<String> rewardValues = new ArrayList<String>();

        yValues.add(new Entry((int) percent1, 1));
        yValues.add(new Entry((int) percent2, 2));
        yValues.add(new Entry((int) percent3, 3));

        rewardValues.add("" + percent1);
        rewardValues.add("" + percent2);
        rewardValues.add("" + percent3);


        PieDataSet pieDataSet = new PieDataSet(yValues, "");

        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(0f);

        if (!isAllClear) {
            setRewardCircleColorAndFont(rewardValues, pieDataSet);
        } else {
            setRewardCircleForAllPercentageZeroColorAndFont(rewardValues,
                    pieDataSet);
        }

    }

    /**
     * Colours follow entry order: rating, comment, upload. This matches the order vote_pct,
     * comment_pct, post_pct is passed from setRewardData. Slice values use the chart library's
     * PercentFormatter in white text with the regular typeface.
     */
    private void setRewardCircleColorAndFont(ArrayList<String> rewardValues,
                                             PieDataSet pieDataSet) {


        ArrayList<Integer> colors = new ArrayList<Integer>();
        PieData data = new PieData(rewardValues, pieDataSet);

        colors.add(getResources().getColor(R.color.reward_rating_color));
        colors.add(getResources().getColor(R.color.reward_comment_color));
        colors.add(getResources().getColor(R.color.reward_upload_color));
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(13f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);

        pieDataSet.setColors(colors);
        mChart.setData(data);

    }

    /**
     * All three slices share one neutral colour and value text is turned off, so the ring shows no
     * numbers when every share is zero.
     */
    private void setRewardCircleForAllPercentageZeroColorAndFont(
            ArrayList<String> rewardValues, PieDataSet pieDataSet) {

        ArrayList<Integer> colors = new ArrayList<Integer>();
        PieData data = new PieData(rewardValues, pieDataSet);
        colors.add(getResources().getColor(R.color.circle_color_0));
        colors.add(getResources().getColor(R.color.circle_color_0));
        colors.add(getResources().getColor(R.color.circle_color_0));
        pieDataSet.setColors(colors);

        data.setDrawValues(false);
        pieDataSet.setColors(colors);
        mChart.setData(data);

    }

    /**
     * This alert dialog is use for gift card bean.
     *
     * @param bean
     * @param position
     */
    private void showGiftCardDialog(final GiftCardBean bean, final int position) {

        // The dialog has no title, is full-screen and can't be dismissed by back or outside
        // touches; it closes only through Cancel or a successful redeem tap.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomDialog)
                .create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();
        View alertView = inflater.inflate(R.layout.dialog_giftcard, null);
        alertDialog.setView(alertView);

        TextView txt_remaining_points = (TextView) alertView.findViewById(R.id.txt_remaining_points);
        TextView txt_redeem_txt_redeem = (TextView) alertView.findViewById(R.id.txt_redeem);
        TextView txtCancel = (TextView) alertView.findViewById(R.id.txtCancel);

        TextView txt_giftcard_type = (TextView) alertView.findViewById(R.id.txt_giftcard_type);
        TextView txt_points = (TextView) alertView.findViewById(R.id.txt_points);
        TextView txt_description = (TextView) alertView.findViewById(R.id.txt_description);
        TextView txt_giftcard_name = (TextView) alertView.findViewById(R.id.txt_giftcard_name);
        ImageView img_logo = (ImageView) alertView.findViewById(R.id.img_logo);
        /*
         * set the typeface to the item on dialog layout
		 */
        txt_giftcard_name.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/OPENSANS-BOLD_0.TTF"));

        /*
        Hide the gift card type
		 */
        txt_giftcard_type.setVisibility(View.GONE);

        txt_description.setMovementMethod(new ScrollingMovementMethod());

        /*
        set image at the click item
         */

        if (!TextUtils.isEmpty(bean.getIcon_url())) {
            // The logo is loaded only when an icon URL exists; otherwise the layout's own image
            // stays in place.
            imageLoader.displayImage(bean.getIcon_url(), img_logo,
                    ImageLoaderUtil.getDefaultDisplayOption(activity,
                            R.drawable.ic_default_gift_squre));
        }

        /*
        set description
         */
        if (!TextUtils.isEmpty(bean.getDescription()))
            txt_description.setText(bean.getDescription());
        else
            txt_description.setVisibility(View.GONE);

        /*
        set the gift card name
         */
        if (!TextUtils.isEmpty(bean.getName()))
            txt_giftcard_name.setText(bean.getName().toUpperCase());
        else
            txt_giftcard_name.setVisibility(View.INVISIBLE);

        /*
        set the points needed
         */
        txt_points.setText(getFormattedNumber((int) bean.getPoints_need()));


        txt_remaining_points.setVisibility(View.VISIBLE);
        // getGiftcard_type must be non-null here and in the branches below, since equalsIgnoreCase
        // is called on it. Contest entries show the remaining count as available entries, other
        // cards as available offers.
        if (!bean.getGiftcard_type().equalsIgnoreCase(ENTRY_INTO_CONTEST))
            txt_remaining_points.setText(String.format(activity.getString(R.string.available_offers), bean.getTotal_remaining()));
        else
            txt_remaining_points.setText(String.format(activity.getString(R.string.available_enteries), bean.getTotal_remaining()));

        if (bean.getGiftcard_type().equalsIgnoreCase(ENTRY_INTO_CONTEST)) {
            // Contest buttons are dimmed when the card costs more than the total points, but they
            // stay clickable so a tap can show the not-enough-points toast.
            if (bean.getPoints_need() > rewardsPojo.getTotal_points()) {
                txt_redeem_txt_redeem.setAlpha(0.40f);
            }

            // isJoined is an int flag where 1 means this user already entered; it is set locally
            // to 1 after a successful redemption.
            if (bean.isJoined() == 1) {
                txt_redeem_txt_redeem.setText(getString(R.string.reward_joined));
            } else txt_redeem_txt_redeem.setText("ENTER TO WIN");
        } else {
            txt_redeem_txt_redeem.setText("REDEEM");
        }

        txt_redeem_txt_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prompt = "";
                if (bean.getGiftcard_type().equalsIgnoreCase(ENTRY_INTO_CONTEST)) {
                    // A second tap on a joined contest does nothing: no toast and no request.
                    if (bean.isJoined() == 1)
                        return;

                    prompt = getString(R.string.reward_joining_message);
                    prompt = getString(R.string.reward_not_enoungh_points_contest_prompt);
                } else {
                    // The network check applies only to ordinary redemptions; contest entries go
                    // straight to the points comparison.
                    if (!isNetworkAvailable()) {
                        showNetworkErrorToast();
                        return;
                    }
                    prompt = getString(R.string.reward_redeem_prompt);
                    prompt = getString(R.string.reward_not_enoungh_points__redeem_prompt);
                }

                // Only the second assignment of prompt reaches this toast. The dialog stays open
                // when points fall short, and it is dismissed right after the redeem request is
                // queued.
                if (bean.getPoints_need() > rewardsPojo.getTotal_points()) {
                    Utility.showToast(activity, prompt);
                } else {
                    reedemCard(bean.getId(), position, bean.getGiftcard_type());
                    alertDialog.dismiss();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();


    }

    /**
     * This method is use for set reward data.
     */
    private void setRewardData() {
        // Skips all updates when the fragment has no activity, since both the chart and text
        // colours need its resources.
        if (activity == null) {
            return;
        }

        setRewardChart(rewardsPojo.getTotal_points(),
                rewardsPojo.getVote_pct(), rewardsPojo.getComment_pct(),
                rewardsPojo.getPost_pct());
        // The totals row and the list are made visible only once totals arrive.
        rewadTxtLayout.setVisibility(View.VISIBLE);
        rewardListView.setVisibility(View.VISIBLE);

        rateTxt.setText(getFormattedNumber((int) (rewardsPojo.getVote_points())));
        commentsTxt.setText(getFormattedNumber((int) (rewardsPojo.getComment_points())));
        uploadsTxt.setText(getFormattedNumber((int) (rewardsPojo.getPost_points())));

        // Each category counter turns the neutral colour when its truncated value is 0.
        if (((int) (rewardsPojo.getVote_points())) == 0) {
            rateTxt.setTextColor(getResources().getColor(
                    R.color.circle_text_color_0));

        }
        if ((int) (rewardsPojo.getComment_points()) == 0) {
            commentsTxt.setTextColor(getResources().getColor(
                    R.color.circle_text_color_0));
        }
        if ((int) (rewardsPojo.getPost_points()) == 0) {
            uploadsTxt.setTextColor(getResources().getColor(
                    R.color.circle_text_color_0));

        }
    }

    /**
     * POSTs the card id as form parameter "giftcard_id" with the shared headers. position must
     * still index the same card in giftCardList when the response arrives, because the success
     * path reads and updates that entry.
     */
    private void reedemCard(final int giftcardId, final int position,
                            final String giftCardType) {
        progressBar.setVisibility(View.VISIBLE);

        /**
         * Request to redeem the selected gift card.
         */
        StringRequest postReq = new StringRequest(Request.Method.POST,
                "https://www.rewardsapi.example/api/v2/rewards/redeem_giftcard", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
                Log.d(TAG, response);
                try {
                    // Analytics events are sent before any parsing, so they fire even if the
                    // response body turns out to be malformed.
                    GA_EventPoster.sendGiftCardEvent(giftCardList.get(position).getGiftcard_type(),
                            giftCardList.get(position).getGiftcard_type_val());

                    //CleverTap integration for giftCardRedemption
                    CleverTapEventHandler.giftCardRedemption(giftCardList.get(position).getGiftcard_type(),
                            giftCardList.get(position).getGiftcard_type_val());

                    JSONObject jsonResponse = new JSONObject(response);
                    // getJSONObject throws when "rewards_points" is absent. The catch below then
                    // skips the joined flag, the remaining count update and the success dialog,
                    // although the server may already have redeemed the card.
                    if (jsonResponse.getJSONObject("rewards_points").has("rewards")) {
                        JSONObject jsonRewards = new JSONObject(response).getJSONObject("rewards_points").getJSONObject("rewards");
                        Gson gson = new Gson();
                        rewardsPojo = gson.fromJson(jsonRewards.toString(), RewardsPojo.class);

                        setRewardData();
                    }

                    // Every successful card is marked joined, not only contests, and its remaining
                    // count drops by one; for example 10 left becomes 9 in the list.
                    giftCardList.get(position).setJoined(1);
                    giftCardList.get(position).setTotal_remaining(giftCardList.get(position).getTotal_remaining() - 1);
                    redeemGiftCardAdapter.notifyDataSetChanged();
                    String prompt = "";

                    // Ordinary redemptions get the reward success text, contest entries the
                    // contest text.
                    if (!giftCardType.equalsIgnoreCase(ENTRY_INTO_CONTEST)) {
                        prompt = getString(R.string.reward_enter_success_message);
                    } else {
                        prompt = getString(R.string.contest_enter_success_message);
                    }

                    DialogPrompt dialogPrompt = new DialogPrompt(null,
                            prompt, activity, false, "Ok");
                    dialogPrompt
                            .setOnDialogClickListenrer(new DialogEventListener() {

                                @Override
                                public void onOkButtonClick() {
                                    // Only non-contest cards open RedeemActivity, passing the
                                    // card's giftcard_type_val as "key_gift_card_url"; contest
                                    // entries close the prompt without navigation.
                                    if (!giftCardType.equalsIgnoreCase(ENTRY_INTO_CONTEST)) {
                                        Intent intent = new Intent(activity, RedeemActivity.class);
                                        intent.putExtra("key_gift_card_url", giftCardList.get(position).getGiftcard_type_val());
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(
                                                R.anim.slide_in_up,
                                                R.anim.slide_nrml_up);
                                    }

                                }

                                @Override
                                public void onCancelButtonClick() {
                                }
                            });
                    dialogPrompt.showDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the card state is left unchanged and the dialog is already closed.
                progressBar.setVisibility(View.GONE);
                Utility.checkErrorResponse(error, activity);
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("giftcard_id",
                        String.valueOf(giftcardId));

                return params;
            }

        };



        Log.i(TAG, postReq.getUrl());
        ServiceLocator.VolleyRequestQueue.add(postReq);
    }

    /**
     * Groups digits with the default locale's separator, so 1234567 becomes "1,234,567" under an
     * English locale. Negative values keep their sign.
     */
    private String getFormattedNumber(int number) {
        return String.format("%,d", number);
    }
}
