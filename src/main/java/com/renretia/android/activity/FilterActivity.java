/*
 * Lets the user edit the feed filters (store, brand, hashtag, poster gender, age range,
 * followed-users-only and region switches) and saves them as a FeedFilterBean on the application
 * object. onCreate first binds the views and loads the saved filters into them, and only then
 * attaches the text watchers, so that filling the fields does not clear selections or start
 * searches. Typing in a store, brand or tag field clears that field's selection and sends a search
 * request. The reply refills the field's suggestion list, and choosing a suggestion stores its
 * name, and for stores and tags also its id, in the fields. Apply compares the new bean with the
 * saved one and sets the changed flag, Reset restores the defaults, and all three buttons close
 * the screen with a slide animation.
 */
package com.renretia.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.adapter.ItemsAutoCompleteAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.AgeSelectionListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.pojo.BrandColorMerchantBean;
import com.renretia.android.pojo.MyFeed.FeedFilterBean;
import com.renretia.android.pojo.settings.UserDetails;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.AgeRangeUtil;
import com.renretia.android.utils.StoreBrandTagUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity provides screen for my feed filters
 * 
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = FilterActivity.class.getSimpleName();

	/**
	 * Request codes that each text watcher carries; they choose which selection to clear, which
	 * search path to call and which list and adapter the reply fills.
	 */
	private final static int REQUEST_FOR_BRAND = 0;
	private final static int REQUEST_FOR_STORES = 1;
	private final static int REQUEST_FOR_TAGS = 2;
	private Switch switch_userFollow, switch_geo_region;
	private ImageButton imgBttnCancel;
	private Spinner gender_spinner_for_post;
	/**
	 * Age range text as chosen in the dialog; a comma means more than one range was chosen.
	 */
	private String selectedAgeRanges;
	private TextView txtAgeRange;
	/** Autocomplete text fields for stores, brands and tags */
	private AutoCompleteTextView autoCompleteStores, autoCompleteBrand,
			autoCompleteTags;
	private ItemsAutoCompleteAdapter storesAdapter, brandAdapter, tagsAdapter;
	private ArrayList<BrandColorMerchantBean> tagsList = new ArrayList<BrandColorMerchantBean>(),
			brandList = new ArrayList<BrandColorMerchantBean>(),
			storesList = new ArrayList<BrandColorMerchantBean>();
	/**
	 * Each key is used both as the path segment of the search URL and as the name of the JSON
	 * array read from the reply.
	 */
	private static final String KEY_API_STORES = "merchants";
	private static final String KEY_API_BRAND = "brands";
	private static final String KEY_API_TAGS = "tags";
	/* Previously selected items on filter activity */
	private String SELECTED_STORES, SELECTED_BRAND, SELECTED_TAGS, TAG_ID;

	/**
	 * Id of the chosen store, or -1 when none is chosen; only brand searches send it, to limit the
	 * brand suggestions to that store.
	 */
	private int merchantId = -1;
	/**
	 * Spinner choices; setFiltersApplied also matches the saved gender against them, ignoring
	 * case, to restore the spinner position.
	 */
	private String[] postGenString = { "All", "Male", "Female", "Other" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_filter);
		setStatusBarColorNoOverLap();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		txtAgeRange = (TextView) findViewById(R.id.txt_age_range);
		imgBttnCancel = (ImageButton) findViewById(R.id.imgBttnCancel);
		autoCompleteBrand = (AutoCompleteTextView) findViewById(R.id.autoCompleteBrand);
		autoCompleteStores = (AutoCompleteTextView) findViewById(R.id.autoCompleteStores);
		autoCompleteTags = (AutoCompleteTextView) findViewById(R.id.autoCompleteTags);
		gender_spinner_for_post = (Spinner) findViewById(R.id.spinner_gender);
		switch_geo_region = (Switch) findViewById(R.id.switch_geo_region);
		switch_userFollow = (Switch) findViewById(R.id.switch_post_from_user_follow);
		// Order matters: the saved filters are written into the fields before
		// setSearchfunctionalty adds the text watchers, so that setText does not wipe the loaded
		// selections or fire searches.
		setSpinnerValues();
		setFiltersApplied();
		setSearchfunctionalty();
		txtAgeRange.setOnClickListener(this);
		findViewById(R.id.txtApply).setOnClickListener(this);
		findViewById(R.id.txtReset).setOnClickListener(this);
		imgBttnCancel.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when the screen loses focus, so it does not stay open over the next
		// screen.
		Utility.hideSoftInputKeyboard(FilterActivity.this, autoCompleteTags);
	}

	@Override
	public void onClick(View v) {

		if (v == txtAgeRange) {

			// The dialog opens with the current ranges, and its callback passes the new choice
			// through setAgeRange so that the label and field stay in step.
			AgeRangeUtil ageRangeUtil = new AgeRangeUtil(this, selectedAgeRanges);
			ageRangeUtil.setAgeSelectionListenrer(new AgeSelectionListenrer() {
				@Override
				public void onNewAgeSelection(String selectedAgeRange) {
					setAgeRange(selectedAgeRange);
				}
			});
			ageRangeUtil.showAgeRangeDialog();

		} else if (v == imgBttnCancel) {
			finishActivity();
		} else if (v.getId() == R.id.txtApply) {
			Utility.hideSoftInputKeyboard(FilterActivity.this, autoCompleteBrand);
			// Typed text is checked against the last suggestion lists, and the results replace the
			// stored brand and store names.
			SELECTED_BRAND = StoreBrandTagUtil.getInstance().checkIfBrandStoreColorExist(autoCompleteBrand, brandList, SELECTED_BRAND);
			SELECTED_STORES = StoreBrandTagUtil.getInstance().checkIfBrandStoreColorExist(autoCompleteStores, storesList, SELECTED_STORES);
			BrandColorMerchantBean tagBean = StoreBrandTagUtil.getInstance().checkIfTagExist(autoCompleteTags, tagsList, SELECTED_TAGS);
			// The tag name and id are replaced only when the check returns a real id; a -1 bean
			// leaves the previous values in place.
			if (tagBean.getId() != -1) {
				SELECTED_TAGS = tagBean.getName();
				TAG_ID = String.valueOf(tagBean.getId());
			}
			FeedFilterBean feedFilter = new FeedFilterBean();
			feedFilter.setAgeRange(selectedAgeRanges);
			feedFilter.setPostFromGender(gender_spinner_for_post.getSelectedItem().toString());
			feedFilter.setBrand(SELECTED_BRAND);
			feedFilter.setStore(SELECTED_STORES);
			feedFilter.setTag(SELECTED_TAGS);
			feedFilter.setTagId(TAG_ID);
			feedFilter.setUserFollow(switch_userFollow.isChecked());
			feedFilter.setGeoRegion(switch_geo_region.isChecked());
			// A differing bean replaces the saved filters with its changed flag set; an equal one
			// keeps the saved bean and only clears that bean's flag.
			if (!StylApplication.getInstance().getFeedFilters().equals(feedFilter)) {
				feedFilter.setIsFilterChanged(true);
				StylApplication.getInstance().setFeedFilters(feedFilter);
			} else {
				StylApplication.getInstance().getFeedFilters().setIsFilterChanged(false);
			}
			feedFilter.setIsFilterApplied(!isDefaultFilterApplied());
			CleverTapEventHandler.feedFilterPreference();
			// When the filters still match the user's saved defaults but the tag field has text,
			// the screen stays open and the typed text is shown in a toast. For example, text
			// typed without picking a suggestion, where the tag selection is still empty.
			if (isDefaultFilterApplied() && autoCompleteTags.getText().toString().length() > 0) {
				Utility.showToast(FilterActivity.this, String.format(getString(R.string.no_feed_available_with_hashtag), autoCompleteTags.getText().toString()));
			} else {
				finishActivity();
			}
		} else if (v.getId() == R.id.txtReset) {
			// This bean holds the default state (empty text filters and the current switch values)
			// and is used only to compare; the application resets its filters and sets the changed
			// flag only when the saved filters differ from it.
			FeedFilterBean feedFilter = new FeedFilterBean();
			feedFilter.setAgeRange("");
			feedFilter.setPostFromGender("");
			feedFilter.setBrand("");
			feedFilter.setStore("");
			feedFilter.setTag("");
			feedFilter.setIsFilterApplied(false);
			feedFilter.setUserFollow(switch_userFollow.isChecked());
			feedFilter.setGeoRegion(switch_geo_region.isChecked());
			if (!StylApplication.getInstance().getFeedFilters().equals(feedFilter)) {
				StylApplication.getInstance().resetFilters();
				StylApplication.getInstance().getFeedFilters().setIsFilterChanged(true);
			}
			finishActivity();
		}
	}

	/**
	 * set spinner values
	 */
	private void setSpinnerValues() {

		ArrayAdapter<String> spinnerPostGenAdapter = new ArrayAdapter<String>(this, R.layout.spinner_transparent_textview, postGenString);
		spinnerPostGenAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_filter);
		gender_spinner_for_post.setAdapter(spinnerPostGenAdapter);

	}

	/***
	 * Set Search fucntionlity for autocompelte for stored and brand and tags
	 */
	private void setSearchfunctionalty() {
		storesAdapter = new ItemsAutoCompleteAdapter(storesList, this);
		brandAdapter = new ItemsAutoCompleteAdapter(brandList, this);
		tagsAdapter = new ItemsAutoCompleteAdapter(tagsList, this);
		// A threshold of 1 shows suggestions as soon as one character is typed.
		autoCompleteStores.setThreshold(1);
		autoCompleteTags.setThreshold(1);
		autoCompleteBrand.setThreshold(1);
		autoCompleteStores.setAdapter(storesAdapter);
		autoCompleteBrand.setAdapter(brandAdapter);
		autoCompleteTags.setAdapter(tagsAdapter);
		setTextChangeListenrer(autoCompleteBrand, REQUEST_FOR_BRAND);
		setTextChangeListenrer(autoCompleteStores, REQUEST_FOR_STORES);
		setTextChangeListenrer(autoCompleteTags, REQUEST_FOR_TAGS);
		setSelectedIdListenrer();
		autoCompleteTags.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					Utility.hideSoftInputKeyboard(FilterActivity.this, autoCompleteTags);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Set listenrer on AutoCompelte Text item selection
	 */
	private void setSelectedIdListenrer() {
		autoCompleteBrand.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The brand name comes from the adapter item, not from the field text, and focus
				// then moves on to the tag field.
				SELECTED_BRAND = ((BrandColorMerchantBean) parent.getAdapter().getItem(position)).getName();
				autoCompleteTags.requestFocus();
			}
		});
		autoCompleteStores.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a store saves its merchant id for later brand searches and clears the
				// brand field, because a brand chosen before may not belong to the new store.
				merchantId = ((BrandColorMerchantBean) parent.getAdapter().getItem(position)).getId();
				SELECTED_STORES = ((BrandColorMerchantBean) parent.getAdapter().getItem(position)).getName();
				SELECTED_BRAND = "";
				autoCompleteBrand.setText("");
				autoCompleteBrand.requestFocus();
			}
		});

		autoCompleteTags.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tag name and id are kept as strings because FeedFilterBean takes the tag id as a
				// String.
				SELECTED_TAGS = "" + ((BrandColorMerchantBean) parent.getAdapter().getItem(position)).getName();
				TAG_ID = "" + ((BrandColorMerchantBean) parent.getAdapter().getItem(position)).getId();
				Utility.hideSoftInputKeyboard(FilterActivity.this, autoCompleteTags);

			}
		});
	}

	/**
	 * Set listenrer on AutoCompelte Text to search server for search Text
	 * 
	 * @param autoCompleteTextView
	 * @param requestCode
	 */
	private void setTextChangeListenrer(final AutoCompleteTextView autoCompleteTextView, final int requestCode) {
		// Any change to the text, typed or set in code, blanks the stored selection for this
		// field. A value therefore counts as chosen only when a suggestion click sets it after the
		// last edit.
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (requestCode == REQUEST_FOR_BRAND) {
					SELECTED_BRAND = "";

				} else if (requestCode == REQUEST_FOR_STORES) {
					SELECTED_STORES = "";
					// Editing the store text also drops the merchant id, so the next brand search
					// is not limited to a store that was removed.
					merchantId = -1;
				} else if (requestCode == REQUEST_FOR_TAGS) {
					SELECTED_TAGS = "";
					TAG_ID = "";
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = autoCompleteTextView.getText().toString();
				// Blank or whitespace-only text sends no search.
				if (searchText.trim().equals("")) {
					if (autoCompleteStores.getText().toString().trim().equals("") && autoCompleteBrand.getText().toString().trim().equals("")) {
					} else if (autoCompleteTags.getText().toString().trim().equals("")) {
					}
					return;
				} else {
					String searchType = null;
					if (requestCode == REQUEST_FOR_BRAND) {
						searchType = KEY_API_BRAND;
					} else if (requestCode == REQUEST_FOR_STORES) {
						searchType = KEY_API_STORES;
					}
					else if (requestCode == REQUEST_FOR_TAGS) {
						searchType = KEY_API_TAGS;
					}
					if (isNetworkAvailable())
						getBrandStoresTagsData(requestCode, searchText, searchType);
				}
			}
		});

	}

	/**
	 * Hit the API to search server for Brand/Stores/Tags while typing in the AutoCompelte Text
	 * 
	 * @param requestedBy
	 * @param searchText
	 * @param searchType
	 */

	private void getBrandStoresTagsData(final int requestedBy, String searchText, String searchType) {
		if (!isNetworkAvailable()) {
			return;
		}

		// A leading hash is removed before searching, so "#summer" is sent as "summer".
		if (searchText.startsWith("#")) {
			searchText = searchText.substring(1, searchText.length());
		}

		// Every suggestion request uses the same tag (set below), so this cancels any earlier
		// search from any of the three fields. Only the latest keystroke's reply can then refill a
		// list.
		ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
		// The search term is percent-encoded, so "red shoes" is sent as "red%20shoes".
		StringBuilder strBuilder = new StringBuilder("https://www.shopfeed.example/api/v2/" + searchType + "?search=" + Uri.encode(searchText));
		if (searchType.equals(KEY_API_BRAND)) {
			if (merchantId != -1) {
				strBuilder.append("&merchant_id=" + merchantId);
			}
		}

		StringRequest strRequest = new StringRequest(Request.Method.GET, strBuilder.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("Response", response);
				JSONArray jsonArray = null;
				try {
					JSONObject jsonObject = new JSONObject(response);

					if (requestedBy == REQUEST_FOR_BRAND) {
						// The list of the field that sent the search is cleared before it is
						// refilled. It is the list given to that field's adapter in
						// setSearchfunctionalty.
						brandList.clear();
						jsonArray = jsonObject.getJSONArray(KEY_API_BRAND);

					} else if (requestedBy == REQUEST_FOR_TAGS) {
						tagsList.clear();
						jsonArray = jsonObject.getJSONArray(KEY_API_TAGS);
					} else if (requestedBy == REQUEST_FOR_STORES) {
						storesList.clear();
						jsonArray = jsonObject.getJSONArray(KEY_API_STORES);
					}

					// Every entry must have an integer "id" and a name key: "merchant" for stores,
					// "name" for brands and tags. If one is missing, a JSONException jumps to the
					// catch, which skips the adapter refresh and leaves the list partly filled.
					for (int i = 0; i < jsonArray.length(); i++) {
						BrandColorMerchantBean brandColorMerchantBean = new BrandColorMerchantBean();

						JSONObject object = jsonArray.getJSONObject(i);
						brandColorMerchantBean.setId(object.getInt("id"));

						if (requestedBy == REQUEST_FOR_BRAND) {
							brandColorMerchantBean.setName(object.getString("name"));
							brandList.add(brandColorMerchantBean);

						} else if (requestedBy == REQUEST_FOR_TAGS) {
							brandColorMerchantBean.setName(object.getString("name"));
							tagsList.add(brandColorMerchantBean);
						} else if (requestedBy == REQUEST_FOR_STORES) {
							brandColorMerchantBean.setName(object.getString("merchant"));
							storesList.add(brandColorMerchantBean);
						}
					}

					if (requestedBy == REQUEST_FOR_BRAND) {
						brandAdapter.notifyDataSetChanged();
					} else if (requestedBy == REQUEST_FOR_STORES) {
						storesAdapter.notifyDataSetChanged();
					} else {
						tagsAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Log.e(TAG, "onErrorResponse()");
				Utility.checkErrorResponse(error, FilterActivity.this);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Each suggestion request sends the headers that Utility.getHeaders builds.
				return Utility.getHeaders();
			}
		};
		Log.i(TAG, strRequest.getUrl());
		strRequest.setTag(TAG);
		ServiceLocator.VolleyRequestQueue.add(strRequest);
	}

	/**
	 * Finish current activity with animation
	 */
	private void finishActivity() {

		finish();
		// Called right after finish so the closing slide animation replaces the default
		// transition.
		overridePendingTransition(R.anim.slide_nrml_up, R.anim.slide_out_up);

	}

	/**
	 * Overrided method for back press handling
	 */
	@Override
	public void onBackPressed() {
		finishActivity();
	}

	/**
	 * set previous applied filters
	 */
	private void setFiltersApplied() {
		// Loads the application's saved filters into the selection fields, switches, text fields,
		// spinner and age label.
		FeedFilterBean feedFilters = StylApplication.getInstance().getFeedFilters();
		SELECTED_STORES = feedFilters.getStore();
		SELECTED_BRAND = feedFilters.getBrand();
		SELECTED_TAGS = feedFilters.getTag();
		TAG_ID = feedFilters.getTagId();
		switch_userFollow.setChecked(feedFilters.getUserFollow());
		switch_geo_region.setChecked(feedFilters.getGeoRegion());

		autoCompleteStores.setText(SELECTED_STORES);
		autoCompleteBrand.setText(SELECTED_BRAND);
		autoCompleteTags.setText(SELECTED_TAGS);

		// Gender is matched ignoring case. With no match, the spinner keeps its first entry,
		// "All".
		for (int i = 0; i < postGenString.length; i++) {
			if (feedFilters.getPostFromGender().equalsIgnoreCase(postGenString[i])) {
				gender_spinner_for_post.setSelection(i);
				break;
			}
		}
		setAgeRange(feedFilters.getAgeRange());

	}

	/**
	 * set age range
	 * 
	 * @param selectedAgeRange
	 */
	private void setAgeRange(String selectedAgeRange) {
		selectedAgeRanges = selectedAgeRange;
		// More than one range shows "Multi". For example "a,b" shows Multi, while "a" alone is
		// shown as it is.
		if (selectedAgeRanges.contains(",")) {
			txtAgeRange.setText("Multi");
		} else {
			txtAgeRange.setText(selectedAgeRanges);
		}
	}

	/**
	 * Check Default filter applied or not
	 * 
	 * @return true if default filter is applied otherwise false
	 */
	private boolean isDefaultFilterApplied() {
		// Parses the stored login details on each call. The result is true only when no store,
		// brand or tag is selected and both switches, the gender and the age range all equal the
		// user's saved preferences.
		UserDetails userEntity = new Gson().fromJson(StylSharedPrefs.getUserLoginDetails(), UserDetails.class);

		return (TextUtils.isEmpty(SELECTED_BRAND) && TextUtils.isEmpty(SELECTED_STORES) && TextUtils.isEmpty(SELECTED_TAGS)
				&& userEntity.getPreferences().getGeoRegion() == switch_geo_region.isChecked()
				&& userEntity.getPreferences().isShow_following_post_only() == switch_userFollow.isChecked()
				&& userEntity.getPreferences().getGender().equalsIgnoreCase(gender_spinner_for_post.getSelectedItem().toString()) && userEntity
				.getPreferences().getAgeRange().equalsIgnoreCase(selectedAgeRanges));
	}

}
