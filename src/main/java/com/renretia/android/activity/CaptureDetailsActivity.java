/*
 * Shows a paged list of products found by a text search and lets the user pick one to attach to a
 * captured photo or to open a buy page. onCreate picks one of two modes from the launching intent.
 * With a "keyword" extra, the search runs at once on that keyword and a tap opens
 * BuyNowWebViewActivity. Without it, the user types into the search field and the text watcher
 * clears and restarts the search as the text changes. searchProduct fetches ten items per call,
 * appends them to productList and advances PAGE, while the load-more list asks for the next page.
 * Picking a product or skipping stores the choice and image URIs in StylSharedPrefs, then either
 * finishes or opens PostImageActivity, whose result decides whether this screen finishes or clears
 * the stored image state on destroy.
 */
package com.renretia.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.adapter.CaptureDetailListAdapter;
import com.renretia.android.customview.OpenSansRegularAutoCompleteText;
import com.renretia.android.customview.PriximaSemiBoldButton;
import com.renretia.android.pojo.Products;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.Utility;
import com.renretia.android.widget.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the header's left button and the skip button, and as the
 * text watcher of the search field.
 */
public class CaptureDetailsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private final static String TAG = CaptureDetailsActivity.class.getName();

    /**
     * Request code for PostImageActivity when it is opened for the second image of a comparison
     * shot; onActivityResult only reacts to this code, not to the 102 used for single shots.
     */
    private static final int REQUEST_CODE_IMAGE_POST = 9999;
    private LoadMoreListView listView;
    private TextView header, txtNoRecordFound, txtClosestMatch;
    private ActionBar mActionBar;
    private ImageButton imgbtnBack;
    private View mCustomView;
    /**
     * Backing list shared with productsAdapter; pages are appended in place, so it must be cleared
     * and the adapter told whenever a new search starts.
     */
    private ArrayList<Products> productList = new ArrayList<>();
    private ProgressBar progressBar;
    private CaptureDetailListAdapter productsAdapter;
    /**
     * Number of pages loaded so far for the current search; searchProduct multiplies it by 10 to
     * get the offset and only increments it when a page returns products.
     */
    private int PAGE = 0;
    private OpenSansRegularAutoCompleteText edtSearch;

    /**
     * A non-null keyword means the screen was opened for similar items; it then overrides the
     * search field text in every request and changes how item clicks behave.
     */
    private String firstImageUri, secondImageUri, keyword = null, editTextValue = null, merchantUrl = null;
    private LinearLayout no_record_found_layout, searchItemContainer;
    private PriximaSemiBoldButton btn_enter_without_product = null;
    private InputMethodManager inputMethodManager;
    /**
     * Set when PostImageActivity is cancelled during a comparison shot, so that onDestroy resets
     * the stored first image and the comparison flag.
     */
    private boolean clearImagePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_details);
        // The shared Volley queue is used by searchProduct and the text watcher, so it has to be
        // set up before any search can start.
        ServiceLocator.ensureInitialized(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Must run before the header.setText calls below, because it assigns header from the
        // inflated action bar view.
        setUpActionBar();
        setStatusBarColorNoOverLap();
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getExtras() is dereferenced without a check, so the launching intent is expected to
        // carry a bundle.
        if (getIntent().getExtras().containsKey("key_captured_image1_uri")) {
            firstImageUri = getIntent().getExtras().getString("key_captured_image1_uri");
        }
        if (getIntent().getExtras().containsKey("key_captured_image2_uri")) {
            secondImageUri = getIntent().getExtras().getString("key_captured_image2_uri");
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtNoRecordFound = (TextView) findViewById(R.id.txtNoRecordFound);
        listView = (LoadMoreListView) findViewById(R.id.itemListView);
        no_record_found_layout = (LinearLayout) findViewById(R.id.no_record_found_layout);
        edtSearch = (OpenSansRegularAutoCompleteText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(this);
        // Autocomplete suggestions start after two characters, the same length at which
        // afterTextChanged begins searching.
        edtSearch.setThreshold(2);
        txtClosestMatch = (TextView) findViewById(R.id.txtClosestMatch);
        btn_enter_without_product = (PriximaSemiBoldButton) findViewById(R.id.btn_enter_without_product);
        btn_enter_without_product.setOnClickListener(this);
        productsAdapter = new CaptureDetailListAdapter(CaptureDetailsActivity.this, productList);
        listView.setAdapter(productsAdapter);
        searchItemContainer = (LinearLayout) findViewById(R.id.search_item_container);
        // Similar-items mode: the search field is hidden and the first page is requested
        // immediately with the intent's keyword.
        if (getIntent().hasExtra("keyword")) {
            header.setText(getString(R.string.view_similar_item));
            txtNoRecordFound.setText(getResources().getString(R.string.no_result_found));
            keyBoardClose(edtSearch);
            searchItemContainer.setVisibility(View.GONE);
            keyword = getIntent().getStringExtra("keyword");
            if (getIntent().hasExtra("merchant_url")) {
                merchantUrl = getIntent().getStringExtra("merchant_url");
            }
            searchProduct();
        } else {
            header.setText(getString(R.string.matching_item));
            txtNoRecordFound.setText(getResources().getString(R.string.no_result_product_details));
            final SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.closest_match));
            final int color = getResources().getColor(R.color.ok_textColor);
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/OPENSANS-SEMIBOLD.TTF");
            // The custom typeface covers the whole closest-match string, from 0 to its length.
            spannable.setSpan(new CustomTypefaceSpan("", typeface), 0, getString(R.string.closest_match).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    navigateToPostImageActivity(true);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                }
            }, 68, 72, 0);
            // LinkMovementMethod is needed, or the ClickableSpan receives no taps.
            txtClosestMatch.setMovementMethod(LinkMovementMethod.getInstance());
            txtClosestMatch.setText(spannable, TextView.BufferType.SPANNABLE);
            // An empty keyword makes searchProduct read the search field instead.
            keyword = null;
            searchItemContainer.setVisibility(View.VISIBLE);
        }
        // Each scroll to the bottom requests the page at the current PAGE offset, using the same
        // query as the first page.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                searchProduct();
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done action only hides the keyboard and consumes the event; the search
                // itself is driven by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Used in keyword mode, where the search field is hidden and the keyboard should not stay
     * open.
     */
    private void keyBoardClose(final EditText editText) {
        // This runs after 100 ms and hides the keyboard for the field's window.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, 100);
    }

    private void launchBuyNow(Products product) {
        try {
            // Both the affiliate URL and the image URL must be present; only the affiliate URL is
            // passed on, together with the merchant URL from the intent, and this screen finishes
            // so back does not return here.
            if (product.getAffiliate_url() != null && product.getImage_url() != null) {
                Intent intent = new Intent(this, BuyNowWebViewActivity.class);
                intent.putExtra("buy_now_url", product.getAffiliate_url());
                intent.putExtra("buy_now_brand_url", merchantUrl);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else {
                Utility.showToast(this, "Product buy url not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the buy page with only the merchant URL, for the case with no product chosen.
     */
    private void launchBuyNowWithOutProduct() {
        try {
            Intent intent = new Intent(this, BuyNowWebViewActivity.class);
            intent.putExtra("buy_now_brand_url", merchantUrl);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void resetList() {
        // Stops on an empty field with a toast; otherwise paging restarts from zero and the list
        // is emptied before the new request, so old results are not mixed with new ones.
        if (edtSearch.getText().toString().equals("")) {
            Utility.showToast(CaptureDetailsActivity.this, "Please provide your search text.");
            return;
        }
        PAGE = 0;
        productList.clear();
        productsAdapter.notifyDataSetChanged();
        searchProduct();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtnLeft:
                // The header's left button asks for the same reset confirmation as the system back
                // button.
                resetImageConfirmation();
                break;
            case R.id.btn_enter_without_product:
                navigateToPostImageActivity(true);
                break;
        }
    }

    /**
     * Chooses among three cases from the comparison-shot setting and whether a first image URI is
     * already stored. Comparison on with no first image: save this image, the typed text and a
     * product holding only that text as brand, then finish. Comparison on with a first image: open
     * PostImageActivity for the second image with code 9999. Comparison off: save the first image
     * and open PostImageActivity with code 102.
     */
    private void navigateToPostImageActivity(boolean fromHere) {
        try {
            if (StylSharedPrefs.isComparisonShotEnabled() && StylSharedPrefs.getCameraShotFirstImageUri() == null) {
                StylSharedPrefs.setCameraShotFirstImageUri(firstImageUri);
                StylSharedPrefs.setProductSearchKeyword(edtSearch.getText().toString());
                Products product = new Products();
                product.setBrand(edtSearch.getText().toString());
                StylSharedPrefs.saveProductBean1(product);
                finish();
            } else if (StylSharedPrefs.isComparisonShotEnabled() && StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                Intent postImageActivityIntent = new Intent(CaptureDetailsActivity.this, PostImageActivity.class);
                // The "fromHere" extra is only added when true, so a receiver sees it missing
                // rather than false.
                if (fromHere != false)
                    postImageActivityIntent.putExtra("fromHere", fromHere);
                postImageActivityIntent.putExtra("key_captured_image2_uri", secondImageUri);
                StylSharedPrefs.setMultiProductSearchKeyword(edtSearch.getText().toString());
                Products product = new Products();
                product.setBrand(edtSearch.getText().toString());
                StylSharedPrefs.saveProductBean2(product);
                startActivityForResult(postImageActivityIntent, REQUEST_CODE_IMAGE_POST);
                overridePendingTransition(0, 0);
            } else if (!StylSharedPrefs.isComparisonShotEnabled()) {
                StylSharedPrefs.setCameraShotFirstImageUri(firstImageUri);
                Intent postImageActivityIntent = new Intent(CaptureDetailsActivity.this, PostImageActivity.class);
                if (fromHere != false)
                    postImageActivityIntent.putExtra("fromHere", fromHere);
                // In single-shot mode the second URI is passed only when it holds text.
                if (secondImageUri != null && !secondImageUri.isEmpty()) {
                    postImageActivityIntent.putExtra("key_captured_image2_uri", secondImageUri);
                }
                Products product = new Products();
                product.setBrand(edtSearch.getText().toString());
                StylSharedPrefs.saveProductBean1(product);
                StylSharedPrefs.setProductSearchKeyword(edtSearch.getText().toString());
                startActivityForResult(postImageActivityIntent, 102);
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled second-image post marks the stored images for clearing in onDestroy instead
        // of clearing them now; a result code of 102 instead hands RESULT_OK back to this
        // activity's caller and closes it.
        if (requestCode == REQUEST_CODE_IMAGE_POST && resultCode == Activity.RESULT_CANCELED) {
            clearImagePref = true;
            return;
        } else if (requestCode == REQUEST_CODE_IMAGE_POST && resultCode == 102) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored first image URI and turns comparison mode off, only when the
        // comparison post was cancelled.
        if (clearImagePref) {
            StylSharedPrefs.setCameraShotFirstImageUri(null);
            StylSharedPrefs.setComparisonShotEnabled(false);
        }
    }

    void searchProduct() {
        // Hides any earlier "no result" state first; without a network the call returns silently
        // and leaves the list as it is.
        txtNoRecordFound.setVisibility(View.GONE);
        no_record_found_layout.setVisibility(View.GONE);
        if (!isNetworkAvailable()) {
            return;
        }
        // The spinner is shown only for the first page; later pages rely on the list's own
        // load-more indicator.
        if (PAGE == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (keyword != null) {
            editTextValue = keyword.trim();
        } else {
            editTextValue = edtSearch.getText().toString().trim();
        }
        // Example: on the third load PAGE is 2, so the request asks for offset 20 and limit 10,
        // that is items 21 to 30 of the encoded query.
        String url = Utility.encodeUrl("https://api.shopstyle.com/api/v2/products/?pid=YOUR_SHOPSTYLE_PID&format=json&fts=" + Uri.encode(editTextValue) + "&offset=" + PAGE * 10 + "&limit=10");
        StringRequest productRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    // The "products" array is mapped straight to Products objects with Gson; a
                    // missing array throws JSONException, which is only logged.
                    List<Products> products = Arrays.asList(new Gson().fromJson(jsonArray.toString(), Products[].class));
                    if (products.size() > 0) {
                        txtNoRecordFound.setVisibility(View.GONE);
                        no_record_found_layout.setVisibility(View.GONE);
                        // Item taps are wired only once a page has returned products.
                        listView.setOnItemClickListener(itemClickListener);
                        PAGE++;
                        productList.addAll(products);
                        productsAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page after earlier results just ends paging; the no-result
                        // views appear only when nothing was ever loaded.
                        if (productList.size() == 0) {
                            txtNoRecordFound.setVisibility(View.VISIBLE);
                            no_record_found_layout.setVisibility(View.VISIBLE);
                        }
                    }
                    // In keyword mode the closest-match hint is never shown and the list gets top
                    // padding; in search mode the hint shows only while there are results.
                    if (keyword != null) {
                        txtClosestMatch.setVisibility(View.GONE);
                        listView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.padding_6), 0, 0);
                    } else {
                        listView.setPadding(0, 0, 0, 0);
                        txtClosestMatch.setVisibility(productList.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException jE) {
                    jE.printStackTrace();
                }
                // Runs after every successful response, parsed or not, so the load-more list can
                // ask again.
                listView.onLoadMoreComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse()");
                progressBar.setVisibility(View.GONE);
                listView.onLoadMoreComplete();
                Utility.checkErrorResponse(error, CaptureDetailsActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each request carries the stored login token in an "auth_token" header.
                headers.put("auth_token", StylSharedPrefs.getLoginOauthToken());
                return headers;
            }
        };
        Log.i(TAG, productRequest.getUrl());
        // Cancelling everything tagged with TAG before adding keeps at most one search in flight,
        // so a slower earlier response cannot append to a newer search.
        ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
        productRequest.setTag(TAG);
        ServiceLocator.VolleyRequestQueue.add(productRequest);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // In keyword mode the product is stored as bean 1 and read back from the preferences
            // before the buy page opens. Otherwise the three branches repeat
            // navigateToPostImageActivity, but they store the tapped product instead of a
            // brand-only one and never add the "fromHere" extra.
            Products products = (Products) parent.getAdapter().getItem(position);

            if (keyword != null) {
                StylSharedPrefs.saveProductBean1(products);
                launchBuyNow(StylSharedPrefs.getProductItemBean1());
            } else if (StylSharedPrefs.isComparisonShotEnabled() && StylSharedPrefs.getCameraShotFirstImageUri() == null) {
                StylSharedPrefs.setCameraShotFirstImageUri(firstImageUri);
                StylSharedPrefs.setProductSearchKeyword(edtSearch.getText().toString());
                StylSharedPrefs.saveProductBean1(products);
                finish();
            } else if (StylSharedPrefs.isComparisonShotEnabled() && StylSharedPrefs.getCameraShotFirstImageUri() != null) {
                Intent postImageActivityIntent = new Intent(CaptureDetailsActivity.this, PostImageActivity.class);
                postImageActivityIntent.putExtra("key_captured_image2_uri", secondImageUri);
                StylSharedPrefs.setMultiProductSearchKeyword(edtSearch.getText().toString());
                StylSharedPrefs.saveProductBean2(products);
                startActivityForResult(postImageActivityIntent, REQUEST_CODE_IMAGE_POST);
                overridePendingTransition(0, 0);
            } else if (!StylSharedPrefs.isComparisonShotEnabled()) {
                StylSharedPrefs.setCameraShotFirstImageUri(firstImageUri);
                Intent postImageActivityIntent = new Intent(CaptureDetailsActivity.this, PostImageActivity.class);
                if (secondImageUri != null && !secondImageUri.isEmpty()) {
                    postImageActivityIntent.putExtra("key_captured_image2_uri", secondImageUri);
                }
                StylSharedPrefs.saveProductBean1(products);
                StylSharedPrefs.setProductSearchKeyword(edtSearch.getText().toString());
                startActivityForResult(postImageActivityIntent, 102);
                overridePendingTransition(0, 0);
            }
        }
    };

    private void hideSoftKeyboard() {
        // Without a focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // At two characters or fewer, any pending search is cancelled and results are cleared.
        // Example: typing the second character "ab" clears here, and afterTextChanged then sees
        // length 2 and starts a fresh search.
        if (charSequence.toString().isEmpty() || edtSearch.getText().length() <= 2) {
            ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
            PAGE = 0;
            productList.clear();
            productsAdapter.notify(productList);
            txtClosestMatch.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (edtSearch != null) {
            // Text must be non-blank after trimming and at least two characters long. Two spaces
            // fail the trim test and fall into the clearing branch.
            if (!(edtSearch.getText().toString().trim().isEmpty()) && edtSearch.getText().length() >= 2) {
                if (isNetworkAvailable()) {
                    // resetList restarts paging from zero, so every edit replaces the results
                    // rather than adding to them.
                    resetList();
                } else {
                    showNetworkErrorToast();
                }
            } else {
                ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
                PAGE = 0;
                productList.clear();
                productsAdapter.notify(productList);
                txtClosestMatch.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it goes through the reset confirmation.
        resetImageConfirmation();
    }

    /**
     * This method used to show the dialog box which shows you do you want to
     * reset image or not.
     */
    private void resetImageConfirmation() {
        @SuppressLint("InflateParams")
        final AlertDialog dialog;
        // The dialog cannot be dismissed by tapping outside or by back; it closes only through its
        // two buttons.
        dialog = new AlertDialog.Builder(CaptureDetailsActivity.this, R.style.CustomDialog).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        View bottomSheet = getLayoutInflater().inflate(
                R.layout.dialog_prompt_user_for_take_second_image, null);
        TextView txtDialogMessage = (TextView) bottomSheet.findViewById(R.id.txtDialogMessage);
        txtDialogMessage.setText(getString(R.string.do_you_want_to_reset_images));
        dialog.setView(bottomSheet);

        bottomSheet.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming forgets the stored first image and leaves the screen; Cancel keeps
                // both.
                StylSharedPrefs.setCameraShotFirstImageUri(null);
                dialog.dismiss();
                CaptureDetailsActivity.this.finish();
            }
        });
        bottomSheet.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setUpActionBar() {

        // Inflates the custom header; it provides the left button, routed to onClick, and the
        // title view that onCreate fills.
        mCustomView = LayoutInflater.from(this).inflate(R.layout.inf_header, null);
        mActionBar = getSupportActionBar();
        imgbtnBack = (ImageButton) mCustomView.findViewById(R.id.imgbtnLeft);
        imgbtnBack.setOnClickListener(this);
        header = (TextView) mCustomView.findViewById(R.id.txt_header);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background)));
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // This second background call replaces the list_background colour set above, leaving the
        // bar transparent.
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
    }
}
