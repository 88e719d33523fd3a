/*
 * Lists Twitter friends (TwitterStatusBean items) in a BaseAdapter, with a case-insensitive name
 * filter and an invite button on each row. The full list lives in userList and the shown list in
 * filteredList; both refer to the same list until the first filter result replaces filteredList.
 * Tapping invite shows a progress dialog and sends a Twitter direct message on a new thread, using
 * a Twitter instance obtained through FriendsFragment. It then marks the item invited and redraws
 * on the UI thread. After each filter result is published, GetFriendCountListener is called so the
 * host can refresh its count.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.fragment.FriendsFragment;
import com.renretia.android.pojo.TwitterStatusBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class FriendsAdapter extends BaseAdapter implements Filterable {

    private FragmentActivity activity;
    private ImageLoader imageLoader;
    private ArrayList<TwitterStatusBean> userList = new ArrayList<>();
    private ArrayList<TwitterStatusBean> filteredList = new ArrayList<>();
    private FriendFilter friendFilter;
    private GetFriendCountListener mGetFriendCount;

    /**
     * Constructor of {@link FriendsAdapter}
     *
     * @param activity               activity to show
     * @param userList               user list to upload
     * @param getFriendCountListener listener
     */
    public FriendsAdapter(Activity activity, ArrayList<TwitterStatusBean> userList, GetFriendCountListener getFriendCountListener) {

        // The cast requires a FragmentActivity, which is needed to reach the support fragment
        // manager when sending invites; a plain Activity throws ClassCastException here.
        this.activity = (FragmentActivity) activity;
        ImageLoaderUtil.initImageLoader(activity, R.drawable.ic_default_follow__following);
        imageLoader = ImageLoader.getInstance();
        this.userList = userList;
        // This is the same reference as userList, not a copy, so the shown list and the full list
        // are one list until filtering runs.
        filteredList = userList;
        this.mGetFriendCount = getFriendCountListener;
        /**
         *   initializing filter method to filter the result
         */

        getFilter();
    }

    @Override
    public int getCount() {
        // Count and items come from filteredList, so positions seen by getItem and
        // sendMessageToTwitterFriend are positions in the filtered view.
        return filteredList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public TwitterStatusBean getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            convertView = activity.getLayoutInflater().inflate(R.layout.item_friends_list, null);
            holder = new ViewHolder();
            holder.UserImage = (ImageView) convertView.findViewById(R.id.imgUserPic);
            holder.inviteTxt = (TextView) convertView.findViewById(R.id.invite_txt);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final User user = getItem(position).getUser();

        holder.nameText.setText(user.getName());

        imageLoader.displayImage(user.getProfileImageURL(), holder.UserImage,
                ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_follow__following));

        // Invited rows show the invited text, lose their listener, are disabled and are dimmed to
        // 40% alpha. The else branch restores alpha, text, enabled state and listener because
        // convertView may be a recycled invited row.
        if (getItem(position).isInvited()) {
            holder.inviteTxt.setText(R.string.invited);
            holder.inviteTxt.setOnClickListener(null);
            holder.inviteTxt.setEnabled(false);
            holder.inviteTxt.setAlpha(0.4f);
        } else {
            holder.inviteTxt.setAlpha(1.0f);
            holder.inviteTxt.setText(activity.getResources().getText(R.string.invite));
            holder.inviteTxt.setEnabled(true);
            holder.inviteTxt.setSelected(false);
            holder.inviteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessageToTwitterFriend(user.getId(), position);
                }
            });
        }

        return convertView;
    }

    /**
     * Send message to Twitter..
     */
    private void sendMessageToTwitterFriend(final long senderId, final int position) {

        Utility.showProgressDialog(activity);
        // The item is captured before the thread starts, so the result marks this object even if a
        // later filter changes what the position points to.
        final TwitterStatusBean item = getItem(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Twitter twitter = null;
                // Expects FriendsFragment to be attached under FriendsFragment.TAG; its factory
                // supplies the Twitter client.
                FriendsFragment twitterFragment = (FriendsFragment) activity.getSupportFragmentManager().findFragmentByTag(FriendsFragment.TAG);
                twitter = twitterFragment.getTwitterFactory().getInstance();

                try {
                    String name = StylSharedPrefs.getUserProfileName();
                    // The signed-in user's profile name fills all three format slots of the invite
                    // message.
                    String message = String.format(activity.getString(R.string.inner_circle_twitter_messsage), name, name, name);
                    twitter.sendDirectMessage(senderId, message);
                    item.setIsInvited(true);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.hideProgressDialog();
                            notifyDataSetChanged();
                        }
                    });
                } catch (final TwitterException e) {
                    e.printStackTrace();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.hideProgressDialog();
                                // Error code 151 is handled like a successful send: the item is
                                // marked invited and the list is redrawn.
                                if(e.getErrorCode() == 151) {
                                    item.setIsInvited(true);
                                    notifyDataSetChanged();
                                }
                                // Shows Twitter's error message, or the exception message when
                                // that is null.
                                Utility.showToast(activity, e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage());
                            }
                        });
                    }
                }
            }
        }).start();
    }

    static class ViewHolder {
        ImageView UserImage;
        TextView inviteTxt;
        TextView nameText;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused; the constructor's call only creates it early.
        if (friendFilter == null) friendFilter = new FriendFilter();
        return friendFilter;
    }


    private class FriendFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both sides makes the match a case-insensitive substring test on the
            // name. For example, "ann" matches "Joanne" and "ANNA", and an empty constraint
            // matches every user.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // Filtering always starts from the full userList, not the current filteredList, so
            // both narrowing and widening the query work.
            final ArrayList<TwitterStatusBean> list = userList;

            int count = list.size();
            final ArrayList<TwitterStatusBean> nlist = new ArrayList<TwitterStatusBean>(count);

            for (int i = 0; i < count; i++) {

                if (list.get(i).getUser().getName().toLowerCase().contains(constraint)) {
                    nlist.add(list.get(i));
                }
            }

            result.values = nlist;
            result.count = nlist.size();

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new result list; userList is left untouched.
            filteredList = (ArrayList<TwitterStatusBean>) results.values;
            notifyDataSetChanged();
            // Fires after every publish, including empty results, so the host always sees the
            // current count.
            mGetFriendCount.getFriendCount();

        }
    }


    public interface GetFriendCountListener {
        void getFriendCount();
    }
}
