/*
 * Serves as the abstract base for RecyclerView adapters that list users. It holds the shared
 * activity, the user list and the image loader, which a subclass sets through initialize before
 * any helper runs. The helpers open a user's profile fragment, add or remove a user from the inner
 * circle, and follow or unfollow a user. The inner-circle and follow callbacks change the shared
 * list and then call notifyDataSetChanged. A successful follow or unfollow also removes the row
 * and calls the subclass hook onFollowUnFollow.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.callbacks.InnerCircleChangeListenrer;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.MyPostUserBean;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.FollowUnfollowRequest;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.InnerCircleUtil;

import java.util.ArrayList;

public abstract class StylFollowAdapter extends
        RecyclerView.Adapter<StylFollowAdapter.ViewHolder> {

    protected FragmentActivity activity;

    protected ArrayList<MyPostUserBean> data;

    protected ImageLoader imageLoader;

    /**
     * The activity must be a FragmentActivity, or this cast throws a ClassCastException. The
     * helpers below read activity and data, so this has to be called first.
     */
    protected void initialize(Activity activity, ArrayList<MyPostUserBean> data) {
        this.activity = (FragmentActivity) activity;
        this.data = data;
        ImageLoaderUtil.initImageLoader(activity,
                R.drawable.ic_default_follow__following);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Passes the user id and name to MyProfileFragment through its arguments Bundle, then swaps it
     * into the content_fragment container.
     */
    protected void showProfile(int userId, String userName) {

        Fragment fragment = new MyProfileFragment();

        Bundle mBundle = new Bundle();
        mBundle.putInt("intent_key_user_id", userId);
        mBundle.putString("intent_key_user_name", userName);
        fragment.setArguments(mBundle);

        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.content_fragment, fragment,
                MyProfileFragment.TAG);
        // Adding the transaction to the back stack lets Back return to this list. Committing after
        // the activity has saved its state throws an IllegalStateException.
        transaction.addToBackStack(MyProfileFragment.TAG).commit();

    }

    /**
     * Called after a successful follow or unfollow, once the row has been removed and the adapter
     * notified.
     */
    public abstract void onFollowUnFollow();

    protected void promptUserToChangeInInnerCircle(final View view,
                                                   final int pos, final int requestType,
                                                   String userName) {
        // Adding happens directly; removing asks for confirmation first
        if (requestType == 1) {
            addRemoveUserToInnerCircle(view, pos, requestType);
        } else {
            // Any requestType other than 1 takes this path, and userName fills the placeholder in
            // the removal message. Cancel does nothing.
            String message = String.format(
                    activity.getString(R.string.message_remove_inner_circle),
                    userName);
            DialogPrompt dialog = new DialogPrompt(null, message, activity,
                    true);
            dialog.setOnDialogClickListenrer(new DialogEventListener() {

                @Override
                public void onOkButtonClick() {
                    addRemoveUserToInnerCircle(view, pos, requestType);
                }

                @Override
                public void onCancelButtonClick() {

                }
            });
            dialog.showDialog();
        }
    }

    protected void addRemoveUserToInnerCircle(final View view, final int pos,
                                              final int requestType) {
        // The user id is read from data at pos when this call is made, so pos must still be a
        // valid index at that point.
        InnerCircleUtil circleUtil = new InnerCircleUtil(activity, view, data
                .get(pos).getId(), requestType);
        circleUtil
                .setInnerCircleChangeListenrer(new InnerCircleChangeListenrer() {

                    @Override
                    public void onCircleChange(boolean isChecked, User userBean) {
                        // The checked state is stored as the requested flag, and the in-circle
                        // flag is cleared only when unchecked. So adding sets requested to true
                        // and leaves in-circle unchanged, while removing sets both to false.
                        data.get(pos).setIs_requested(isChecked);
                        if (!isChecked) {
                            data.get(pos).setIs_in_circle(isChecked);
                        }
                        notifyDataSetChanged();

                    }
                });
        circleUtil.performAddRemoveOperation();
    }

    protected void followUnfollowUser(int id, View progressBar,
                                      int requestType, final int position) {

        // The progress bar view is handed to the request, and the activity is passed as its last
        // argument.
        FollowUnfollowRequest followUnfollowRequest = new FollowUnfollowRequest(
                id, requestType, progressBar, null, activity);

        followUnfollowRequest.setFollowUnfollowRequest(new FollowUnfollowListenrer() {

            @Override
            public void onSuccess() {

                try {
                    // A position of -1 or lower removes nothing, but the list is still refreshed
                    // and the hook still fires. Position 3 removes the fourth user. An
                    // out-of-range position throws, the exception is caught and printed, and the
                    // steps after it still run.
                    if (position > -1) {
                        data.remove(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebinds every row, because removing an item shifts the positions of all the rows
                // after it.
                notifyDataSetChanged();
                onFollowUnFollow();
            }
        });

        followUnfollowRequest.followUnfollowUser();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Looks up the photo, follow-status, name and inner-circle views once for each created row, so
     * subclasses can bind them without searching again.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUser;

        ImageView imgFollowStatus;

        TextView nameText;

        ImageView imgInnerCircle;

        public ViewHolder(View view) {
            super(view);

            imgUser = (ImageView) view.findViewById(R.id.image_user);
            imgFollowStatus = (ImageView) view
                    .findViewById(R.id.img_follow_status);
            nameText = (TextView) view.findViewById(R.id.txt_user_name);
            imgInnerCircle = (ImageView) view
                    .findViewById(R.id.img_inner_circle);

        }

    }

}
