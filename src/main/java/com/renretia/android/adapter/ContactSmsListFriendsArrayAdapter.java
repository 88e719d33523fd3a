/*
 * Shows contacts as friend rows with a name, an avatar and an invite button, as the email list
 * does, but hands each invite tap to a SmsSentListener. The listener receives the contact, its
 * position and this adapter as an SmsNotifyListener, so it can call notifyList to redraw rows
 * after it changes the contact. A row shows as invited only when the contact's isInvited flag is
 * set, and this adapter never sets that flag itself. Name filtering runs over a copy of the list
 * taken when getFilter is first called, and match counts are reported to the fragment.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.callbacks.SmsNotifyListener;
import com.renretia.android.callbacks.SmsSentListener;
import com.renretia.android.fragment.ContactSmsListFriendsFragment;
import com.renretia.android.pojo.ContactDetails;
import com.renretia.android.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactSmsListFriendsArrayAdapter extends ArrayAdapter<ContactDetails> implements SmsNotifyListener {

    private static final String TAG = ContactSmsListFriendsArrayAdapter.class.getSimpleName();
    private Activity activity;
    private List<ContactDetails> contactDetailsList;
    private ImageLoader imageLoader;
    private ContactFilterAction filterAction;
    /**
     * Supplied by the caller and possibly a different object from the fragment; it alone decides
     * how the SMS is sent.
     */
    private SmsSentListener smsSentListener;

    private Filter filter;
    private ContactSmsListFriendsFragment friendsFragment;

    public ContactSmsListFriendsArrayAdapter(ContactSmsListFriendsFragment fragment, int resourceId
            , List<ContactDetails> list, SmsSentListener smsSentListener) {
        super(fragment.getActivity(), resourceId, list);
        this.filterAction = fragment;
        this.friendsFragment = fragment;
        this.activity = fragment.getActivity();
        this.contactDetailsList = list;
        this.imageLoader = ImageLoader.getInstance();
        this.smsSentListener = smsSentListener;
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_follow__following);
    }

    @Override
    public int getCount() {
        // Reads contactDetailsList, so swapCursor changes which rows show.
        return contactDetailsList.size();
    }

    @Override
    public ContactDetails getItem(int position) {
        return contactDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when filtering removes rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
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

        // Both branches reset every visual property because recycled views keep the previous row's
        // state.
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
            holder.inviteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing this adapter lets the listener trigger notifyList once the contact's
                    // state changes.
                    smsSentListener.sendSms(contactDetails, position, ContactSmsListFriendsArrayAdapter.this);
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

    public void swapCursor(List<ContactDetails> list) {
        // Replaces the list reference; an existing filter keeps its old copy.
        contactDetailsList = list;
        notifyDataSetChanged();
    }

    public interface ContactFilterAction {
        void onContactFiltered(int contactFilteredCount);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Copies contactDetailsList on the first call only.
            filter = new AppFilter<>(contactDetailsList);
        }

        return filter;
    }

    @Override
    public void notifyList() {
        notifyDataSetChanged();
    }

    private class AppFilter<T> extends Filter {

        private ArrayList<T> sourceObjects;

        public AppFilter(List<T> objects) {
            sourceObjects = new ArrayList<>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }
        @Override
        protected FilterResults performFiltering(CharSequence chars) {

            // Lowercases the query so that "AN" and "an" both match "Anna" and "Dan".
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
                // An empty query yields the whole copy unchanged.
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

            // On the UI thread the adapter is cleared, the fragment gets the match count, and the
            // matches are re-added before the list is invalidated.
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
