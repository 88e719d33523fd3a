/*
 * Shows the user's inbox as a paged list fetched from the server, opens a tapped message, and lets
 * the user select rows and delete them. getMessages requests page `page` and passes the reply to
 * messageParsing, which merges the Gson-parsed array into messagesList; the adapter displays that
 * same list. Cached page-1 data reaches the same parser through parseCachedData. Each selection
 * flag lives on its MessagesInbox item, and setMultiSelection rebuilds selectedPositions and
 * selectedViewIdList from those flags and switches the activity-owned header between its selection
 * look and its default look. Deletion snapshots those lists, posts the ids, and removes the rows
 * on success.
 */
package com.renretia.android.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.renretia.android.R;
import com.renretia.android.activity.ConversationActivity;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.MessagesAdapter;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.pojo.MessagesInbox;
import com.renretia.android.utils.DemographicUtil;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.EnumConstants;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages listing of all messages received
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "MessageFragment";

    /**
     * Backing list handed to MessagesAdapter in onActivityCreated, so every change here must be
     * followed by notifyDataSetChanged to reach the screen.
     */
    private ArrayList<MessagesInbox> messagesList;

    private MessagesAdapter messagesAdapter;
    /**
     * Next page to request: reset to 1 in initializeView and advanced only when a network reply
     * carries at least one message, so an empty page is requested again on the next load-more.
     */
    private int page;
    private ArrayList<String> selectedViewIdList; // ids of the selected messages

    /**
     * Indexes into messagesList of the selected rows, kept in step with selectedViewIdList by
     * setMultiSelection; a non-empty list means the screen is in multi-select mode.
     */
    private ArrayList<Integer> selectedPositions;

    private LoadMoreListView listView;
    /**
     * Icon that changeToDefaultHeader puts back beside the header title; it must be loaded before
     * the first setMultiSelection call.
     */
    private Drawable ic_style_nav_app;

    private ProgressBar progressBar;
    private RelativeLayout rlHeaderBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created once here, so a recreated view in onActivityCreated reuses the
        // same instances.
        messagesList = new ArrayList<>();

        selectedViewIdList = new ArrayList<>();

        selectedPositions = new ArrayList<>();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideSearchButtonFromHeader();
        // The adapter wraps messagesList directly and must exist before initializeView, which
        // attaches it to the list view.
        messagesAdapter = new MessagesAdapter(activity, messagesList);

        initializeView(getView());
        ic_style_nav_app = getResources().getDrawable(R.drawable.ic_style_nav_app);

        // from homepage
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setOverLayTheme(false);
        }

        // from activity conversation
        if (activity instanceof ConversationActivity) {
            ((ConversationActivity) activity).setOverLayTheme(false);
            ((ConversationActivity) activity).setHeaderGone(0);
        }

        // Runs after the drawable is loaded because, with nothing selected, it falls through to
        // changeToDefaultHeader, which uses ic_style_nav_app.
        setMultiSelection();

    }

    private void initializeView(View view) {

        // the header belongs to the activity, not to this fragment's view
        rlHeaderBackground = (RelativeLayout) activity.findViewById(R.id.headerBackground);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
        listView = (LoadMoreListView) view.findViewById(R.id.list);
        // Both header buttons route to onClick, which tells them apart by identity; the delete
        // icon stays hidden until a row is selected.
        imgBttnLeft.setOnClickListener(this);
        imgBttnRight.setImageResource(R.drawable.ic_delete);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // set up header
        txtHeader.setText(getString(R.string.header_my_messages));
        imgBttnRight.setOnClickListener(this);

        listView.setAdapter(messagesAdapter);
        // Load-more simply calls getMessages again; the page number it uses has already been
        // advanced by the previous successful reply.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMessages();
            }
        });
        // set previous selected positions
        messagesAdapter.setSelectedPositions(selectedPositions);
        // The list is emptied before the first request so a recreated view starts again from page
        // 1 instead of showing stale rows.
        messagesList.clear();
        messagesAdapter.notifyDataSetChanged();

        // Page 1 makes getMessages read the cache and show the header progress bar.
        page = 1;

        getMessages();

        setListViewSelection();

        txtNoRecordFound.setText(getString(R.string.no_messages_found));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clicks can arrive after the fragment is detached, when activity is null.
                if (activity == null) {
                    return;
                }

                // if no position is selected we are not in multi selection mode

                if (selectedPositions.size() > 0) {

                    // While any row is selected, a tap toggles that row's selection instead of
                    // opening it.
                    selectForDelete(position);
                } else {
                    // Mentioned-comment and replied-comment messages open the commented post;
                    // every other type opens a conversation with the sender.
                    if (messagesList.get(position).getType() ==
                            EnumConstants.MessageType.MENTIONED_COMMENT.ordinal() ||
                            messagesList.get(position).getType() == EnumConstants.MessageType.REPLIED_COMMENT.ordinal()) {

                        Bundle bundle = new Bundle();
                        // All three ids are required; the post id is then parsed as an int and
                        // passed to DemographicUtil, which fetches the post detail.
                        if (!TextUtils.isEmpty(messagesList.get(position).getReply_id()) &&
                                !TextUtils.isEmpty(messagesList.get(position).getParent_id()) &&
                                !TextUtils.isEmpty(messagesList.get(position).getPost_id())) {
                            bundle.putString("reply_id", messagesList.get(position).getReply_id());
                            bundle.putString("parent_id", messagesList.get(position).getParent_id());
                            bundle.putString("key_from_message", "key_from_message");
                            bundle.putString("key_message_userid", String.valueOf(messagesList.get(position).getId()));
                            if (activity != null) {
                                DemographicUtil dgUnit =
                                        new DemographicUtil(activity,
                                                Integer.parseInt(messagesList.get(position).getPost_id()),
                                                DemographicUtil.LinkType.COMMENT.ordinal(), bundle);
                                dgUnit.getPostDetail();
                            }
                        } else {
                            Utility.showToast(activity, "Post id not found");
                        }

                    } else {
                        // Marks the row opened locally before launching the conversation, so it
                        // redraws as read without a server round trip.
                        messagesList.get(position).setIs_opened(true);
                        messagesAdapter.notifyDataSetChanged();
                        Intent intent = new Intent(getActivity(), ConversationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_key_user_name", messagesList.get(position).getUser().getName());
                        bundle.putInt("intent_key_user_id", messagesList.get(position).getUser().getId());
                        bundle.putString("intent_key_user_image", messagesList.get(position).getUser().getProfileImage());

                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }

                }

            }
        });

    }

    private void setListViewSelection() {

        // A long press is the only way into multi-select mode when nothing is selected yet.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {

                selectForDelete(position);

                // a long press toggles the selection and enters multi select mode
                return true;
            }
        });
    }

    /**
     * Flips the row's flag, then rebuilds the selection lists and header; for example selecting
     * rows 2 and 5 gives positions [2, 5] and header text "2".
     */
    private void selectForDelete(int index) {

        // toggle the selection state of the clicked message
        messagesList.get(index).setIsSelected(!messagesList.get(index).isSelected());
        setMultiSelection();

        messagesAdapter.notifyDataSetChanged();

    }

    /**
     * Scans the whole list rather than updating incrementally, so the lists always match the flags
     * on the items.
     */
    private void setMultiSelection() {
        selectedViewIdList.clear();
        selectedPositions.clear();

        for (int i = 0; i < messagesList.size(); i++) {
            if (messagesList.get(i).isSelected()) {
                selectedPositions.add(i);
                selectedViewIdList.add(String.valueOf(messagesList.get(i).getId()));
            }
        }

        // Selection look: colored header, count as title, visible delete button, white back icon,
        // 20 dp left padding and no title drawable.
        if (selectedViewIdList.size() > 0) {
            rlHeaderBackground.setBackgroundColor(getResources().getColor(R.color.messages_header_background));
            txtHeader.setTextColor(getResources().getColor(R.color.white));
            txtHeader.setText("" + selectedViewIdList.size());
            imgBttnRight.setVisibility(View.VISIBLE);
            imgBttnLeft.setImageResource(R.drawable.ic_back_white);
            txtHeader.setPadding(Utility.getPixelValueFromDp(20, activity), 0, 0, 0);
            txtHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        } else {
            changeToDefaultHeader();
        }
    }

    /**
     * Restores the white header, title text, black back icon and title drawable, and hides the
     * delete button.
     */
    private void changeToDefaultHeader() {

        rlHeaderBackground.setBackgroundColor(getResources().getColor(R.color.white));
        txtHeader.setTextColor(getResources().getColor(R.color.text_black));
        txtHeader.setText(getString(R.string.header_my_messages));
        txtHeader.setPadding(0, 0, 0, 0);
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        imgBttnRight.setVisibility(View.GONE);
        txtHeader.setCompoundDrawablesWithIntrinsicBounds(ic_style_nav_app, null, null, null);


    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header belongs to the activity and outlives this fragment, so its default look is
        // restored here.
        changeToDefaultHeader();
    }

    @Override
    public void onClick(View view) {
        if (view == imgBttnLeft) {
            performBackAction();
        } else if (view == imgBttnRight) {
            // Network is checked here before the dialog, again when OK is pressed, and again
            // inside deleteMesasges.
            if (isNetworkAvailable()) {
                confirmForDelete();
            } else {
                showNetworkErrorToast();
            }
        }
    }

    /**
     * In multi-select mode, back clears the selection instead of leaving the screen; otherwise it
     * pops the fragment back stack.
     */
    public void performBackAction() {
        if (selectedPositions.size() > 0) {

            for (int i = 0; i < selectedPositions.size(); i++) {
                messagesList.get(selectedPositions.get(i)).setIsSelected(false);
            }

            messagesAdapter.notifyDataSetChanged();
            // After the flags are cleared this rebuild finds nothing selected and restores the
            // default header.
            setMultiSelection();
            selectedPositions.clear();
            selectedViewIdList.clear();

        } else {
            try {
                // Any exception from popping the back stack is only logged.
                activity.getSupportFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteMesasges() {

        if (!isNetworkAvailable()) {
            showNetworkErrorToast();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Ids and row objects are copied now because getBody and the response run later, after the
        // selection lists may have been cleared or rebuilt.
        final List<String> deletingIds = new ArrayList<>(selectedViewIdList);
        // Rows are captured as objects, not positions, so removeAll matches them by equals
        // whatever their index is when the reply arrives.
        final List<MessagesInbox> removingViews = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            removingViews.add(messagesList.get(selectedPositions.get(i)));
        }
        String url = "https://www.app-host.example/api/v2/messages/destroy_notifications";

        url = Utility.encodeUrl(url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Shows the server's message text; if the reply is not valid JSON the
                            // error is only logged and the rows are still removed.
                            Utility.showToast(activity, jsonObject.getString("message"));

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Only a successful reply removes rows; on error the list and the
                        // selection stay unchanged.
                        messagesList.removeAll(removingViews);

                        selectedPositions.clear();
                        selectedViewIdList.clear();

                        // Rebuilds the selection from the remaining rows; with nothing selected it
                        // resets the header to its default look.
                        setMultiSelection();

                        // Only the empty state is switched on here; it is hidden again by
                        // messageParsing when rows return.
                        if (messagesList.size() == 0) {
                            txtNoRecordFound.setVisibility(View.VISIBLE);
                        }

                        messagesAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Also ends any load-more spinner that may be running on the list.
                listView.onLoadMoreComplete();
                Utility.checkErrorResponse(error, activity);
            }
        }) {

            /**
             * Passing some request body.
             */
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds the JSON body by hand; for ids "4" and "9" it yields {"ids": ["4","9"]},
                // and an empty list yields {"ids": []}.
                StringBuilder messageIds = new StringBuilder();

                messageIds.append("{\"ids\": [");
                for (int i = 0; i < deletingIds.size(); i++) {
                    if (i < deletingIds.size() - 1) {
                        messageIds.append("\"" + deletingIds.get(i) + "\",");
                    } else {
                        messageIds.append("\"" + deletingIds.get(i) + "\"");
                    }

                }

                messageIds.append("]}");

                Log.i("Body", messageIds.toString());

                return messageIds.toString().getBytes();

            }

            @Override
            public String getBodyContentType() {
                // Tells the server the hand-built body is JSON rather than form data.
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };

        Log.i(TAG, stringRequest.getUrl());

        ServiceLocator.VolleyRequestQueue.add(stringRequest);

    }

    /**
     * Parses a messages reply from either the network (isFreshData true) or the cache (false). On
     * page 1 the list is cleared first, so a cached page shown earlier is replaced by the network
     * page rather than duplicated. For example, the cache fills 10 rows with page still 1; the
     * network reply clears them, adds its 10 rows and moves page to 2; the next load-more appends
     * page 2.
     */
    private void messageParsing(String response, boolean isFreshData) {
        try {

            List<MessagesInbox> tempList;
            JSONObject jsonObject = new JSONObject(response);

            JSONArray jArrayData = jsonObject.getJSONArray("messages");

            Gson gson = new Gson();

            // Arrays.asList gives a fixed-size view; its items are copied into messagesList by
            // addAll.
            tempList = Arrays.asList(gson.fromJson(jArrayData.toString(), MessagesInbox[].class));

            if (page == 1) {
                messagesList.clear();
            }

            if (tempList.size() > 0) {
                if (isFreshData) {
                    page++;
                }
                messagesList.addAll(tempList);
            }

            // Visibility is recomputed on every parse, so a later non-empty page hides the empty
            // state.
            txtNoRecordFound.setVisibility(messagesList.size() == 0 ? View.VISIBLE : View.GONE);

            messagesAdapter.notifyDataSetChanged();

            Log.d(TAG, "Messages size = " + messagesList.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when parsing fails, so the load-more footer never stays stuck.
        listView.onLoadMoreComplete();
    }

    private void getMessages() {
        String url = "https://www.app-host.example/api/v2/messages/all_messages?page=" + page;
        url = Utility.encodeUrl(url);

        // Only the first page reads the cache, checks the network and shows the header progress
        // bar; later pages go straight to the request.
        if (page == 1) {
            loadCachedData(url);

            // The return comes after the cache load, so offline users still see cached page-1
            // messages.
            if (!isNetworkAvailable()) {
                showNetworkErrorToast();
                return;
            }
            showHeaderProgressBar();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);

                        hideHeaderProgressBar();
                        // Network replies pass true so the page counter advances.
                        messageParsing(response, true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideHeaderProgressBar();
                Log.e(TAG, "onErrorResponse()");
                // Ends the load-more footer on failure as well, allowing a retry from the same
                // page.
                listView.onLoadMoreComplete();
                Utility.checkErrorResponse(error, activity);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };

        Log.i(TAG, stringRequest.getUrl());
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

    private void confirmForDelete() {
        String positiveMsg;
        DialogPrompt showDialog;
        // Picks singular or plural wording from the number of selected rows.
        if (selectedPositions.size() == 1) {
            positiveMsg = getString(R.string.dialog_message_single_delete);
        } else {
            positiveMsg = getString(R.string.dialog_message_multiple_delete);
        }
        showDialog = new DialogPrompt(null, positiveMsg, activity, true, null, getString(R.string.confirm));

        showDialog.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                // Connectivity is checked again because it can change while the dialog is open.
                if (isNetworkAvailable()) {
                    deleteMesasges();
                } else {
                    showNetworkErrorToast();
                }
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        showDialog.showDialog();
    }

    @Override
    protected void parseCachedData(String url, String responseMessages) {
        // Cached data passes false, so the page counter is advanced only by the network reply for
        // the same page.
        messageParsing(responseMessages, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only HomeActivity gets its status bar adjusted; any exception from it is logged and
            // ignored.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).setStatusBarColorNoOverLap();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
