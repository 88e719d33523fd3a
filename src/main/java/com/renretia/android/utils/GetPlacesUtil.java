/*
 * Sends Google Places autocomplete and place-details requests through the shared Volley queue in
 * ServiceLocator. getPlaces refills the list it shares with the adapter on each answer and then
 * notifies the adapter. getDetailOfPlaces turns the answer into an AddressBean for the listener
 * set by setLocationFindListenrer. getPlaces needs the two-argument constructor, because it uses
 * both adapter and list.
 */
package com.renretia.android.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.adapter.GooglePlacesAutocompleteAdapter;
import com.renretia.android.callbacks.LocationFindListenrer;
import com.renretia.android.location.AddressBean;
import com.renretia.android.pojo.PlacesBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

/**
 * Google Places web API: place suggestions for typed text into the location field's list and
 * adapter, and the coordinates of a picked place to the LocationFindListenrer.
 */
public class GetPlacesUtil {

    /**
     * Used as the Volley tag of autocomplete requests, so that getPlaces can cancel the ones still
     * pending.
     */
    private static final String TAG = GetPlacesUtil.class.getSimpleName();
    private static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";
    /**
     * Each request appends "autocomplete/json" or "details/json" and its query string to this
     * base.
     */
    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";

    private GooglePlacesAutocompleteAdapter adapter;
    private ArrayList<PlacesBean> list;
    /**
     * May stay unset; each details callback checks it for null before calling it.
     */
    private LocationFindListenrer listenrer;

    public GetPlacesUtil() {
    }

    /**
     * Suggestions are put into list, the list the adapter shows.
     */
    public GetPlacesUtil(GooglePlacesAutocompleteAdapter adapter, ArrayList<PlacesBean> list) {
        this.adapter = adapter;
        this.list = list;
    }

    public void setLocationFindListenrer(LocationFindListenrer listenrer) {
        this.listenrer = listenrer;
    }

    /**
     * Replaces the suggestions with those for input. An earlier query still running is dropped, so
     * only the latest text's answer is shown.
     */
    public void getPlaces(String input) {
        // Cancels every request tagged TAG, which means earlier autocomplete queries only; details
        // requests carry no tag and are left running.
        ServiceLocator.VolleyRequestQueue.cancelAll(TAG);
        StringRequest request = new StringRequest(Request.Method.GET,
                PLACES_URL + "autocomplete/json?input=" + encode(input) + "&key=" + PLACES_API_KEY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared before parsing, so a parse failure or a status other
                        // than "OK" (such as "ZERO_RESULTS") leaves it empty rather than showing
                        // old suggestions.
                        list.clear();
                        try {
                            JSONObject json = new JSONObject(response);
                            if ("OK".equals(json.optString("status"))) {
                                // Gson maps each object of the "predictions" array onto one
                                // PlacesBean, in the order the service sent them.
                                list.addAll(Arrays.asList(new Gson().fromJson(json.getJSONArray("predictions").toString(), PlacesBean[].class)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after failures too, so that the adapter shows the cleared list.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error leaves the list and adapter untouched, so the previous
                        // suggestions stay on screen.
                        Log.e(TAG, "Places autocomplete failed", error);
                    }
                });
        request.setTag(TAG);
        request.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    /**
     * Looks the picked place up and reports its coordinates with description as the complete
     * address, or onError.
     */
    public void getDetailOfPlaces(String placeId, final String description) {
        StringRequest request = new StringRequest(Request.Method.GET,
                PLACES_URL + "details/json?placeid=" + encode(placeId) + "&key=" + PLACES_API_KEY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A missing "result", "geometry" or "location" object throws a
                            // JSONException, which the catch below reports as onError.
                            JSONObject location = new JSONObject(response).getJSONObject("result")
                                    .getJSONObject("geometry").getJSONObject("location");
                            AddressBean address = new AddressBean();
                            // Coordinates are stored as decimal strings; for example, 12.5 becomes
                            // "12.5".
                            address.setLatitude(String.valueOf(location.getDouble("lat")));
                            address.setLongitude(String.valueOf(location.getDouble("lng")));
                            // The address text comes from the caller's picked suggestion, not from
                            // this response.
                            address.setCompleteAddress(description);
                            if (listenrer != null) {
                                listenrer.onLocationFound(address);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listenrer != null) {
                                listenrer.onError();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listenrer != null) {
                            listenrer.onError();
                        }
                    }
                });
        // This request has no tag, so a later getPlaces does not cancel a lookup that is in
        // flight.
        request.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    private static String encode(String text) {
        try {
            // Form-encodes the text, so "New York" becomes "New+York". UTF-8 is always supported,
            // so the exception below is not expected to occur.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
