/*
 * Shows a paged message thread with one other user. It sends new messages and reloads the thread
 * when a push broadcast for that user arrives. getConversation builds the request URL from userID
 * and, for pages after the first, from the created_before cursor. The first page shows cached data
 * before asking the network. parseConversations reverses each page and puts it in front of
 * conversationList, the same list the adapter renders, and moves page, created_before,
 * isLoadcomplete and hasMoreData forward. sendMessage adds the message echoed by the server to the
 * end, and the broadcast receiver is registered in onResume and unregistered in onPause.
 */
package com.renretia.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.adapter.ConversationsAdapter;
import com.renretia.android.pojo.ConversationBean;
import com.renretia.android.utils.AppConstants;
import com.renretia.android.utils.Utility;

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
 * Handles clicks for both the send button and the back button. Header views such as txtHeader,
 * imgBttnLeft and txtNoRecordFound are not declared here, so they come from BaseFragment.
 */
public class ConversationFragment extends BaseFragment implements
        View.OnClickListener {

    public static final String TAG = "ConversationFragment";
    /**
     * Static, so every instance shares it and the fragment created last sets its value.
     */
    public static String userName;
    private ListView listView;
    private ImageButton imgBttnMsgSend;
    private EditText edtMessage;
    private List<ConversationBean> conversationList;
    private ConversationsAdapter conversationsAdapter;
    /**
     * page 1 means the newest messages. page goes up by one after each non-empty network page and
     * is reset to 1 when this user's message broadcast arrives.
     */
    private int userID, page;
    private Bundle arguments;
    private String lastSavedName;
    private TextView txtLoadMore;
    /**
     * isLoadcomplete is false while a fetch is in flight and true after a network response or
     * error; the scroll listener offers "load more" only when it is true. hasMoreData turns false
     * once a network page returns fewer than 10 messages.
     */
    private boolean isLoadcomplete, hasMoreData;
    /**
     * created_before holds the created_on of the message at index 0, the oldest one shown, and is
     * sent as the cursor for the next older page.
     */
    private String created_before, otheruserImageURl;
    private ProgressBar pbLoadMore;


    // Reloads the conversation when a message from this user arrives, otherwise shows a notification
    private BroadcastReceiver conversationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose extras carry type "Message" are handled; any other broadcast on
            // this action is ignored.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type") && intent.getExtras().get("type").equals("Message")) {
                // Stays -1 when the extras have no user_id, so such a message falls to the
                // notification branch unless userID is also -1.
                int message_sender_id = -1;
                if(intent.getExtras().containsKey("user_id")){
                    message_sender_id= Integer.valueOf(intent.getExtras().get("user_id").toString());
                }
                if(message_sender_id==userID){
                    // Resets paging so getConversation loads the newest page again;
                    // parseConversations clears the list because page is 1.
                    page=1;
                    isLoadcomplete=false;
                    hasMoreData=true;
                    pbLoadMore.setVisibility(View.GONE);
                    txtLoadMore.setVisibility(View.GONE);
                    getConversation();
                    // The filter is registered with a priority, and stopping the ordered broadcast
                    // here keeps lower-priority receivers from getting a message that is already
                    // on screen.
                    abortBroadcast();
                }else{
                    // Messages from any other user still produce a notification.
                    Utility.sendNotification(getContext(), intent.getExtras(),"Message");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set; with none, getString below would throw a
        // NullPointerException.
        arguments = getArguments();
        userName = arguments.getString("intent_key_user_name");
        page = 1;
        conversationList = new ArrayList<>();
        isLoadcomplete = false;
        hasMoreData = true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params of the XML root are not applied.
        return inflater.inflate(R.layout.fragment_conversations, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initializeViews uses getView(), so it can run only after onCreateView has returned the
        // view, which is true by this callback.
        initializeViews(getView());
        if (activity != null && activity instanceof ConversationActivity) {
            ((ConversationActivity) activity).setOverLayTheme(false);
            ((ConversationActivity) activity).setHeaderGone(View.VISIBLE);

        }
        Utility.hideProgressDialog();
        if(profile_image!=null){
            profile_image.setVisibility(View.GONE);
        }

    }

    private void setListViewScrollListenrer() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // i is the first visible row. When row 0 is visible and no load is in flight, the
                // "load more" text appears if more data exists and the spinner is hidden; with no
                // more data, the whole rlLoadMore area is hidden. Scrolling to row 2 hides both
                // again.
                if (conversationList.size() > 0) {
                    if (i == 0 && isLoadcomplete) {
                        if (hasMoreData && pbLoadMore.getVisibility() == View.GONE)
                            txtLoadMore.setVisibility(View.VISIBLE);
                        else if (!hasMoreData)
                            getView().findViewById(R.id.rlLoadMore).setVisibility(View.GONE);
                    } else if (2 == i) {
                        pbLoadMore.setVisibility(View.GONE);
                        txtLoadMore.setVisibility(View.GONE);

                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Priority 3 sets where this receiver runs in an ordered broadcast. The permission limits
        // senders to apps holding AppConstants.PERMISSION_APP_BROADCAST.
        IntentFilter filter = new IntentFilter("actionformessage");
        filter.setPriority(3);
        if (activity != null) {

            activity.registerReceiver(conversationUpdateReceiver, filter, AppConstants.PERMISSION_APP_BROADCAST, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activity != null) {
            // Pairs with registration in onResume, so the receiver is active only while the
            // fragment is resumed.
            activity.unregisterReceiver(conversationUpdateReceiver);

        }
    }

    void initializeViews(View v) {
        // Reads userID here rather than in onCreate, so userID is 0 until the view exists and the
        // receiver is never registered before that.
        userID = arguments.getInt("intent_key_user_id");
        otheruserImageURl=arguments.getString("intent_key_user_image");
        // The adapter gets the same list instance, so every change to conversationList must be
        // followed by notifyDataSetChanged.
        conversationsAdapter = new ConversationsAdapter(activity, conversationList,otheruserImageURl);
        edtMessage = (EditText) v.findViewById(R.id.edtMessage);
        txtLoadMore = (TextView) getView().findViewById(R.id.txtLoadMore);
        pbLoadMore = (ProgressBar) getView().findViewById(R.id.pbLoadMore);
        txtNoRecordFound = (TextView) v.findViewById(R.id.txtNoRecordFound);
        listView = (ListView) v.findViewById(R.id.list);
        imgBttnMsgSend = (ImageButton) v.findViewById(R.id.imgBttnMsgSend);
        // Keeps the header text from before this screen so onDestroy can put it back.
        lastSavedName = txtHeader.getText().toString();
        txtHeader.setText(arguments.getString("intent_key_user_name").toUpperCase());
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        imgBttnLeft.setOnClickListener(this);
        if(stack_icon_parent_layout!=null) stack_icon_parent_layout.setVisibility(View
                .GONE);
        imgBttnMsgSend.setOnClickListener(this);
        setListViewScrollListenrer();
        listView.setAdapter(conversationsAdapter);
        // Fetches only when the list is empty, so a recreated view keeps the messages already held
        // by the fragment.
        if (conversationList.size() == 0)
            getConversation();

        // Each tap asks for the next older page using the current page and created_before.
        txtLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getConversation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgBttnMsgSend) {
            Utility.hideSoftInputKeyboard(activity, edtMessage);
            // Text made only of whitespace counts as blank and is rejected.
            if (edtMessage.getText().toString().trim().length() == 0)
                Utility.showToast(activity, "Message cannot be left blank.");
            else if (isNetworkAvailable()) {
                // The button stays disabled until the response or error listener enables it again,
                // which blocks duplicate sends.
                imgBttnMsgSend.setClickable(false);
                sendMessage();
            } else showNetworkErrorToast();
        }
        if (v == imgBttnLeft) {
            try {
                Utility.hideSoftInputKeyboard(activity, edtMessage);
                // Hosted in ConversationActivity, the back button closes the whole activity;
                // otherwise it acts as a normal back press.
                if (activity instanceof ConversationActivity) {
                    getActivity().finish();
                } else activity.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Utility.hideSoftInputKeyboard(activity, edtMessage);
    }

    private void sendMessage() {
        showHeaderProgressBar();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.appserver.example/api/v2/messages/", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideHeaderProgressBar();
                        imgBttnMsgSend.setClickable(true);
                        txtNoRecordFound.setVisibility(View.GONE);
                        // The input is cleared only after the server accepts the message, so on
                        // error the typed text stays.
                        edtMessage.setText("");
                        Log.d(TAG, "onresponse " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Gson gson = new Gson();
                            // The server returns the stored message under "message". Adding it at
                            // the end keeps the newest message at the bottom, and the next line
                            // scrolls to it.
                            ConversationBean latestConversationBean = gson.fromJson(jsonObject.getJSONObject
                                    ("message").toString(), ConversationBean.class);
                            Log.i("body is ", latestConversationBean.getBody());
                            conversationList.add(conversationList.size(), latestConversationBean);
                            conversationsAdapter.notifyDataSetChanged();
                            listView.setSelection(conversationsAdapter.getCount() - 1);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                imgBttnMsgSend.setClickable(true);
                Log.e(TAG, "onErrorResponse()");
                hideHeaderProgressBar();
                Utility.checkErrorResponse(volleyError, activity);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds {"message":{"body":<text>,"recipient_id":userID}} from the input field as
                // it is when Volley asks for the body.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    JSONObject messageJsonObject = new JSONObject();
                    messageJsonObject.put("body", edtMessage.getText().toString());
                    messageJsonObject.put("recipient_id", userID);
                    jsonObject.put("message", messageJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Log.i("Body", jsonObject.toString());
                return jsonObject.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        Log.i(TAG, stringRequest.getUrl());

        // Adding String request to request queue
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

    /**
     * Shows the list's small spinner when true and hides it when false.
     */
    private void enableLoadMore(boolean isEnble) {
        pbLoadMore.setVisibility(isEnble ? View.VISIBLE : View.GONE);
    }

    private void getConversation() {

        isLoadcomplete = false;
        txtLoadMore.setVisibility(View.GONE);
        // The spinner appears only when messages are already listed, that is, when loading older
        // pages; the first load uses the header progress bar.
        enableLoadMore(conversationList.size()!=0);
        StringBuilder url_builder = new StringBuilder("https://www.appserver.example/api/v2/messages/" + userID);
        // For example, with page 2 and created_before X the URL becomes
        // .../messages/<userID>?created_before=X.
        if (page != 1) url_builder.append("?created_before=" + created_before);
        if (page == 1) {
            // Page 1 shows cached data first. Offline, it returns after the cache and sends no
            // request, while later pages send their request anyway.
            loadCachedData(Utility.encodeUrl(url_builder.toString()));
            if (isNetworkAvailable())
                showHeaderProgressBar();
            else {
                showNetworkErrorToast();
                return;
            }
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Utility.encodeUrl(url_builder.toString()), new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, response);
                        hideHeaderProgressBar();
                        // Parses with isDataFromNetwork true so page and hasMoreData advance, then
                        // tells the server the thread was read.
                        parseConversations(response, true);
                        callMarkAsReadApi();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Marks the load finished even on failure, so the scroll listener can offer "load
                // more" again.
                isLoadcomplete = true;
                enableLoadMore(false);
                hideHeaderProgressBar();
                Utility.checkErrorResponse(volleyError, activity);
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.i(TAG, stringRequest.getUrl());

        // Adding String request to request queue
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

    private void callMarkAsReadApi() {
        StringBuilder url_builder = new StringBuilder("https://www.appserver.example/api/v2/messages/mark_as_read/");
        // No getBody override here, so Volley sends getParams as a form-encoded body with
        // id=userID. Errors are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.encodeUrl(url_builder.toString()), new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(userID));
                return params;
            }
        };
        Log.i(TAG, stringRequest.getUrl());

        // Adding String request to request queue
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }


    /**
     * Cached data enters with isDataFromNetwork false. It can fill the list and set
     * created_before, but never changes page, hasMoreData or isLoadcomplete.
     */
    private void parseConversations(String response, boolean isDataFromNetwork) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("messages");
            // On page 1 the old content is replaced, so the network copy of the first page
            // overwrites what the cache showed.
            if (page == 1) {
                conversationList.clear();
                conversationsAdapter.notifyDataSetChanged();
            }
            Gson gson = new Gson();
            List<ConversationBean> conversationBeans = Arrays.asList(gson.fromJson(jsonArray.toString(), ConversationBean[].class));
            // A network page of fewer than 10 messages is taken as the last one.
            if (conversationBeans.size() < 10) {
                if (isDataFromNetwork)
                    hasMoreData = false;
            }
            if (conversationBeans.size() > 0) {
                if (isDataFromNetwork)
                    page++;
                // Prepend the received page in reverse order
                List<ConversationBean> tmp = new ArrayList<>();
                for (int i = 0; i < conversationBeans.size(); i++) {
                    tmp.add(conversationBeans.get(conversationBeans.size() - i - 1));
                }
                conversationList.addAll(0, tmp);
                created_before = conversationList.get(0).getCreated_on();
                conversationsAdapter.notifyDataSetChanged();
                // Jumps to the last row even after loading older messages, so the view returns to
                // the bottom.
                listView.setSelection(conversationsAdapter.getCount() - 1);
                if (isDataFromNetwork)
                    isLoadcomplete = true;
            }
            txtNoRecordFound.setVisibility(conversationList.size() != 0 ? View.GONE : View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also runs after a JSON parse failure, so a malformed response still ends the in-flight
        // state.
        if (isDataFromNetwork)
            isLoadcomplete = true;
    }

    @Override
    protected void parseCachedData(String apiEndPoint, String response) {
        parseConversations(response, false);
    }

    @Override
    public void onRefresh() {
        if (activity != null && activity instanceof ConversationActivity)
            ((ConversationActivity) activity).setOverLayTheme(false);
        if (imgBttnLeft != null) {
            imgBttnLeft.setImageResource(R.drawable.ic_back);
            imgBttnLeft.setOnClickListener(this);
        }
        try {
            txtHeader.setVisibility(View.VISIBLE);
            txtHeader.setText(arguments.getString("intent_key_user_name").toUpperCase());
            txtHeader.setTextColor(ResourcesCompat.getColor(getResources(),R.color.text_black,null));
            if (activity instanceof ConversationActivity)
                ((ConversationActivity) activity).setOverLayTheme(false);
            changeVisibiltyActionBarItem(R.drawable.ic_back, true);
            if(stack_icon_parent_layout!=null ) stack_icon_parent_layout.setVisibility(View.GONE);
            Utility.hideProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null && activity instanceof ConversationActivity)
            ((ConversationActivity) getActivity()).setOverLayTheme(false);
        // Restores the header that this fragment changed: black text, the navigation icon and the
        // title saved in initializeViews.
        txtHeader.setTextColor(getActivity().getResources().getColor(R.color.text_black));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        if (lastSavedName != null)
            txtHeader.setText(lastSavedName);
    }
}
