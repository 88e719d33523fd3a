/*
 * Fetches a list of users from the inner-circle endpoint and shows them in a load-more list, with
 * a "no user" message when the list is empty. onCreate makes the backing list once, and
 * onActivityCreated sets up the shared header and views, then calls getInnerCircleData. That
 * method first renders any cached response, then, if the network is up, sends an authenticated
 * GET. Both the cached text (through parseCachedData) and the network reply go through
 * parseInnerCircleList, which replaces the list contents. onDestroy puts the host activity's
 * header back to its navigation state.
 */
package com.renretia.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.UserInnerCircleAdapter;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInnerCircleFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = FriendsFragment.class.getSimpleName();
    public static final String KEY_USER_LIST = "key_user_list";
    private LoadMoreListView listView;
    private ArrayList<User> innerCircleList;
    private UserInnerCircleAdapter listAdapter;

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one list instance is kept for the fragment's life; later steps clear and refill it
        // in place rather than replacing it.
        innerCircleList = new ArrayList<User>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_inner_circle, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emptied each time the view is rebuilt, so entries from an earlier view are not shown
        // before the new load fills the list again.
        innerCircleList.clear();
        imgBttnLeft.setImageResource(R.drawable.ic_back);

        txtHeader.setText(getString(R.string.my_inner_circle));
        listView = (LoadMoreListView) getView().findViewById(R.id.list);
        imgBttnLeft.setOnClickListener(this);
        listView.setAdapter(listAdapter);
        txtNoRecordFound = (TextView) getView().findViewById(R.id.txtNoRecordFound);
        txtNoRecordFound.setText(getString(R.string.no_user_in_inner_circle));
        getInnerCircleData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtnLeft:
                if (activity != null) {
                    // The back button pops this fragment off the back stack at once.
                    activity.getSupportFragmentManager().popBackStackImmediate();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header views belong to the host activity, so the title, icon, navigation listener
        // and edit-text layout changed for this screen are restored here; the cast needs the host
        // to be a HomeActivity.
        txtHeader.setText(getString(R.string.sidebar_inner_circle));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        ((HomeActivity) activity).setNavigationListenrer();

        headerEdtitTextLayout.setVisibility(View.GONE);
    }

    private void getInnerCircleData() {
        // Cached data is rendered before the network check, so an offline user still sees the last
        // stored list before the error toast.
        loadCachedData("https://www.api-server.example/api/v2/inner_circles/inner_circle_friend_list/");
        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            return;
        }
        showHeaderProgressBar();
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.api-server.example/api/v2/inner_circles/inner_circle_friend_list/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideHeaderProgressBar();
                parseInnerCircleList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideHeaderProgressBar();
                // On failure the list's load-more footer is also finished, so it does not stay in
                // its loading state.
                listView.onLoadMoreComplete();
                Utility.checkErrorResponse(error, activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };

        Log.i(TAG, "URL =  " + request.getUrl());
        ServiceLocator.VolleyRequestQueue.add(request);
    }

    private void parseInnerCircleList(String responseStr) {
        try {
            Log.d(TAG, responseStr);
            JSONObject json = new JSONObject(responseStr);

            // A reply without a "users" key leaves the list and empty view as they were; with the
            // key, the list is fully replaced, e.g. an empty array empties it and shows the
            // no-record text.
            if (json.has("users")) {
                innerCircleList.clear();

                JSONArray array = json.getJSONArray("users");
                Gson gson = new Gson();
                User[] friendArray = gson.fromJson(array.toString(), User[].class);
                innerCircleList.addAll(Arrays.asList(friendArray));
                txtNoRecordFound.setVisibility(innerCircleList.size() == 0 ? View.VISIBLE : View.GONE);
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEmptyViewVisibility() {
        // Does nothing when the list is null; otherwise the message shows only for zero entries.
        if (innerCircleList != null)
            txtNoRecordFound.setVisibility(innerCircleList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void parseCachedData(String tag, String responseStr) {
        parseInnerCircleList(responseStr);
    }
}
