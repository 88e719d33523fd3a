/*
 * Binds a list of MyPostUserBean users into follow grid rows, each with a profile image, a name, a
 * follow-status button and, for followed users, an inner-circle heart. Follow state comes from the
 * StylApplication following and request-sent mappings looked up by user id, while circle state
 * comes from the bean itself. Clicks are passed to inherited helpers for showing profiles,
 * changing follow state and changing circle membership. After a follow change, onFollowUnFollow
 * refreshes the optional empty view and tells the registered listener, and notifyAllItems swaps
 * the backing list and redraws every row.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.pojo.MyPostUserBean;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;

public class IMFollowGridAdapter extends StylFollowAdapter{
    /**
     * Optional callback whose onSuccess runs at the end of every onFollowUnFollow; it stays null,
     * and is skipped, until setOnFollowUnfollowListenrer is called.
     */
    private FollowUnfollowListenrer listenrer;
    /**
     * Empty-state view set through setEmptyView; onFollowUnFollow makes it visible only when data
     * has no rows.
     */
    TextView textView;

    /**
     * initialize is inherited, and the activity, data and imageLoader fields used below are not
     * assigned anywhere in this class.
     */
    public IMFollowGridAdapter(Activity activity,ArrayList<MyPostUserBean> data){
       initialize(activity,data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout params declared in item_follow are
        // not applied against the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_follow,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Any exception while binding is only printed, so the row keeps whatever views were
        // already set before the failure.
        try {
            final MyPostUserBean userBean=data.get(position);
            // The default image is set before the asynchronous load so a recycled holder never
            // shows the previous user's picture, either while loading or when this user has no
            // image.
            holder.imgUser.setImageResource(R.drawable.ic_default_follow__following);

            if(!TextUtils.isEmpty(userBean.getProfile_image())){
                imageLoader.displayImage(userBean.getProfile_image(),holder.imgUser,
                        ImageLoaderUtil.getDefaultDisplayOption(activity,R.drawable.ic_default_follow__following));
            }
            if(!TextUtils.isEmpty(userBean.getName())){
                holder.nameText.setText(userBean.getName());
            }else{
                // Cleared explicitly so a recycled row does not keep the previous user's name.
                holder.nameText.setText("");
            }
            // The heart appears only when the bean's is_following is non-empty and the app mapping
            // also says this id is followed; if either check fails the heart is hidden and its
            // click handler removed.
            if(!TextUtils.isEmpty(userBean.getIs_following())&&
                    StylApplication.getInstance().getIdFollowingMapping(data.get(position).getId())){
                if(userBean.is_in_circle()!=null) {
                    int requestType;
                    holder.imgInnerCircle.setVisibility(View.VISIBLE);
                    // A user in the circle gets request type 2 and the minus heart; otherwise type
                    // 1 with the sent heart if a request is pending, or the add heart if not.
                    if (userBean.is_in_circle()) {
                        requestType=2;
                        holder.imgInnerCircle.setImageResource(R.drawable.ic_minus_heart);
                    } else {
                        requestType=1;
                        holder.imgInnerCircle.setImageResource(userBean.is_requested() ? R.drawable.ic_send_heart
                                : R.drawable.ic_add_heart);
                    }
                    final int finalRequestType = requestType;
                    holder.imgInnerCircle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps are ignored while a circle request is pending, so only a
                            // removal or a fresh add reaches the prompt.
                            if(!userBean.is_requested()){
                            promptUserToChangeInInnerCircle(holder.imgInnerCircle, position, finalRequestType,data.get(position).getName());
                        }}
                    });
                }else{
                    // The listener is cleared so a recycled row cannot fire the previous user's
                    // handler.
                    holder.imgInnerCircle.setVisibility(View.GONE);
                    holder.imgInnerCircle.setOnClickListener(null);
                }
            }else{
                holder.imgInnerCircle.setVisibility(View.GONE);
                holder.imgInnerCircle.setOnClickListener(null);
            }

            // Following is checked before request-sent, so if both mappings are true the unfollow
            // icon wins; when is_following is empty the icon is left untouched.
            if(!TextUtils.isEmpty(userBean.getIs_following())) {
               if(StylApplication.getInstance().getIdFollowingMapping(data.get(position).getId())){
                    holder.imgFollowStatus.setImageResource(R.drawable.ic_unfollow_feed);
                }else if(StylApplication.getInstance().getIdFollowRequestSentMapping(data.get(position).getId())){
                    holder.imgFollowStatus.setImageResource(R.drawable.ic_requestsent);
                }else{
                    holder.imgFollowStatus.setImageResource(R.drawable.ic_follows_feed);
                }
            }



            holder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProfile(data.get(position).getId(),data.get(position).getName());
                }
            });

            holder.imgFollowStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is worked out from the mappings at click time rather than at bind
                    // time, so a follow change made after binding is picked up.
                    if(Utility.isNetworkAvailable(activity)) {
                        // 13 = unfollow, 12 = follow, -1 = follow request already sent
                        int followAction;
                        if (StylApplication.getInstance().getIdFollowingMapping(data.get(position).getId())) {
                            followAction = 13;
                        } else if (StylApplication.getInstance().getIdFollowRequestSentMapping(data.get(position).getId())) {
                            followAction = -1;
                        } else {
                            followAction = 12;
                        }
                        // Only unfollow goes through a confirmation dialog; follow (12) and
                        // request-sent (-1) go straight to followUnfollowUser, with the action
                        // passed through as it is.
                        if (followAction == 13) {
                            promptUserToUnfollow(data.get(position).getId(), holder.imgFollowStatus, -1);
                        } else {
                            followUnfollowUser(data.get(position).getId(), holder.imgFollowStatus, followAction, -1);
                        }
                    }else{
                        Utility.showNetworkErrorToast(activity);
                    }

                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }



    /**
     * Shows the empty view only when data is empty, for example after the last row has been
     * removed, and hides it otherwise, then notifies the listener.
     */
    @Override
    public void onFollowUnFollow() {
        if(textView!=null){
            textView.setVisibility(data.size()==0?View.VISIBLE:View.GONE);
        }
        if(listenrer!=null){
            listenrer.onSuccess();
        }

    }

    /**
     * Shows a cancel/confirm dialog; confirm calls followUnfollowUser with action 13 and passes
     * userId, the view and position through unchanged, and cancel does nothing. The click handler
     * always passes -1 as position.
     */
    private void promptUserToUnfollow(final int userId, final View holderTextView, final int position) {
        DialogPrompt prompt=new DialogPrompt(null,activity.getResources().getString(R.string.prompt_user_to_unfollow),activity,false,
                activity.getResources().getString(R.string.cancel),activity.getResources().getString(R.string.confirm));
        prompt.setOnDialogClickListenrer(new DialogEventListener() {
            @Override
            public void onOkButtonClick() {
                followUnfollowUser(userId,holderTextView,13,position);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
        prompt.showDialog();
    }

    public void setOnFollowUnfollowListenrer(FollowUnfollowListenrer listenrer){
        this.listenrer=listenrer;
    }

    public void setEmptyView(TextView textView){
        this.textView=textView;
    }

    /**
     * Replaces the list reference without copying it and redraws every row.
     */
    public void notifyAllItems(ArrayList<MyPostUserBean> data) {
        this.data=data;
        notifyDataSetChanged();
    }

    /**
     * Ids are just positions, so they change whenever rows are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}
