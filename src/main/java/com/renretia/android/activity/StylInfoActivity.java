/*
 * Shows one product's details and its price-history graph, and lets the user buy it or turn a sale
 * alert on or off. When the launching intent carries a catalog id, the product is loaded from
 * cache and then from the network, and parseResponseData fills the header, price button and buy
 * button. Tapping the price button fetches the pricing history once, keeps it in priceHistoryList
 * and lineList, draws it with GraphView and slides the history panel up. The sale-alert button
 * posts a register or unregister request whose reply flips the product's subscription flag and
 * relabels the button. The type passed along with each response picks both the parsing path and
 * which spinner is hidden.
 */
package com.renretia.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.renretia.android.R;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.customview.CustumTypefaceSpan;
import com.renretia.android.pojo.pricehistory.HistoryAttribute;
import com.renretia.android.pojo.product.Product;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and animation listener, so onClick tells buttons apart by view identity
 * and the animation callbacks compare against the two loaded animations.
 */
public class StylInfoActivity extends BaseActivity implements View.OnClickListener,
		Animation.AnimationListener {

	public static final String TAG = StylInfoActivity.class.getName();

	/**
	 * Null until the first product response, cached or network, has been parsed; handleBuyNow and
	 * requestForSaleAlert check for null before using it.
	 */
	private  Product product;
	private int type;
	/**
	 * Request codes that registerUnRegisterForSaleAlert and alertDialog use to choose the
	 * endpoint, the POST params and which dialog buttons appear.
	 */
	private static final int REQUEST_REGISTER_FOR_SALE_ALERT = 102;
	private static final int REQUEST_UNREGISTER_FOR_SALE_ALERT = 103;

	private GraphView graph;
	/**
	 * Passed to getServerData and parseResponseData to choose between the price-history path and
	 * the product path.
	 */
	private final int TAG_TYPE_GRAPH = 0;
	private final int TAG_TYPE_PRODUCT = 1;
	/**
	 * Holds every history entry in server order; a non-empty list tells requestForPriceHistory
	 * that history is already loaded, so it skips the network.
	 */
	private ArrayList<HistoryAttribute> priceHistoryList = new ArrayList<>();
	/**
	 * One entry per history entry whose price or sale price is non-zero; its size sets the length
	 * of the line-series array in setPriceHistoryGraph.
	 */
	private ArrayList<HistoryAttribute> lineList = new ArrayList<HistoryAttribute>();

	private TextView historyBtn, historyBtnWithGraph, buyNowBtn,
			getSaleAlertBtn, productText, productDescription, txtMerchantName, noHistoryTxt;
	private ImageView productImage,  brandImage, crossBtn, imgOutOfStock;

	private ProgressBar progressBar, headerProgressBar;
	private Animation animPriceHistoryUp, animPriceHistoryDown;
	private RelativeLayout historyLayout;

	private String url = null;
	/**
	 * Comes from the launching intent and is used both for the out-of-stock redirect and as an
	 * extra sale-alert parameter.
	 */
	private String searchKeyword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_styl_info);
		// The queue must be set up before getServerData adds requests to
		// ServiceLocator.VolleyRequestQueue.
		ServiceLocator.ensureInitialized(this);

		graph = (GraphView) findViewById(R.id.graph);

		historyLayout = (RelativeLayout) findViewById(R.id.price_history_layout);

		historyBtn = (TextView) findViewById(R.id.histryTxt);

		historyBtnWithGraph = (TextView) findViewById(R.id.histryTxt1);
		buyNowBtn = (TextView) findViewById(R.id.bttnBuyNow);
		getSaleAlertBtn = (TextView) findViewById(R.id.bttnSaleAlert);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		headerProgressBar = (ProgressBar) findViewById(R.id.header_progress_bar);
		productImage = (ImageView) findViewById(R.id.imgStyl);
		imgOutOfStock = (ImageView) findViewById(R.id.img_out_of_stock);
		brandImage = (ImageView) findViewById(R.id.img_brand);
		productText = (TextView) findViewById(R.id.product_txt);
		txtMerchantName = (TextView) findViewById(R.id.product_merchant);
		productDescription = (TextView) findViewById(R.id.product_description);
		crossBtn = (ImageView) findViewById(R.id.btn_cross);
		noHistoryTxt = (TextView)findViewById(R.id.noHistory);

		animPriceHistoryUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_price_history_move_up);
		animPriceHistoryDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_price_history_move);

		// Both animations report back to this activity, which toggles the history button and panel
		// in onAnimationStart and onAnimationEnd.
		animPriceHistoryUp.setAnimationListener(this);
		animPriceHistoryDown.setAnimationListener(this);

		graph.getGridLabelRenderer().setPadding(30);

		// historyBtnWithGraph only toggles the panel, while historyBtn first loads the history if
		// it has not been loaded yet.
		historyBtnWithGraph.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		buyNowBtn.setOnClickListener(this);
		getSaleAlertBtn.setOnClickListener(this);
		crossBtn.setOnClickListener(this);


		// The product fetch starts only here, so a screen opened without a catalog id shows no
		// product and most actions do nothing.
		if (getIntent().getExtras().getString("intent_key_catalog_id") != null) {
			getServerData(null, getIntent().getExtras().getString(
					"intent_key_catalog_id"), TAG_TYPE_PRODUCT);
		}
		
		if (getIntent().getExtras() != null) {
			
			// The keyword is optional; without it, an out-of-stock buy tap does nothing and the
			// sale-alert request leaves out search_keyword.
			if (getIntent().getExtras().containsKey("intent_key_search_keyword")) {
				searchKeyword = getIntent().getExtras().getString("intent_key_search_keyword");
				Log.d("SEARCHKEY", searchKeyword);
			} else {
				Log.d("SEARCHKEY", "null");
			}

		}
	}

	/**
	 * Set by parseResponseData once any history entry has a positive price or sale price, and it
	 * stays set afterwards; it decides whether the graph is shown or a "not found" toast appears.
	 */
	private boolean nonNullElemExist = false;

	/**
	 * set price with date in graph which is received from server
	 */
	private void setPriceHistoryGraph() {
		// Relies on priceHistoryList being non-empty, since it reads index 0 of the sorted points;
		// parseResponseData calls it only after finding a positive price. Every entry becomes a
		// scatter point at x = its index, while only entries with a non-zero price or sale price
		// feed the connecting line.
		DataPoint[] points = new DataPoint[priceHistoryList.size()];
		DataPoint[] linePoints = new DataPoint[lineList.size()];
		String[] timeIntervals = new String[priceHistoryList.size()];
		ArrayList<String> propertyValues = new ArrayList<String>();
		ArrayList<Double> propertyValuesPrice = new ArrayList<Double>();
		// Example: entries {price 50, sale 0}, {0, 0} and {60, sale 45} give points (0,50), (1,0)
		// and (2,45), and line indexes "0" and "2" with prices 50 and 45, so the zero entry is
		// drawn as a point but skipped by the line.
		for (int i = 0; i < points.length; i++) {
			// X axis values
			// get the date from server and set it to on dataPoint time interval
			// array
			if (!(priceHistoryList.get(i).getPrice_sale()>0) && !(priceHistoryList.get(i).getPrice_sale()>0)) {
				points[i] = new DataPoint(i, priceHistoryList.get(i).getPrice());
			}else {
				points[i] = new DataPoint(i, priceHistoryList.get(i).getPrice_sale());
			}
			// There is one date label per point index, which StaticLabelsFormatter later spreads
			// across the x axis.
			timeIntervals[i] = new String(Utility.convertGraphDate(priceHistoryList.get(i).getCreated_at()));
			Log.i("POINT  Price", " - "+priceHistoryList.get(i).getPrice());
			// Y axis values
			if ((priceHistoryList.get(i).getPrice() != 0) || (priceHistoryList.get(i).getPrice() != 0) || (priceHistoryList.get(i).getPrice() != 0)
					|| (priceHistoryList.get(i).getPrice_sale() != 0) || (priceHistoryList.get(i).getPrice_sale() != 0) || (priceHistoryList.get(i).getPrice_sale() != 0)) {
				
				// list Position array to add for graph line
				propertyValues.add(propertyValues.size(), "" + i);
				// price value of line graph
				if (!(priceHistoryList.get(i).getPrice_sale()>0) && !(priceHistoryList.get(i).getPrice_sale()>0)) {
					propertyValuesPrice.add(propertyValuesPrice.size(), priceHistoryList.get(i).getPrice());
				}else {
					propertyValuesPrice.add(propertyValuesPrice.size(), priceHistoryList.get(i).getPrice_sale());
				}
			}
		}
		// The line-point count matches linePoints' length because lineList was filled with the
		// same non-zero test; each stored index string is parsed back into the x value.
		for (int i = 0; i < propertyValues.size(); i++) {
			// used to draw line graph use from array of positions using
			// propertyValues array
			linePoints[i] = new DataPoint(Double.parseDouble(propertyValues
					.get(i)), propertyValuesPrice.get(i));
			Log.i("listPosition", "- "+propertyValues.get(i));
			Log.i("LINE Price", " - "+propertyValuesPrice.get(i));
		}
		
		// The "no history" text depends on whether any entry reached the line, not on whether the
		// list is empty.
		if (propertyValues.isEmpty()) {
			noHistoryTxt.setVisibility(View.VISIBLE);
		} else {
			noHistoryTxt.setVisibility(View.GONE);
		}

		// Line Graph data
		LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(
				linePoints);
		graph.addSeries(series);
		series.setColor(getResources().getColor(R.color.graph_header_color));
		series.setThickness((int) getResources().getDimension(R.dimen.margin_3));
		series.setDataPointsRadius((int) getResources().getDimension(R.dimen.margin_2));

		// points are located on intersection of line
		PointsGraphSeries<DataPoint> seriesPoint = new PointsGraphSeries<DataPoint>(
				points);
		graph.addSeries(seriesPoint);
		seriesPoint.setColor(getResources().getColor(R.color.graph_point_color));
		seriesPoint.setSize(getResources().getDimension(R.dimen.margin_7));

		// adjust date and price on X and Y Axis
		StaticLabelsFormatter labelsFormatter = new StaticLabelsFormatter(graph);
		// add time Intervals in x axis
		labelsFormatter.setHorizontalLabels(timeIntervals);
		int maxY, modY;

		// Copying into a new ArrayList stops the sort from reordering the points array itself,
		// since Arrays.asList writes through to its backing array.
		List<DataPoint> listOfDataPoints = new ArrayList<>(Arrays.asList(points));
		List<DataPoint> priceList = getMinMax(listOfDataPoints);

		graph.getViewport().setYAxisBoundsManual(true);
		// The lowest Y is lowered to a rounder floor, for example a minimum of 350 gives 150 and a
		// minimum of 40 gives 0.
		graph.getViewport().setMinY(Math.round(calculateY((int) priceList.get(0).getY())));

		// The highest Y is raised by a step, for example 750 gives 750 + 500 = 1250 and 60 gives
		// 160.
		maxY = (int) Math.round(priceList.get(priceList.size()-1).getY());
		modY = caculateYTopOffset(maxY);
		maxY = maxY + modY;
		graph.getViewport().setMaxY(maxY);

		graph.getGridLabelRenderer().setLabelFormatter(labelsFormatter);
	}

	/**
	 * Sorts the given list in place by ascending Y and returns that same list; callers read index
	 * 0 as the minimum and the last index as the maximum.
	 */
	private List<DataPoint> getMinMax(List<DataPoint> listOfDataPoints) {
		Collections.sort(listOfDataPoints, new Comparator<DataPoint>() {
			@Override
			public int compare(final DataPoint object1, final DataPoint object2) {
				return Double.compare(object1.getY(), object2.getY());
			}
		});
		Log.d(TAG, "sorted list : "+listOfDataPoints);
		return listOfDataPoints;
	}

	protected void showHeaderProgressBar() {
		if (headerProgressBar != null) {
			headerProgressBar.setVisibility(View.VISIBLE);
		}
	};

	protected void hideHeaderProgressBar() {
		if (headerProgressBar != null) {
			headerProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Builds the GET URL from id for the history path or from catalogId for the product path,
	 * shows the matching spinner and queues the request; the callbacks use the captured type
	 * rather than the field.
	 */
	private void getServerData(String id, String catalogId, final int type) {
		this.type = type;
		if (type == TAG_TYPE_GRAPH) {
			// The history path has no cache, so without a network it only shows the toast.
			url = "https://www.shopfeed.example/api/v2/products/" + id + "/pricing_histories";
			if (!isNetworkAvailable()) {
				showNetworkErrorToast();
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
		} else {
			url = "https://www.shopfeed.example/api/v2/products/" + catalogId;
			// The cache is loaded before the network check, so the product can still appear
			// offline.
			loadCachedData(url);
			if (!isNetworkAvailable()) {
				showNetworkErrorToast();
				return;
			}
			showHeaderProgressBar();
		}

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "History Response = " + response);
						parseResponseData(response, type);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinner that matches this request's type is hidden.
						if(type == TAG_TYPE_GRAPH){
							progressBar.setVisibility(View.GONE);
						}
						else{
							hideHeaderProgressBar();
						}
						Log.e(TAG, " : error = " + error);
						Utility.checkErrorResponse(error, StylInfoActivity.this);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				// Every request sends the stored login token under auth_token.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth_token",
						StylSharedPrefs.getLoginOauthToken());
				return headers;
			}
		};
		Log.i(TAG, request.getUrl());
		ServiceLocator.VolleyRequestQueue.add(request);
	}

	@Override
	protected void parseCachedData(String url, String cachedData) {
		super.parseCachedData(url, cachedData);
		parseResponseData(cachedData, TAG_TYPE_PRODUCT);
	}

	/**
	 * Fills the screen from a JSON response; any parse or lookup exception is caught at the end,
	 * leaving the views as far as they were set.
	 */
	private void parseResponseData(String response, int type) {
		// The spinner is hidden first, so it goes away even when parsing fails.
		if(type == TAG_TYPE_GRAPH){
			progressBar.setVisibility(View.GONE);
		}
		else{
			hideHeaderProgressBar();
		}
		try {
			JSONObject mJsonObject = new JSONObject(response);
			if (type == TAG_TYPE_GRAPH) {
				HistoryAttribute history;
				// A missing key or an empty array leaves both lists and the screen unchanged, with
				// no toast.
				if (mJsonObject.has("pricing_histories")) {
					JSONArray jsonArray = mJsonObject.getJSONArray("pricing_histories");
					List<HistoryAttribute> historyObjects = Arrays.asList(
							new Gson().fromJson(jsonArray.toString(), HistoryAttribute[].class));
					if (historyObjects.size() > 0) {
						// A fresh response replaces rather than appends, so a repeated fetch
						// cannot duplicate points.
						priceHistoryList.clear();
						priceHistoryList.addAll(historyObjects);
						lineList.clear();
						for (int i = 0; i < historyObjects.size(); i++) {
							history = historyObjects.get(i);
							// This non-zero test matches the one in setPriceHistoryGraph, which
							// keeps lineList's size equal to the line-point count there.
							if ((history.getPrice() != 0) || (priceHistoryList.get(i).getPrice() != 0) || (priceHistoryList.get(i).getPrice() != 0)
									|| (priceHistoryList.get(i).getPrice_sale() != 0) || (priceHistoryList.get(i).getPrice_sale() != 0) || (priceHistoryList.get(i).getPrice_sale() != 0)) {
								HistoryAttribute attribute = new HistoryAttribute();
								if (!(attribute.getPrice_sale()>0) && !(attribute.getPrice_sale()>0)) {
									attribute.setPrice(history.getPrice());
								}else {
									attribute.setPrice(history.getPrice_sale());
								}
								lineList.add(attribute);
							}
						}
						// Stops at the first entry with a positive price or sale price; one such
						// entry is enough to allow the graph.
						for (HistoryAttribute attribute:priceHistoryList) {
							Log.i("history.getPrice()- ","" + attribute.getPrice());
							if ((attribute.getPrice()>0) || (attribute.getPrice_sale()>0)) {
								HistoryAttribute getElements = attribute;
								Log.i("historytyr()- ","" + getElements.getPrice());
								nonNullElemExist = true;
								break;
							}
						}

						if (nonNullElemExist) {
							CleverTapEventHandler.checkedPricingHistory();
							setPriceHistoryGraph();
							showGraphAnination();
						} else {
							Utility.showToast(this, getResources().getString(R.string.pricing_history_record_not_found));
						}
					}
				}

				Log.d(TAG,"lineList size "+lineList.size());
				Log.d(TAG,"priceHistoryList size "+priceHistoryList.size());
			} else {
				// The product sits under the "product" key, and a missing key throws into the
				// catch below.
				JSONObject jsonObject = mJsonObject.getJSONObject("product");
				product = new Gson().fromJson(jsonObject.toString(),
						Product.class);

				// Example: a sale price of "45.00" labels the button "$45.00" plus the
				// view-history suffix; a sale price of "0" falls back to the regular price. A null
				// or non-numeric sale string throws, and the rest of the product views stay unset.
				if (Double.parseDouble(product.getPrice_sale()) > 0) {
					historyBtn.setText(getSpannableString("$"
							+ product.getPrice_sale()));
				} else {
					historyBtn.setText(getSpannableString("$"
							+ product.getPrice()));
				}

				if (product != null && product.getId() != null) {
					setProductRegisterStatus();
				}
				// Set layout padding As per content of button Buy Now / View similar product
				int buy_now_padding = getResources().getDimensionPixelOffset(R.dimen.product_history_buy_now_padding);
				int margin_20 = getResources().getDimensionPixelOffset(R.dimen.margin_20);
				int margin_10 = getResources().getDimensionPixelOffset(R.dimen.margin_10);

				// For an out-of-stock product the buy button becomes a similar-products link with
				// wider side padding, and the out-of-stock image and text are shown.
				if(product.isOut_of_stock()){
					buyNowBtn.setPadding(margin_20, margin_10, margin_20, margin_10);
					buyNowBtn.setText(getString(R.string.view_similar_product));
					imgOutOfStock.setVisibility(View.VISIBLE);
					findViewById(R.id.txt_out_of_stock).setVisibility(View.VISIBLE);
				}else{
					buyNowBtn.setPadding(buy_now_padding, margin_10, buy_now_padding, margin_10);
					buyNowBtn.setText(getResources().getString(R.string.buy_now));
				}
				if (product.getImage_url() != null) {
					imageLoader.displayImage(product.getImage_url(), productImage, ImageLoaderUtil.getDefaultDisplayOption(this, R.drawable.default_style_brand));
				}
				// The brand image is hidden when no merchant image URL is given.
				if (!TextUtils.isEmpty(product.getMerchant_url())) {
					imageLoader.displayImage(product.getMerchant_url(), brandImage);
					brandImage.setVisibility(View.VISIBLE);
				} else {
					brandImage.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(product.getMerchant())) {
					txtMerchantName.setText(product.getMerchant());
				}
				if (product.getBrand() != null) {
					productText.setText(product.getBrand());
				}
				if (product.getKeyword() != null) {
					productDescription.setText(product.getKeyword());
				}
				
				CleverTapEventHandler.viewedStylInfo(product);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clicks stay disabled while an animation runs and come back when it ends; the panel is
		// hidden only after the slide-down finishes, so the slide stays visible.
		historyBtn.setClickable(true);
		if (animation == animPriceHistoryDown) {
			historyLayout.setVisibility(View.GONE);
			historyBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// During the slide-up the plain price button is hidden, so only the panel's own button can
		// close it.
		historyBtn.setClickable(false);
		if (animation == animPriceHistoryUp) {
			historyBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView == historyBtn) {
			requestForPriceHistory();
		} else if (clickedView == buyNowBtn) {
			handleBuyNow();
		} else if (clickedView == getSaleAlertBtn) {
			requestForSaleAlert();
		} else if (clickedView == crossBtn) {
			finish();
		} else if (clickedView == historyBtnWithGraph){
			showGraphAnination();
		}
	}

	/**
	 * Needs a network connection and a loaded product. An out-of-stock product opens similar
	 * products only when a search keyword exists, and otherwise the tap does nothing.
	 */
	private void handleBuyNow() {
		if (isNetworkAvailable()) {
			if(product == null){
				return;
			}

			if (product.isOut_of_stock()){
				if(searchKeyword != null && !searchKeyword.isEmpty()){
					displayMoreProduct(searchKeyword);
				}
			}else{
				launchBuyNow();
			}
		} else {
			showNetworkErrorToast();
		}
	}

	private void showDialog(String title, String msg){
		DialogPrompt dialogPrompt = new DialogPrompt(title, msg, this, false, "GOT IT !");
		dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
			@Override
			public void onOkButtonClick() {
			}

			@Override
			public void onCancelButtonClick() {
			}
		});
		dialogPrompt.showDialog();
	}

	/**
	 * Hands the keyword and merchant image URL to the capture-details screen.
	 */
	private void displayMoreProduct(String query) {
		Intent intent = new Intent(this, CaptureDetailsActivity.class);
		intent.putExtra("keyword", query);
		intent.putExtra("merchant_url", product.getMerchant_url());
		startActivity(intent);
	}

	/**
	 * A product that is not subscribed registers at once, while a subscribed one first shows a
	 * confirm dialog whose OK button starts the unregister.
	 */
	private void requestForSaleAlert() {
		if (isNetworkAvailable()) {
			if (product != null) {
				if (!product.getSubscribed_for_sale_alert()) {
					// Disabling the button blocks repeat taps until the request finishes.
					getSaleAlertBtn.setClickable(false);
					registerUnRegisterForSaleAlert(REQUEST_REGISTER_FOR_SALE_ALERT);
				} else {
					alertDialog(
							getResources().getString(R.string.sale_alerts_remove),
							getResources().getString(R.string.remove_item_form_sale_alert),
							REQUEST_UNREGISTER_FOR_SALE_ALERT);
				}
			}
		} else {
			showNetworkErrorToast();
		}
	}

	/**
	 * History already loaded is reused without a network call; otherwise it is fetched by product
	 * id, which needs both a connection and a loaded product.
	 */
	private void requestForPriceHistory() {
		if(priceHistoryList.size()>0){
			if (nonNullElemExist) {
				CleverTapEventHandler.checkedPricingHistory();
				showGraphAnination();
			} else {
				Utility.showToast(this, getResources().getString(R.string.pricing_history_record_not_found));
			}
		} else if (isNetworkAvailable()) {
			if (product != null && product.getId() != null) {
				Log.i("product.getId() - ",product.getId());
				getServerData(product.getId(), null, TAG_TYPE_GRAPH);
			} else {
				Utility.showToast(this, getResources().getString(R.string.pricing_history_record_not_found));
			}
		} else {
			showNetworkErrorToast();
		}
	}

	/**
	 * Toggles the panel: if it is hidden, it is made visible before the slide-up so the movement
	 * can be seen; if it is visible, it slides down and onAnimationEnd hides it.
	 */
	private void showGraphAnination() {
		if (historyLayout.getVisibility() != View.VISIBLE) {
			historyLayout.setVisibility(View.VISIBLE);
			historyLayout.startAnimation(animPriceHistoryUp);
		} else {
			historyLayout.startAnimation(animPriceHistoryDown);
		}
	}

	/**
	 * Opens the buy page in the in-app web view with the affiliate URL and the merchant image URL,
	 * or shows a toast when there is no affiliate URL.
	 */
	private void launchBuyNow() {
		try {
			if (product.getAffiliate_url() != null) {
				Intent intent = new Intent(this, BuyNowWebViewActivity.class);
				intent.putExtra("buy_now_url",
						product.getAffiliate_url());
				intent.putExtra("buy_now_brand_url",
						product.getMerchant_url());
				startActivity(intent);
				// Passing zero for both animations switches off the transition into the buy
				// screen.
				overridePendingTransition(0, 0);
			} else {
				Utility.showToast(this, "Product buy url not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the register endpoint or the destroy endpoint depending on requestType, with a
	 * progress dialog shown until either callback runs.
	 */
	private void registerUnRegisterForSaleAlert(final int requestType) {
		showProgressDialog();
		getSaleAlertBtn.setClickable(false);
			String url = requestType == REQUEST_REGISTER_FOR_SALE_ALERT ? "https://www.shopfeed.example/api/v2/sale_alerts/"
				: "https://www.shopfeed.example/api/v2/sale_alerts/destroy_sale_alerts";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "Sale Alert Responce - " + response);
						hideProgressDialog();
						// On success the local subscription flag is flipped without reading the
						// body; registering also shows an info dialog, and unregistering sets
						// RESULT_OK for the calling screen.
						if (response != null) {
							try {
								if (requestType == REQUEST_REGISTER_FOR_SALE_ALERT) {
									product.setSubscribed_for_sale_alert(true);
									CleverTapEventHandler.trackedSaleAlerts(product);
									alertDialog(
											getResources().getString(R.string.sale_alerts),
											getResources().getString(R.string.popup_msg),
											REQUEST_REGISTER_FOR_SALE_ALERT);
								}else {
									product.setSubscribed_for_sale_alert(false);
									setResult(RESULT_OK);
								}

								// The button label is refreshed from the new flag, and clicks come
								// back here or in the error callback.
								setProductRegisterStatus();
								getSaleAlertBtn.setClickable(true);
							} catch (Exception e) {
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Sale Alert : error = " + error);
						hideProgressDialog();
						getSaleAlertBtn.setClickable(true);
						Utility.checkErrorResponse(error, StylInfoActivity.this);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("auth_token",
						StylSharedPrefs.getLoginOauthToken());
				return headers;
			}

			@Override
			public Map<String, String> getParams()
					throws AuthFailureError {
				// Registering sends product_id plus the optional search_keyword, while
				// unregistering sends product_ids.
				Map<String, String> params = new HashMap<String, String>();
				if (requestType == REQUEST_REGISTER_FOR_SALE_ALERT) {
					params.put("product_id",product.getId());
					if(searchKeyword != null && !searchKeyword.isEmpty()){
						params.put("search_keyword", searchKeyword);
					}
				} else {
					params.put("product_ids", product.getId());
				}
				return params;
			}
		};
		Log.e(TAG, "URL =  " + request.getUrl());
		ServiceLocator.VolleyRequestQueue.add(request);
	}

	/**
	 * Relabels the sale-alert button from the product's current subscription flag, so product must
	 * be set before this is called.
	 */
	void setProductRegisterStatus() {
		Log.i("Alert status- ","" +product.getSubscribed_for_sale_alert());
		getSaleAlertBtn
				.setText(product.getSubscribed_for_sale_alert() ? R.string.remove_sale_alert
						: R.string.get_sale_alert);
	}

	/**
	 * Builds a custom dialog; for the register type the OK button is hidden and Cancel only closes
	 * it, while the unregister type shows OK, which triggers the unregister request.
	 */
	private void alertDialog(String title, String message, final int requestType) {

		LayoutInflater factory = LayoutInflater.from(this);
		View alertDialogView = factory.inflate(R.layout.dialog_sale_alert, null);
		final AlertDialog saleAlertDialog = new AlertDialog.Builder(
				StylInfoActivity.this, R.style.CustomDialog).create();
		saleAlertDialog.setView(alertDialogView);

		TextView txttitle = (TextView) alertDialogView
				.findViewById(R.id.textView1);
		TextView txtmsg = (TextView) alertDialogView
				.findViewById(R.id.txtDialogMessage);
		TextView ok = (TextView) alertDialogView.findViewById(R.id.txtOk);
		TextView cancel = (TextView) alertDialogView.findViewById(R.id.txtCancel);
		if (requestType == REQUEST_REGISTER_FOR_SALE_ALERT) {
			ok.setVisibility(View.GONE);
			cancel.setTextColor(getResources().getColor(R.color.ok_textColor));
		} else {
			ok.setVisibility(View.VISIBLE);
			cancel.setTextColor(getResources().getColor(R.color.cancel_textColor));
			cancel.setText(getResources().getString(R.string.cancel));
		}

		txttitle.setText(title);
		txtmsg.setText(message);

		// Dismissing the dialog gives the sale-alert button its clicks back, because
		// requestForSaleAlert may have disabled them.
		alertDialogView.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saleAlertDialog.dismiss();
				getSaleAlertBtn.setClickable(true);
			}
		});

		alertDialogView.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saleAlertDialog.dismiss();
				getSaleAlertBtn.setClickable(false);

				registerUnRegisterForSaleAlert(REQUEST_UNREGISTER_FOR_SALE_ALERT);
			}
		});
		saleAlertDialog.show();
	}

	/**
	 * Returns the price text followed by " - " and the view-history label, with the price in a
	 * semibold face and the label in a regular face.
	 */
	private SpannableStringBuilder getSpannableString(String text) {
		String buyNowText = " - " + getString(R.string.view_history);
		Typeface type = Typeface.createFromAsset(getAssets(),
				"font/ProximaNova-Regular.ttf");
		Typeface typeSemiBold = Typeface.createFromAsset(getAssets(),
				"font/ProximaNova-Semibold.ttf");
		SpannableStringBuilder mSpan = new SpannableStringBuilder(text + buyNowText);
		CustumTypefaceSpan fontSpan = new CustumTypefaceSpan("", type);
		// The regular span starts one character past the price, after the space in " - ", and ends
		// one character before the full length; for "$45" it begins at index 4.
		mSpan.setSpan(fontSpan, text.length() + 1, (text.length() + buyNowText.length() - 1),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		fontSpan = new CustumTypefaceSpan("", typeSemiBold);
		mSpan.setSpan(fontSpan, 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return mSpan;
	}

	/**
	 * Picks the step added above the highest price: 10000 for 9999 or more, 1000 for 1000 to 9998,
	 * 500 for 500 to 999, and 100 for everything else, including 499.
	 */
	private int caculateYTopOffset(int ymax) {
		if(ymax >= 9999){
			return 10000;
		}
		else if (ymax >= 1000 && ymax < 9999) {
			return 1000;
		}
		else if (ymax >= 500 && ymax < 1000) {
			return 500;
		} else if (ymax >= 100 && ymax < 499) {
			return 100;
		} else if (ymax >= 50 && ymax < 99) {
			return 100;
		} else if (ymax < 50) {
			return 100;
		}
		return 100;
	}

	/**
	 * Lowers the smallest price to a floor: 1000 or more minus 1000, 500 to 999 minus 500, 300 to
	 * 499 minus 200, 100 to 299 minus 100, and below 100 minus 50. Any result of zero or less
	 * becomes 0, so 1200 gives 200 and 40 gives 0.
	 */
	private int calculateY(int minYAxis) {
		if(minYAxis == 0){
			return 0;
		}
		int y = -1;
		if(minYAxis >= 9999){
			y = minYAxis - 1000;
		}else if (minYAxis >= 1000 && minYAxis < 9999) {
			y = (minYAxis - 1000);
		}
		else if ((minYAxis >= 500) && (minYAxis < 1000)) {
			y = (minYAxis - 500);
		} else if ((minYAxis >= 300) && (minYAxis < 500)) {
			y = (minYAxis - 200);
		} else if ((minYAxis >= 100) && (minYAxis < 300)) {
			y = (minYAxis - 100);
		} else if ((minYAxis >= 50) && (minYAxis < 100)) {
			y = (minYAxis - 50);
		} else if ((minYAxis < 50)) {
			y = (minYAxis - 50);
		}

		if(y<=0){
			return 0;
		}
		return y;
	}
}
