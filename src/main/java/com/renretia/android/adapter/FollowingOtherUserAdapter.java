/*
 * Binds a RecyclerView list of MyPostUserBean users to item_follow rows, each showing a picture, a
 * name, a follow-state icon and an inner-circle heart. The follow icon is driven by
 * StylApplication's id mappings, read on every bind and again on every click, while the heart
 * reads is_in_circle and is_requested from the bean. Clicks hand off to inherited helpers:
 * showProfile, promptUserToChangeInInnerCircle and followUnfollowUser. Unfollowing goes through a
 * confirm dialog first. When onFollowUnFollow is invoked, every row is redrawn and an optional
 * listener is told.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.pojo.MyPostUserBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;

public class FollowingOtherUserAdapter extends StylFollowAdapter {

    private FollowUnfollowListenrer listenrer;

    /**
     * Constructor of class {@link FollowingOtherUserAdapter}
     *
     * @param activity activity to show
     * @param data     data to show
     */
    public FollowingOtherUserAdapter(Activity activity,
                                     ArrayList<MyPostUserBean> data) {
        // Sets the inherited activity and data fields; data is the list read by position during
        // binding and inside every click handler.
        super.initialize(activity, data);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout params of item_follow are not resolved
        // against the RecyclerView.
        View v = activity.getLayoutInflater().inflate(R.layout.item_follow, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final StylFollowAdapter.ViewHolder holder, final int position) {
        try {
            final MyPostUserBean bean = data.get(position);

            // The placeholder is set first because holders are reused; without it a recycled row
            // would show the previous user's picture until the new image loads, and rows with an
            // empty profile_image keep this placeholder.
            holder.imgUser.setImageResource(R.drawable.ic_default_follow__following);
            if (!TextUtils.isEmpty(bean.getProfile_image())) {
                imageLoader.displayImage(bean.getProfile_image(),
                        holder.imgUser, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_follow__following));
            }

            // A null or empty name clears the text so a reused row does not keep an old name.
            if (!TextUtils.isEmpty(bean.getName())) {
                holder.nameText.setText(bean.getName());
            } else {
                holder.nameText.setText("");
            }

            // The icon is set on every bind. Its state comes from the
            // application-wide id mappings, not from is_following. Following wins over request-sent.
            if (StylApplication.getInstance().getIdFollowingMapping(data.get(position).getId()))
                holder.imgFollowStatus.setImageResource(R.drawable.ic_unfollow_feed);
            else if (StylApplication.getInstance().getIdFollowRequestSentMapping(data.get(position).getId()))
                holder.imgFollowStatus.setImageResource(R.drawable.ic_requestsent);
            else
                holder.imgFollowStatus.setImageResource(R.drawable.ic_follows_feed);

            // When is_in_circle is null, the heart is hidden and its click listener is removed, so
            // a recycled row cannot fire a stale inner-circle request.
            if (bean.is_in_circle() != null) {

                holder.imgInnerCircle.setVisibility(View.VISIBLE);

                // 2 removes the user from the inner circle, 1 adds the user
                final int requestType;

                if (bean.is_in_circle()) {

                    requestType = 2;
                    holder.imgInnerCircle.setImageResource(R.drawable.ic_minus_heart);
                } else {
                    requestType = 1;
                    holder.imgInnerCircle.setImageResource(bean.is_requested()
                            ? R.drawable.ic_send_heart : R.drawable.ic_add_heart);
                }

                holder.imgInnerCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // requestType was fixed when the row was bound. While is_requested is true
                        // the tap does nothing, so a pending inner-circle request cannot be sent
                        // again.
                        if (!bean.is_requested())
                            promptUserToChangeInInnerCircle(holder.imgInnerCircle,
                                    position, requestType, data.get(position).getName());
                    }
                });
            } else {
                holder.imgInnerCircle.setVisibility(View.GONE);
                holder.imgInnerCircle.setOnClickListener(null);
            }

            holder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProfile(data.get(position).getId(), data.get(position).getName());
                }
            });

            holder.imgFollowStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network only a toast appears. The follow state is read from the
                    // mappings again at click time rather than taken from the icon chosen during
                    // bind.
                    if (Utility.isNetworkAvailable(activity)) {

                        // 13 unfollows, 12 follows, -1 means a request is already pending
                        int requestType;
                        if (StylApplication.getInstance().getIdFollowingMapping(data.get(position).getId())) {

                            requestType = 13;
                        } else if (StylApplication.getInstance().getIdFollowRequestSentMapping(data.get(position).getId())) {

                            requestType = -1;
                        } else {

                            requestType = 12;
                        }

                        // Unfollow goes through promptUserToUnfollow, which sends 13 only after
                        // confirmation. Follow (12) and the pending case (-1) go straight to
                        // followUnfollowUser.
                        if (requestType == 13) {
                            promptUserToUnfollow(data.get(position).getId(), holder.imgFollowStatus, -1);
                            return;
                        }

                        followUnfollowUser(data.get(position).getId(),
                                holder.imgFollowStatus, requestType, -1);
                    } else
                        Utility.showNetworkErrorToast(activity);
                }
            });

            // This runs after the heart's visibility was set above, so on the signed-in user's own
            // row it overrides it: the follow icon becomes INVISIBLE, keeping its space, and the
            // heart becomes GONE. Other rows get the follow icon back as VISIBLE because a
            // recycled holder may have hidden it.
            if (bean.getId() == StylSharedPrefs.getUserProfileId()) {

                holder.imgFollowStatus.setVisibility(View.INVISIBLE);
                holder.imgInnerCircle.setVisibility(View.GONE);

            } else {
                holder.imgFollowStatus.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, leaving the row partly bound
            // rather than stopping the list.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four item_follow views once per inflated row, so binding does not repeat
     * findViewById.
     */
    protected class ViewHolder extends StylFollowAdapter.ViewHolder {

        ImageView imgUser, imgFollowStatus, imgInnerCircle;
        TextView nameText;

        public ViewHolder(View view) {

            super(view);
            imgUser = (ImageView) view.findViewById(R.id.image_user);
            imgFollowStatus = (ImageView) view.findViewById(R.id.img_follow_status);
            nameText = (TextView) view.findViewById(R.id.txt_user_name);
            imgInnerCircle = (ImageView) view.findViewById(R.id.img_inner_circle);
        }
    }

    /**
     * Prompt user to make unfollow..
     */
    private void promptUserToUnfollow(final int userId, final View imgFollowStatus, final int requestId) {

        // Shows a dialog with no title, the unfollow prompt, and cancel and confirm buttons. Only
        // confirm sends request type 13 with the given requestId; cancel does nothing.
        DialogPrompt dialog = new DialogPrompt(null, activity.getResources().getString(R.string.prompt_user_to_unfollow),
                activity, false, activity.getResources().getString(R.string.cancel), activity.getResources().getString(R.string.confirm));
        dialog.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                followUnfollowUser(userId, imgFollowStatus, 13, requestId);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });

        dialog.showDialog();
    }

    @Override
    public void onFollowUnFollow() {
        // Redraws all rows so every follow icon picks up the current mapping values, then calls
        // the listener set through setOnFollowUnfollowListenrer, if one is set.
        notifyDataSetChanged();
        if (listenrer != null) {
            listenrer.onSuccess();
        }
    }


    public void setOnFollowUnfollowListenrer(FollowUnfollowListenrer listenrer) {
        this.listenrer = listenrer;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across insertions or removals.
        return position;
    }
}
