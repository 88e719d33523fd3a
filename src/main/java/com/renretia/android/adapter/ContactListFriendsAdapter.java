/*
 * Lists contacts, each with an invite button that posts a one-entry invitation form to the server.
 * When the response carries a non-empty message, the contact is marked invited and the list is
 * redrawn, so that row shows a disabled "invited" state. The host fragment supplies the activity,
 * the network check, the progress dialog and the offline toast.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.fragment.ContactListFriendsFragment;
import com.renretia.android.pojo.ContactDetails;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFriendsAdapter extends BaseAdapter {

    private ContactListFriendsFragment friendsFragment;
    /**
     * Read once in the constructor, so the fragment must already be attached to an activity.
     */
    private Activity activity;
    private ImageLoader imageLoader;
    private List<ContactDetails> contactDetailsList;

    private static final String TAG = ContactListFriendsAdapter.class.getSimpleName();

    public ContactListFriendsAdapter(ContactListFriendsFragment friendsFragment,
                                     List<ContactDetails> contactDetailsList) {
        super();
        this.friendsFragment = friendsFragment;
        activity = friendsFragment.getActivity();
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_follow__following);
        imageLoader = ImageLoader.getInstance();
        this.contactDetailsList = contactDetailsList;
    }

    @Override
    public int getCount() {
        return contactDetailsList.size();
    }

    @Override
    public ContactDetails getItem(int position) {
        return contactDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_friends_list, null);
            holder = new ViewHolder();
            holder.UserImage = (ImageView) convertView
                    .findViewById(R.id.imgUserPic);
            holder.inviteTxt = (TextView) convertView
                    .findViewById(R.id.invite_txt);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactDetails contactDetails = getItem(position);
        holder.nameText.setText(contactDetails.getName());

        // Every "/photo" is removed from the picture URL, so "contacts/12/photo" becomes
        // "contacts/12". An empty or null URL becomes null, and the loader then shows the default
        // drawable.
        String imageUrl = TextUtils.isEmpty(contactDetails.getPicUrl()) ? null : contactDetails.getPicUrl().replace("/photo", "");
        imageLoader.displayImage(imageUrl, holder.UserImage, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_follow__following));

        // Both branches set the text, enabled, selected and listener state, so a recycled row
        // never shows a stale invite state.
        if (getItem(position).isInvited()) {
            holder.inviteTxt.setText(R.string.invited);
            holder.inviteTxt.setOnClickListener(null);
            holder.inviteTxt.setEnabled(false);
            holder.inviteTxt.setSelected(true);
        } else {
            holder.inviteTxt.setText(R.string.invite);
            holder.inviteTxt.setEnabled(true);
            holder.inviteTxt.setSelected(false);
            holder.inviteTxt
                    .setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The position captured at bind time indexes into contactDetailsList
                            // when the request is built.
                            sendInvite(contactDetails, position);
                        }
                    });
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameText, inviteTxt;
        ImageView UserImage;
    }

    /**
     * Replaces the backing list by reference and redraws. Invite responses still pending update
     * the contact that was current when the request was sent.
     */
    public void swapCursor(List<ContactDetails> contactDetailsList) {
        this.contactDetailsList = contactDetailsList;
        notifyDataSetChanged();
    }

    private void sendInvite(ContactDetails contactDetails, int position) {

        Map<String, String> map = new HashMap<>();
        // Index 0 in the keys sends exactly one invitation, made of the name and email.
        map.put("user[friend_invitations_attributes][0][name]", contactDetails.getName());
        map.put("user[friend_invitations_attributes][0][friend_email_id]", contactDetails.getEmail());

        // When offline, only a toast is shown and no request is made.
        if (friendsFragment.isNetworkAvailable()) {
            submitInviteRequest(map, position);
        } else {
            friendsFragment.showNetworkErrorToast();
        }
    }

    private void submitInviteRequest(final Map<String, String> mParams, final int position) {
        // The contact is looked up now, so the callbacks act on this object rather than on a
        // position.
        final ContactDetails invitedContact = contactDetailsList.get(position);
        friendsFragment.showProgressDialog();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            Log.d(TAG, "Value -   " + entry.getKey() + "  -    " + entry.getValue());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.appserver.example/api/v2/friend_invitations/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " Responce - " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message = null;
                            // The contact is flagged only when the JSON has a non-empty message. A
                            // missing message or unparseable body leaves it uninvited, but the
                            // list still refreshes and the dialog still closes.
                            if (jsonObject.has("message"))
                                message = jsonObject
                                        .getString("message");
                            if (!TextUtils.isEmpty(message)) {
                                Utility.showToast(activity, message);
                                invitedContact.setIsInvited(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The refresh is posted to the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                        friendsFragment.hideProgressDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the contact stays uninvited, and the error goes to the shared handler
                // after the dialog closes.
                error.printStackTrace();
                friendsFragment.hideProgressDialog();
                Utility.checkErrorResponse(error, activity);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return mParams;
            }
        };
        Log.d(TAG, " url -- " + stringRequest.getUrl());
        // Uses the shared retry policy instead of Volley's default.
        stringRequest.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(stringRequest);
    }

}
