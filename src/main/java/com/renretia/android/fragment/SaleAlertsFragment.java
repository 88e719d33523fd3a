/*
 * Shows the user's sale alerts in a paged grid, lets them select alerts and delete them on the
 * server, and offers a reload when a sale-alert broadcast arrives. getSaleAlertResponse builds a
 * page request and, on page 1, first shows the last cached response. Cached and network replies
 * both pass through parseSaleAlertResponse into saleAlertParsing, which fills saleAlerts, advances
 * page and stores the cache URL and last alert date in StylSharedPrefs. saleAlerts backs the
 * adapter. selectedPostionList holds indexes into it, and while it is non-empty it drives the
 * selection header, the delete dialog and the delete request body. The broadcast receiver is only
 * registered between onResume and onPause.
 */
package com.renretia.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.activity.StylInfoActivity;
import com.renretia.android.adapter.SaleAlertAdapter;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.pojo.salealert.SaleAlert;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.LoadMoreGridView;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleAlertsFragment extends BaseFragment {

    public static final String TAG = "SaleAlertsFragment";
    /**
     * Next page number to request. It is reset to 1 for any full reload and only advances after a
     * network page that adds new alerts.
     */
    private int page = 1;
    private LoadMoreGridView gridView;
    private SaleAlertAdapter saleAlertAdapter;
    /**
     * The adapter gets this same list, so every clear, addAll or removeAll here must be followed
     * by notifyDataSetChanged to update the grid.
     */
    private List<SaleAlert> saleAlerts;
    /**
     * Indexes into saleAlerts of the selected alerts, in the order they were tapped. A non-empty
     * list means selection mode, so taps toggle selection instead of opening the item.
     */
    private ArrayList<Integer> selectedPostionList;
    private RelativeLayout rlHeaderBackground;
    private TextView txtHeader;
    private ImageButton imgBttnDelete, imgBttnBack;
    /**
     * URL of the most recent page request, saved as the cache URL when a first page parses while a
     * connection is reported.
     */
    private String url;
    /**
     * Request code for the detail screen, checked in onActivityResult to decide whether to reload.
     */
    public static final int SALE_ITEM_UPDATE = 1022;
    public static final String ACTION_SALE_ALERT_ON_ITEM = "com.renretia.action.sale.alert";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both lists are created here rather than with the view, so a view rebuilt for the same
        // fragment instance keeps its loaded alerts and skips the fetch further down.
        saleAlerts = new ArrayList<>();
        selectedPostionList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView = (LoadMoreGridView) getView().findViewById(R.id.sale_alert_grid);
        txtNoRecordFound = (TextView) getView().findViewById(R.id.txtNoRecordFound);

        // These header views are looked up in the activity rather than in this fragment's layout,
        // so the selection styling below restyles the shared header.
        rlHeaderBackground = (RelativeLayout) getActivity().findViewById(R.id.headerBackground);
        txtHeader = (TextView) getActivity().findViewById(R.id.txt_header);
        imgBttnBack = (ImageButton) getActivity().findViewById(R.id.imgbtnLeft);
        imgBttnDelete = (ImageButton) getActivity().findViewById(R.id.imgbtnRight);
        imgBttnDelete.setImageResource(R.drawable.ic_delete);
        page = 1;

        // Scrolling to the end of the grid fetches the page currently held in page.
        gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                txtNoRecordFound.setVisibility(View.GONE);
                getSaleAlertResponse();
            }
        });

        // The delete button only opens a confirmation dialog; the request is sent from that
        // dialog's OK button.
        imgBttnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog(getResources().getString(R.string.sale_alerts_remove));

            }
        });

        imgBttnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performBackAction(false);
            }
        });
        // saleAlerts must already exist here, which onCreate guarantees, because the adapter keeps
        // this reference.
        saleAlertAdapter = new SaleAlertAdapter(getActivity(), saleAlerts);
        gridView.setAdapter(saleAlertAdapter);
        saleAlertAdapter.notifyDataSetChanged();
        // An empty list triggers a fetch. A list kept from an earlier view is only made visible
        // again.
        if (saleAlerts.size() == 0) {
            getSaleAlertResponse();
        } else if (saleAlerts.size() > 0 && gridView.getVisibility() != View.VISIBLE) {
            gridView.setVisibility(View.VISIBLE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View adapterView1, int position, long id) {
                // In selection mode a tap toggles the item. Otherwise the alert's catalog id, and
                // its search keyword when present, are passed to the detail screen, started for a
                // result so onActivityResult can reload.
                if (selectedPostionList.size() > 0) {
                    selectItem(position);
                } else {
                    try {
                        SaleAlert stylInfoObj = saleAlerts.get(position);
                        if (stylInfoObj.getCatalogId() != null) {
                            Intent in = new Intent(activity, StylInfoActivity.class);
                            // Catalog id
                            in.putExtra("intent_key_catalog_id", stylInfoObj.getCatalogId());

                            // Search keyword
                            if (stylInfoObj.getSearchKeyword() != null) {
                                in.putExtra("intent_key_search_keyword", stylInfoObj.getSearchKeyword());
                            }

                            startActivityForResult(in, SALE_ITEM_UPDATE);
                        } else {
                            Utility.showToast(getActivity(), "Product buy url not found");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A long press enters selection mode or toggles an item; returning true consumes the event
        // so the click listener does not also run.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen reloads. The cache URL is cleared first so
        // getSaleAlertResponse does not show the previous cached page before the network reply.
        if (resultCode == Activity.RESULT_OK && requestCode == SALE_ITEM_UPDATE) {
            Log.d(TAG, "need refresh");
            page = 1;
            saleAlerts.clear();
            StylSharedPrefs.setSaleAlertLastCacheRequestUrl(null);
            getSaleAlertResponse();
            saleAlertAdapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "already refresh");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so broadcasts sent while the
        // fragment is paused are not received here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(saleAlertReceiver, new IntentFilter(ACTION_SALE_ALERT_ON_ITEM));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(saleAlertReceiver);
    }

    private void resetSaleCount() {
        // Skipped when detached; otherwise the cast assumes the host is a HomeActivity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).updateSaleCount(0);
        }
    }

    /**
     * On each broadcast the sale count is reset to 0, the extras are logged and a dialog shows the
     * extras' type and message, which must both be present because toString is called on them.
     * REFRESH restarts from page 1 without clearing the cache URL, so the cached first page may
     * show before the network reply.
     */
    BroadcastReceiver saleAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "saleAlertReceiver onReceive");
            resetSaleCount();
            Bundle extras = intent.getExtras();
            for (String key : intent.getExtras().keySet()) {
                Object value = extras.get(key);
                Log.d(TAG, key + "=" + value);
            }

            DialogPrompt dialogPrompt = new DialogPrompt(extras.get("type").toString(), extras.get("message").toString(), getActivity(), true, "CANCEL", "REFRESH");
            dialogPrompt.setOnDialogClickListenrer(new DialogEventListener() {
                @Override
                public void onOkButtonClick() {
                    page = 1;
                    saleAlerts.clear();
                    getSaleAlertResponse();
                }

                @Override
                public void onCancelButtonClick() {
                }
            });
            dialogPrompt.showDialog();
        }
    };

    /**
     * Handles the header's back button in three cases. In selection mode each selected item's flag
     * is flipped back (all are set, so all become unselected) and the normal header is restored.
     * Otherwise false opens the home menu and true closes it; the true branch casts without
     * checking the activity type.
     */
    public void performBackAction(boolean isAwayUpdate) {
        if (selectedPostionList.size() > 0) {
            Log.i(TAG, "if condition");
            for (int i = 0; i < selectedPostionList.size(); i++) {
                saleAlerts.get(selectedPostionList.get(i)).setSelect(!saleAlerts.get(selectedPostionList.get(i)).isSelect());
            }
            selectedPostionList.clear();
            saleAlertAdapter.notifyDataSetChanged();
            defaultActionBarSet();
        } else if (!isAwayUpdate) {
            Log.i(TAG, "else condition");

            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).openMenu();
            }
        } else {
            ((HomeActivity) activity).closeMenu();
        }
    }

    /**
     * Flips the item's selected flag and adds or removes its index. The index is boxed so
     * remove(Object) removes that value, not the element at that index. Example: tapping 3 then 5
     * gives [3, 5] and a header of "2"; tapping 3 again leaves [5] and "1".
     */
    private void selectItem(int position) {
        saleAlerts.get(position).setSelect(!saleAlerts.get(position).isSelect());
        if (selectedPostionList.contains(new Integer(position))) {
            selectedPostionList.remove(new Integer(position));
        } else {
            selectedPostionList.add(new Integer(position));
        }
        saleAlertAdapter.notifyDataSetChanged();
        // Selection header: colored background, the selected count as the title, the delete button
        // shown and the title's leading icon removed. When nothing is left selected, the default
        // header returns.
        if (selectedPostionList.size() > 0) {
            rlHeaderBackground.setBackgroundColor(getResources().getColor(R.color.messages_header_background));
            txtHeader.setTextColor(getResources().getColor(R.color.white));
            txtHeader.setText(selectedPostionList.size() + "");
            imgBttnDelete.setVisibility(View.VISIBLE);
            imgBttnBack.setImageResource(R.drawable.ic_back_white);
            txtHeader.setPadding(Utility.getPixelValueFromDp(20, getActivity()), 0, 0, 0);
            txtHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            defaultActionBarSet();
        }
    }

    /**
     * Sends the selected alerts' product ids in a POST. Both the body and the success handler read
     * selectedPostionList and saleAlerts, so these must not change between sending and the
     * response. Offline, it only shows a toast and sends nothing.
     */
    private void deleteApiHit() {
        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            return;
        }
        showProgressDialog();
        String stringUrl = "https://www.shopapp.example/api/v2/sale_alerts/destroy_sale_alerts";
        String encodedUrl = Utility.encodeUrl(stringUrl);
        StringRequest postRequest = new StringRequest(Request.Method.POST, encodedUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                Log.d(TAG + "1", response);
                try {
                    // If the reply is not JSON with a message, only the toast is skipped; the
                    // local removal below still runs.
                    JSONObject jsonObject = new JSONObject(response);
                    Utility.showToast(getActivity(), jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The selected alerts are collected as objects first and removed together, because
                // removing one index at a time would shift the indexes of the ones not yet
                // removed.
                List<SaleAlert> removedIds = new ArrayList<>();
                for (int i = 0; i < selectedPostionList.size(); i++) {
                    removedIds.add(saleAlerts.get(selectedPostionList.get(i)));
                }
                saleAlerts.removeAll(removedIds);
                selectedPostionList.clear();
                if (saleAlerts.size() == 0) {
                    txtNoRecordFound.setVisibility(View.VISIBLE);
                }
                defaultActionBarSet();
                saleAlertAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse()");
                hideProgressDialog();
                // On failure the selection and list are left as they were, so the user can confirm
                // the delete again.
                Utility.checkErrorResponse(error, getActivity());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = Utility.getHeaders();
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds the JSON by hand, with a comma after each id except the last. Example:
                // selected product ids 11 and 42 give {"product_ids": ["11","42"]}; an empty
                // selection gives an empty array.
                StringBuilder builder = new StringBuilder("{\"product_ids\": [");
                for (int i = 0; i < selectedPostionList.size(); i++) {

                    if (i < selectedPostionList.size() - 1) {
                        builder.append("\"" + saleAlerts.get(selectedPostionList.get(i)).getProductId() + "\",");
                    } else {
                        builder.append("\"" + saleAlerts.get(selectedPostionList.get(i)).getProductId() + "\"");
                    }
                }
                builder.append("]}");
                Log.i("Body", builder.toString());
                return builder.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        Log.i(TAG, postRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(postRequest);
    }

    /**
     * Restores the normal header: white background, black title, navigation icons and a hidden
     * delete button. It undoes every change selectItem makes.
     */
    private void defaultActionBarSet() {
        rlHeaderBackground.setBackgroundColor(getResources().getColor(R.color.white));
        txtHeader.setTextColor(getResources().getColor(R.color.text_black));
        txtHeader.setText(getString(R.string.sidebar_sale_alerts));
        txtHeader.setPadding(0, 0, 0, 0);
        imgBttnBack.setImageResource(R.drawable.ic_nav_app);
        imgBttnDelete.setVisibility(View.GONE);
        txtHeader.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_style_nav_app), null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale_alert, container, false);
    }

    /**
     * Builds the page URL, appending after_date when a last alert date is stored. Only page 1
     * shows cached data, checks the network and shows the header progress bar. Later pages skip
     * the network check, so offline they end in the error listener.
     */
    public void getSaleAlertResponse() {

        Log.e(TAG, "page ==   " + page);

        StringBuilder builder = new StringBuilder("https://www.shopapp.example/api/v2/sale_alerts?page=" + page);
        if (StylSharedPrefs.getSaleAlertLastUpadte() != null) {
            builder.append("&after_date=" + StylSharedPrefs.getSaleAlertLastUpadte());
        }
        url = Utility.encodeUrl(builder.toString());

        if (page == 1) {
            if (StylSharedPrefs.getSaleAlertLastCacheRequestUrl() != null) {
                // The saved URL goes to loadCachedData; parseCachedData below handles a cached
                // reply with isNetworkAvail false, so the cached page never advances page.
                loadCachedData(StylSharedPrefs.getSaleAlertLastCacheRequestUrl());
                txtNoRecordFound.setVisibility(View.GONE);
            }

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
                        parseSaleAlertResponse(response, true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors also end the grid's load-more state and the header progress, which are
                // otherwise ended by the parsing path.
                Utility.checkErrorResponse(volleyError, getActivity());
                hideHeaderProgressBar();
                gridView.onLoadMoreComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

        };
        Log.d(TAG, "Url = " + request.getUrl());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    @Override
    protected void parseCachedData(String url, String response) {
        super.parseCachedData(url, response);
        parseSaleAlertResponse(response, false);
    }

    @Override
    public void onRefresh() {

        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
        }

        txtHeader.setVisibility(View.VISIBLE);
        txtHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_black, null));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        if (stack_icon != null) {
            stack_icon.setVisibility(View.GONE);
        }

        if (profile_image != null) {
            profile_image.setVisibility(View.GONE);
        }

        if (stack_icon_parent_layout != null) {
            stack_icon_parent_layout.setVisibility(View.GONE);
        }
        if (activity.findViewById(R.id.comaprisonlayout) != null) {
            activity.findViewById(R.id.comaprisonlayout).setVisibility(View.GONE);
        }

        if (imgBttnRight != null) {
            imgBttnRight.setVisibility(View.GONE);
        }
    }

    /**
     * The progress bar is hidden even for a null response, but only a non-null one ends the
     * load-more state. JSON that fails to parse is only printed.
     */
    private void parseSaleAlertResponse(String response, boolean isNetworkAvail) {
        hideHeaderProgressBar();
        Log.d(TAG, "Sale : response = " + response);
        if (response != null) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                saleAlertParsing(jsonObject, isNetworkAvail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            gridView.onLoadMoreComplete();
        }
    }

    /**
     * Example: the network returns 10 alerts for page 1. The list is cleared, the cache URL saved,
     * no repeats are found, 10 alerts are added and page becomes 2. A cached page 1 fills the list
     * the same way but leaves page at 1, so the network reply that follows clears and replaces it.
     */
    private void saleAlertParsing(JSONObject jObj, boolean isNetworkAvail) {

        Log.d(TAG, "Sale Alert Response = " + jObj.toString());

        try {

            Gson gson = new Gson();
            List<SaleAlert> tempSaleAlertPostList = Arrays.asList(gson.fromJson(jObj.getJSONArray("sale_alerts").toString(), SaleAlert[].class));

            // An empty page does not advance page. An empty first page from the network clears
            // the entries shown from cache.
            if (tempSaleAlertPostList.size() > 0) {
                if (page == 1) {
                    saleAlerts.clear();
                    saleAlertAdapter.notifyDataSetChanged();
                    // This checks the device's connection, not isNetworkAvail, so a cached parse
                    // while online also stores the current url.
                    if (isNetworkAvailable()) {
                        StylSharedPrefs.setSaleAlertLastCacheRequestUrl(url);
                    }
                }

                // Skip the whole page if any item is already shown
                boolean isRepeat = false;
                for (int i = 0; i < tempSaleAlertPostList.size(); i++) {
                    // Uses SaleAlert's equals; one match drops the entire page.
                    if (saleAlerts.contains(tempSaleAlertPostList.get(i))) {
                        isRepeat = true;
                        break;
                    }
                }

                if (isRepeat) {
                    // Returning here also skips the empty-label update, the adapter refresh and
                    // saving last_alert_date.
                    return;
                }

                // Increase page
                if (isNetworkAvail) {
                    page++;
                }
                gridView.setVisibility(View.VISIBLE);
                saleAlerts.addAll(tempSaleAlertPostList);
                gridView.onLoadMoreComplete();

            } else if (page == 1 && isNetworkAvail) {
                saleAlerts.clear();
            }
            // The empty label appears only when nothing is shown on page 1. After at least one
            // page it stays hidden even if a later page is empty.
            if (saleAlerts.size() == 0 && page == 1) {
                Log.e(TAG, "No Record Found");
                txtNoRecordFound.setVisibility(View.VISIBLE);
            } else {
                txtNoRecordFound.setVisibility(View.GONE);
            }

            saleAlertAdapter.notifyDataSetChanged();
            // Stored in StylSharedPrefs and sent as after_date on every later request. If the key
            // is missing, the JSONException comes after the list and adapter are already updated.
            String lastAlertDate = jObj.getString("last_alert_date");
            Log.e(TAG + "1", lastAlertDate);
            StylSharedPrefs.setSaleAlertLastUpadte(lastAlertDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Assumes the activity is still attached and is a HomeActivity.
        super.onDestroy();
        ((HomeActivity) getActivity()).setNavigationListenrer();
    }

    /**
     * Confirmation dialog for deletion. The message uses the singular text only when exactly one
     * alert is selected. OK dismisses and then sends the delete; Cancel only dismisses.
     */
    private void alertDialog(String msg) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sale_alert, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.setView(view);

        TextView textView = (TextView) view.findViewById(R.id.textView1);
        TextView txtDialogMessage = (TextView) view.findViewById(R.id.txtDialogMessage);
        TextView txtOk = (TextView) view.findViewById(R.id.txtOk);
        TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
        txtCancel.setTextColor(getResources().getColor(R.color.cancel_textColor));
        textView.setText(msg);
        txtDialogMessage.setText(selectedPostionList.size() == 1 ? getResources().getString(R.string.remove_single_sale_alerts) : getResources().getString(R.string.remove_multipe_sale_alerts));
        txtCancel.setText(getResources().getString(R.string.cancel));
        view.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteApiHit();
            }
        });
        dialog.show();
    }
}
