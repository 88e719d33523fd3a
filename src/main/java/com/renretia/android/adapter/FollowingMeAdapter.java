/*
 * Binds user rows in a RecyclerView: avatar, name, an inner-circle heart, and a follow-status
 * icon. Inner-circle state comes from each bean. Follow state comes from the application's
 * id-to-following and id-to-request-sent lookups. Clicks hand off to
 * promptUserToChangeInInnerCircle, followUnfollowUser and showProfile, which this class calls but
 * does not declare. The onFollowUnFollow callback it overrides is passed on to an optional
 * listener.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renretia.android.R;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.pojo.MyPostUserBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class FollowingMeAdapter extends StylFollowAdapter {

    private FollowUnfollowListenrer listenrer;

    public FollowingMeAdapter(Activity activity, ArrayList<MyPostUserBean> data) {
        // Setup is delegated to initialize. The bind code reads activity, data and imageLoader,
        // which this class does not declare.
        initialize(activity, data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout attributes on the root of item_follow are not
        // applied from a parent.
        View item = activity.getLayoutInflater().inflate(R.layout.item_follow, null);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Any exception while binding is printed, and the row is left partly bound.
        try {
            final MyPostUserBean userBean = data.get(position);

            // A user already in the inner circle gets request type 2 and a minus heart. Otherwise
            // the type is 1, and the icon shows whether a request is pending. A null is_in_circle
            // hides the heart and clears its listener, so a recycled row keeps no old click.
            final int requestType;
            //Inner circle image
            if (userBean.is_in_circle() != null) {
                holder.imgInnerCircle.setVisibility(View.VISIBLE);
                if (userBean.is_in_circle()) {
                    requestType = 2;//Revoke request
                    holder.imgInnerCircle.setImageResource(R.drawable.ic_minus_heart);
                } else {
                    requestType = 1;//Send request.
                    holder.imgInnerCircle.setImageResource(userBean.is_requested() ? R.drawable.ic_send_heart : R.drawable.ic_add_heart);
                }
                holder.imgInnerCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is checked at click time, so the prompt is skipped while a
                        // request is pending.
                        if (userBean.is_requested()) {
                            // request has already sent..
                            //nothing to do....
                        } else {
                            promptUserToChangeInInnerCircle(holder.imgInnerCircle, position, requestType, data.get(position).getName());
                        }
                    }
                });
            } else {
                holder.imgInnerCircle.setVisibility(View.GONE);
                holder.imgInnerCircle.setOnClickListener(null);
            }

            //Friend Status Image
            holder.imgFollowStatus.setOnClickListener(null);
            // The placeholder is set before loading, so a recycled row never shows the last user's
            // picture. An empty URL keeps the placeholder.
            holder.imgUser.setImageResource(R.drawable.ic_default_follow__following);
            if (!TextUtils.isEmpty(userBean.getProfile_image())) {
                imageLoader.displayImage(userBean.getProfile_image(), holder.imgUser, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.ic_default_follow__following));
            }

            if (!TextUtils.isEmpty(userBean.getName())) {
                holder.nameText.setText(userBean.getName());
            } else {
                holder.nameText.setText("");
            }

            // There are three states. Following shows an icon with no click action. A sent request
            // calls followUnfollowUser with -1 as its third argument, and any other state calls it
            // with 12.
            if (StylApplication.getInstance().getIdFollowingMapping(userBean.getId())) {
                holder.imgFollowStatus.setImageResource(R.drawable.ic_following_feed);
            } else if (StylApplication.getInstance().getIdFollowRequestSentMapping(userBean.getId())) {
                holder.imgFollowStatus.setImageResource(R.drawable.ic_requestsent);
                holder.imgFollowStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUnfollowUser(data.get(position).getId(), holder.imgFollowStatus, -1, -1);
                    }
                });
            }else {
                holder.imgFollowStatus.setImageResource(R.drawable.ic_follows_feed);
                holder.imgFollowStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUnfollowUser(data.get(position).getId(), holder.imgFollowStatus, 12, -1);
                    }
                });
            }


            holder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProfile(data.get(position).getId(), data.get(position).getName());
                }
            });

            // On the viewer's own row, follow status turns INVISIBLE, which keeps its space, and
            // the heart is GONE. Other rows show follow status and leave the heart as set above.
            if (userBean.getId() == StylSharedPrefs.getUserProfileId()) {
                holder.imgFollowStatus.setVisibility(View.INVISIBLE);
                holder.imgInnerCircle.setVisibility(View.GONE);
            } else {
                holder.imgFollowStatus.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onFollowUnFollow() {
        if (listenrer != null) {
            listenrer.onSuccess();
        }
    }

    public void setOnFollowUnfollowListenrer(FollowUnfollowListenrer followUnfollowListenrer) {
        this.listenrer = followUnfollowListenrer;
    }

    @Override
    public long getItemId(int i) {
        // Item ids are positions, so they are not stable across list changes.
        return i;
    }
}
