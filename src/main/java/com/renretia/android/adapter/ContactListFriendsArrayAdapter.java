/*
 * Shows contacts as friend rows with a name, an avatar and an invite button, and sends email
 * invitations through a Volley POST built from the tapped contact's name and email. The owning
 * fragment supplies the network check, the progress dialog and the error toast, and it also
 * receives filter counts through ContactFilterAction. A response whose JSON holds a non-empty
 * "message" shows that text and marks the contact invited. The rows are then refreshed, so the
 * button redraws as disabled. Name filtering works on a copy of the list taken when getFilter is
 * first called, while swapCursor replaces the list that rows are read from.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFriendsArrayAdapter extends ArrayAdapter<ContactDetails> {

    private static final String TAG = ContactListFriendsArrayAdapter.class.getSimpleName();
    /**
     * Taken from the fragment at construction and used as the context for inflation, images,
     * toasts and the UI-thread refresh.
     */
    private Activity activity;
    private List<ContactDetails> contactDetailsList;
    private ImageLoader imageLoader;
    /**
     * The same fragment object as friendsFragment, seen only through the callback that receives
     * the filtered count.
     */
    private ContactFilterAction filterAction;
    /**
     * Built lazily by getFilter and then kept for the adapter's lifetime.
     */
    private Filter filter;
    private ContactListFriendsFragment friendsFragment;

    public ContactListFriendsArrayAdapter(ContactListFriendsFragment fragment, int resourceId
            , List<ContactDetails> list) {
        super(fragment.getActivity(), resourceId, list);
        this.filterAction = fragment;
        this.friendsFragment = fragment;
        this.activity = fragment.getActivity();
        this.contactDetailsList = list;

        // The placeholder drawable is passed to the loader setup here, before any row asks for an
        // image.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_follow__following);
    }

    @Override
    public int getCount() {
        // Count and items come from contactDetailsList, so after swapCursor the rows follow the
        // new list.
        return contactDetailsList.size();
    }

    @Override
    public ContactDetails getItem(int position) {
        return contactDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a contact and changes
        // when filtering removes rows above it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates only when the list offers no recycled view; otherwise the cached holder avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_friends_list, null);
            holder = new ViewHolder();
            holder.UserImage = (ImageView) convertView.findViewById(R.id.imgUserPic);
            holder.inviteTxt = (TextView) convertView.findViewById(R.id.invite_txt);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ContactDetails contactDetails = getItem(position);
        holder.nameText.setText(contactDetails.getName());
        String imageUrl = null;
        if (!TextUtils.isEmpty(contactDetails.getPicUrl())) {
            imageUrl = contactDetails.getPicUrl().replace("/photo", "");
        }
        imageLoader.displayImage(imageUrl, holder.UserImage, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_follow__following));

        // Both branches set the text, listener, enabled state and alpha because a recycled view
        // may still carry the other state; clearing the listener stops an invited row from sending
        // again.
        if (getItem(position).isInvited() == true) {
            holder.inviteTxt.setText(R.string.invited);
            holder.inviteTxt.setOnClickListener(null);
            holder.inviteTxt.setEnabled(false);
            holder.inviteTxt.setAlpha(.4f);
        } else {
            holder.inviteTxt.setAlpha(1f);
            holder.inviteTxt.setText(R.string.invite);
            holder.inviteTxt.setEnabled(true);
            holder.inviteTxt.setSelected(false);
            // The listener captures this bind's contact and position, and a recycled view gets a
            // fresh listener on its next bind.
            holder.inviteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInvite(contactDetails, position);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView UserImage;
        TextView nameText;
        TextView inviteTxt;
    }

    /**
     * Replaces the list reference and redraws; a filter that already exists keeps its earlier copy
     * and does not see the new list.
     */
    public void swapCursor(List<ContactDetails> list) {
        contactDetailsList = list;
        notifyDataSetChanged();
    }

    /**
     * Called from publishResults with the number of matched contacts, before those contacts are
     * re-added to the adapter.
     */
    public interface ContactFilterAction {
        void onContactFiltered(int contactFilteredCount);
    }

    private void sendInvite(ContactDetails details, int position) {
        Map<String, String> mParams = new HashMap<>();
        // Rails-style nested form keys with index 0, so each request carries exactly one
        // invitation.
        mParams.put("user[friend_invitations_attributes][0][name]", details.getName());
        mParams.put("user[friend_invitations_attributes][0][friend_email_id]", details.getEmail());

        // Without a network the request is never built and the progress dialog is never shown.
        if (friendsFragment.isNetworkAvailable()) {
            submitInviteRequest(mParams, position);
        } else {
            friendsFragment.showNetworkErrorToast();
        }
    }

    /**
     * To call invite service using volley
     */
    private void submitInviteRequest(final Map<String, String> mParams, final int position) {
        final ContactDetails invitedContact = contactDetailsList.get(position);
        // Shown before queueing; the success path and the error path both hide it, so every
        // finished request closes it.
        friendsFragment.showProgressDialog();
        // Debug log of each form field, which here means the contact's name and email.
        Set set = mParams.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()){
            Map.Entry mentry = (Map.Entry) iterator.next();
            Log.d(TAG, "Value -   " + mentry.getKey()+"  -    "+mentry.getValue());
        }


        // A POST whose form body comes from getParams and whose headers come from
        // Utility.getHeaders.
        StringRequest logInRequest = new StringRequest(Request.Method.POST,
                "https://www.invite-service.example/api/v2/friend_invitations/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley delivers this on the main thread by default, and the refresh
                        // posted below also runs there.
                        Log.d(TAG, " Responce - "+response);
                        String msg = null;
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // A body without "message" leaves msg null, which is treated like an
                            // empty message: no toast, and the contact stays uninvited.
                            if (jobj.has("message")) {
                                msg = jobj.getString("message");
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                Utility.showToast(activity, msg);
                                // Marks the contact that was tapped, even if the list was
                                // filtered or swapped while the request ran.
                                invitedContact.setIsInvited(true);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON skips the toast and the invited flag, but control
                            // still reaches the refresh and the dialog dismissal below.
                            e.printStackTrace();
                        }

                        // Runs whether or not the contact was marked, so the list redraws after
                        // every successful HTTP response.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                        friendsFragment.hideProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is hidden before Utility.checkErrorResponse handles the
                        // failure.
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
                // Volley URL-encodes this map into the POST body.
                return mParams;
            }
        };
        Log.d(TAG, " url -- "+ logInRequest.getUrl());
        // getHeaders is declared to throw AuthFailureError, so even this debug read of the headers
        // needs the catch.
        try {
            Log.d(TAG, " url getHeaders -- "+ logInRequest.getHeaders());
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        // Timeouts and retries follow the shared policy from ServiceLocator, and the request then
        // joins the shared Volley queue.
        logInRequest.setRetryPolicy(ServiceLocator.getRetryPolicy());
        ServiceLocator.VolleyRequestQueue.add(logInRequest);
    }

    @Override
    public Filter getFilter() {
        // The filter's copy is taken from contactDetailsList on this first call only.
        if (filter == null) {
            filter = new AppFilter<>(contactDetailsList);
        }

        return filter;
    }

    private class AppFilter<T> extends Filter {

        /**
         * A separate ArrayList, so clear() and add() in publishResults do not alter the items
         * being matched.
         */
        private ArrayList<T> sourceObjects;

        public AppFilter(List<T> objects) {
            sourceObjects = new ArrayList<>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }
        @Override
        protected FilterResults performFiltering(CharSequence chars) {

            // Matching is a case-insensitive substring test: the query "an" keeps "Anna" and "Dan"
            // but drops "Bob".
            chars = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (chars != null && chars.length() > 0) {
                ArrayList<T> filteredItems = new ArrayList<>();
                for (T object : sourceObjects) {
                    if (((ContactDetails) object).getName().toString().toLowerCase().contains(chars)) {
                        filteredItems.add(object);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query returns the whole copy itself, not a new list.
                synchronized (this) {
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering; the adapter is emptied, the fragment
            // is told the match count, and the matches are added back one by one before the list
            // is invalidated.
            ArrayList<ContactDetails> objects = (ArrayList<ContactDetails>) results.values;
            notifyDataSetChanged();
            clear();
            filterAction.onContactFiltered(objects.size());
            for (int i = 0, l = objects.size(); i < l; i++)
                add(objects.get(i));
            notifyDataSetInvalidated();
        }


    }
}
