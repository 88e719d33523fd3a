/*
 * Binds a list of User entries to a list view, drawing each row with a name, a profile image and,
 * depending on the public itemType field, either a single remove button or accept and reject
 * buttons. A tap on a row button runs one of the private actions. Each action except accept first
 * shows a confirmation dialog. Each then runs InnerCircleUtil with its own operation code. When
 * InnerCircleUtil calls back, the action removes that user from the shared list, passes the same
 * code and the tapped position to the owning fragment, and redraws the list. Tapping a row's image
 * opens that user's profile fragment instead.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.callbacks.DialogEventListener;
import com.renretia.android.callbacks.InnerCircleChangeListenrer;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.fragment.NewUserInnerCircleFragment;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.utils.DialogPrompt;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.InnerCircleUtil;

import java.util.ArrayList;

public class UserInnerCircleAdapter extends BaseAdapter {
    private NewUserInnerCircleFragment userInnerCircleFragment;
    private FragmentActivity activity;
    /**
     * Holds the caller's list object itself, not a copy, so every removal made in the callbacks
     * also changes the list the fragment passed in; getCount reads its size, so it must be
     * non-null before the list draws.
     */
    private ArrayList<User> innerCircleList = null;
    private ImageLoader imageLoader;
    public enum ITEM_TYPE {
        REQUEST_TO_ME, FRIEND_CIRCLE, OTHER
    }
    /**
     * Read on every bind to choose the row layout and on every remove tap to choose the action, so
     * callers should set it before the adapter is attached or call notifyDataSetChanged after
     * changing it.
     */
    public ITEM_TYPE itemType = ITEM_TYPE.OTHER;

    public UserInnerCircleAdapter(NewUserInnerCircleFragment userInnerCircleFragment, Activity acivity,
                                  ArrayList<User> innerCircleList) {
        this.userInnerCircleFragment = userInnerCircleFragment;
        // The cast needs a FragmentActivity, or construction fails with a ClassCastException; the
        // profile tap later relies on it for getSupportFragmentManager.
        this.activity = (FragmentActivity) acivity;
        this.innerCircleList = innerCircleList;
        // Initialize image loader
        ImageLoaderUtil.initImageLoader(acivity, R.drawable.ic_default_follow__following);
        // The shared loader is fetched only after initImageLoader has set it up with the default
        // follow drawable.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return innerCircleList.size();
    }

    @Override
    public User getItem(int position) {
        return innerCircleList.get(position);
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row gets its child views looked up once and stored as the tag; a recycled row
        // reuses that holder, so every field set below must be reset on each bind to clear the
        // previous user's state.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_user_inner_circle_list, null);
            holder = new ViewHolder();
            holder.UserImage = (ImageView) view.findViewById(R.id.imgUserPic);
            holder.removeUser = (ImageView) view.findViewById(R.id.remove_user);
            holder.nameText = (TextView) view.findViewById(R.id.txtName);
            holder.descText = (TextView) view.findViewById(R.id.txtDesc);
            holder.rejectRequest = (ImageButton) view.findViewById(R.id.iv_reject_req);
            holder.acceptRequest = (ImageButton) view.findViewById(R.id.iv_accept_req);
            holder.requestActionLayout = (LinearLayout) view.findViewById(R.id.requestActionLayout);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set data
        holder.nameText.setText(getItem(position).getName());
        // Loads the profile image asynchronously into the recycled ImageView, falling back to the
        // default avatar drawable.
        imageLoader.displayImage(getItem(position).getProfileImage(), holder.UserImage,
                ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.default_avtar_img_2));
        // The same isRequestAlreadySent flag that picks the red cross icon here also sends the tap
        // to revokeUser, so icon and action stay in step.
        if (getItem(position).isRequestAlreadySent()){
            holder.removeUser.setImageResource(R.drawable.ic_cross_red);
        } else {
            holder.removeUser.setImageResource(R.drawable.ic_remove_heart);
        }
        // OTHER and FRIEND_CIRCLE share one layout with only the remove button; REQUEST_TO_ME
        // hides it and shows the description and the accept and reject buttons.
        switch (itemType) {
            case OTHER:
            case FRIEND_CIRCLE:
                holder.descText.setVisibility(View.GONE);
                holder.requestActionLayout.setVisibility(View.GONE);
                holder.removeUser.setVisibility(View.VISIBLE);
                break;
            case REQUEST_TO_ME:
                holder.descText.setVisibility(View.VISIBLE);
                holder.requestActionLayout.setVisibility(View.VISIBLE);
                holder.removeUser.setVisibility(View.GONE);

                // Description text for an incoming inner circle request: full name, last name or first name.
                if(getItem(position).getFirstName() != null && !getItem(position).getFirstName().isEmpty()
                        && !getItem(position).getFirstName().equalsIgnoreCase("null")
                        && getItem(position).getLastName() != null && !getItem(position).getLastName().isEmpty()
                        && !getItem(position).getLastName().equalsIgnoreCase("null")){
                    // The literal text "null" counts as missing, just like null or empty. With
                    // first "Ann" and last "Lee" this shows "Ann Lee". With first "null" and last
                    // "Lee" it falls through to "Lee". With both empty the description is hidden.
                    holder.descText.setText(getItem(position).getFirstName()+" "+getItem(position).getLastName());
                    holder.descText.setVisibility(View.VISIBLE);
                } else if (getItem(position).getLastName() != null
                        && !getItem(position).getLastName().isEmpty()
                        && !getItem(position).getLastName().equalsIgnoreCase("null")){
                    holder.descText.setText(getItem(position).getLastName());
                    holder.descText.setVisibility(View.VISIBLE);
                } else if (getItem(position).getFirstName() != null && !getItem(position).getFirstName().isEmpty()
                        && !getItem(position).getFirstName().equalsIgnoreCase("null")){
                    holder.descText.setText(getItem(position).getFirstName());
                    holder.descText.setVisibility(View.VISIBLE);
                } else {
                    holder.descText.setVisibility(View.GONE);
                }
                break;
        }

        // Listeners are replaced on every bind because holders are recycled; each one captures
        // this bind's position and holder, so a tap acts on the user shown at bind time.
        holder.removeUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An already sent request always goes to revoke (code 3), whatever the itemType.
                // Otherwise FRIEND_CIRCLE rows use removeFromOtherUser (code 6) and the rest use
                // removeUser (code 2).
                if (getItem(position).isRequestAlreadySent()){
                    revokeUser(position, holder.removeUser, getItem(position).getName());
                } else {
                    if(itemType == ITEM_TYPE.FRIEND_CIRCLE) {
                        removeFromOtherUser(position, holder.removeUser, getItem(position).getName());
                    } else {
                        removeUser(position, holder.removeUser, getItem(position).getName());
                    }
                }
            }
        });
        holder.acceptRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptUser(position, holder.acceptRequest, getItem(position).getName());
            }
        });

        holder.rejectRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectUser(position, holder.rejectRequest, getItem(position).getName());
            }
        });

        holder.UserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile fragment gets the user's id and name as arguments and replaces the
                // main content area; adding it to the back stack lets Back return to this list.
                Fragment fragment  = new MyProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("intent_key_user_id", getItem(position).getId());

                bundle.putString("intent_key_user_name", getItem(position).getName());

                fragment.setArguments(bundle);
                FragmentTransaction ft  =  activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_fragment, fragment, MyProfileFragment.TAG);
                ft.addToBackStack(MyProfileFragment.TAG).commit();
            }
        });

        return view;
    }

    /**
     * Show confirmation dialog to remove a user. If user presses OK
     * the user is removed from the inner circle.
     *
     * @param position
     *            position at which inner circle user in a list.
     */
    private void removeUser(final int position, final View view, String userName) {
        // The User object is captured before the dialog opens, and removal later is done by object
        // rather than index, so the right entry goes even if the list shifted while the dialog was
        // up.
        final User target = innerCircleList.get(position);

        String msg = String.format(activity.getString(R.string.message_remove_inner_circle), userName);
        DialogPrompt exitPrompt = new DialogPrompt(null, msg,
                activity, true);
        exitPrompt.setOnDialogClickListenrer(new DialogEventListener() {

            @Override
            public void onOkButtonClick() {
                InnerCircleUtil innerCircleUtil = new InnerCircleUtil(activity,
                        view, target.getId(), 2);
                innerCircleUtil.setInnerCircleChangeListenrer(new InnerCircleChangeListenrer() {

                    @Override
                    public void onCircleChange(boolean isSuccussfully, User user) {
                        // The entry is removed whatever isSuccussfully reports; the check only
                        // skips removal when the list is null or empty. The fragment is told next,
                        // with the code and the tapped position, before the list redraws.
                        if (innerCircleList != null && !innerCircleList.isEmpty()) {
                            innerCircleList.remove(target);
                        }
                        userInnerCircleFragment.setEmptyViewVisibility(2, position);
                        notifyDataSetChanged();
                    }
                });
                innerCircleUtil.performAddRemoveOperation();
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
        exitPrompt.showDialog();
    }

    /**
     * Follows the same confirm, run, remove and notify steps as removeUser, but with its own
     * message string and operation code 6. It is reached only from FRIEND_CIRCLE rows with no
     * request already sent.
     */
    private void removeFromOtherUser(final int position, final View view, String userName) {
        final User target = innerCircleList.get(position);

        String msg = String.format(activity.getString(R.string.message_remove_from_inner_circle), userName);
        DialogPrompt exitPrompt = new DialogPrompt(null, msg,
                activity, true);
        exitPrompt.setOnDialogClickListenrer(new DialogEventListener() {

            @Override
            public void onOkButtonClick() {
                InnerCircleUtil innerCircleUtil = new InnerCircleUtil(activity,
                        view, target.getId(), 6);
                innerCircleUtil.setInnerCircleChangeListenrer(new InnerCircleChangeListenrer() {

                    @Override
                    public void onCircleChange(boolean isSuccussfully, User user) {
                        if (innerCircleList != null && !innerCircleList.isEmpty()) {
                            innerCircleList.remove(target);
                        }
                        userInnerCircleFragment.setEmptyViewVisibility(6, position);
                        notifyDataSetChanged();
                    }
                });
                innerCircleUtil.performAddRemoveOperation();
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
        exitPrompt.showDialog();
    }
    /**
     * Reached from any row whose request is already sent. It confirms with the revoke message and
     * then runs operation code 3, with the same removal and notify steps on callback.
     */
    private void revokeUser(final int position, final View view, String userName) {
        final User target = innerCircleList.get(position);

        String msg = String.format(activity.getString(R.string.message_revoke_inner_circle), userName);
        DialogPrompt exitPrompt = new DialogPrompt(null, msg,
                activity, true);
        exitPrompt.setOnDialogClickListenrer(new DialogEventListener() {

            @Override
            public void onOkButtonClick() {
                InnerCircleUtil innerCircleUtil = new InnerCircleUtil(activity,
                        view, target.getId(), 3);
                innerCircleUtil.setInnerCircleChangeListenrer(new InnerCircleChangeListenrer() {

                    @Override
                    public void onCircleChange(boolean isSuccussfully, User user) {
                        if (innerCircleList != null && !innerCircleList.isEmpty()) {
                            innerCircleList.remove(target);
                        }
                        userInnerCircleFragment.setEmptyViewVisibility(3, position);
                        notifyDataSetChanged();
                    }
                });
                innerCircleUtil.performAddRemoveOperation();
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
        exitPrompt.showDialog();
    }

    /**
     * Reached from the reject button, which shows only on REQUEST_TO_ME rows. It confirms with the
     * reject message and then runs operation code 5.
     */
    private void rejectUser(final int position, final View view, String userName) {
        final User target = innerCircleList.get(position);

        String msg = String.format(activity.getString(R.string.message_reject_inner_circle), userName);
        DialogPrompt exitPrompt = new DialogPrompt(null, msg,
                activity, true);
        exitPrompt.setOnDialogClickListenrer(new DialogEventListener() {

            @Override
            public void onOkButtonClick() {
                InnerCircleUtil innerCircleUtil = new InnerCircleUtil(activity,
                        view, target.getId(), 5);
                innerCircleUtil.setInnerCircleChangeListenrer(new InnerCircleChangeListenrer() {

                    @Override
                    public void onCircleChange(boolean isSuccussfully, User user) {
                        if (innerCircleList != null && !innerCircleList.isEmpty()) {
                            innerCircleList.remove(target);
                        }
                        userInnerCircleFragment.setEmptyViewVisibility(5, position);
                        notifyDataSetChanged();
                    }
                });
                innerCircleUtil.performAddRemoveOperation();
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
        exitPrompt.showDialog();
    }
    /**
     * Accept user to join your inner circle.
     *
     * @param view
     *            view passed to the inner circle operation.
     * @param position
     *            position at which user exist in a list.
     */
    private void acceptUser(final int position, View view, String userName) {
        // Unlike the other actions, accepting runs at once with no confirmation dialog; code 4
        // goes to both InnerCircleUtil and the fragment.
        final User acceptedUser = innerCircleList.get(position);
        InnerCircleUtil innerCircleUtil = new InnerCircleUtil(activity, view,
                innerCircleList.get(position).getId(), 4);

        innerCircleUtil.setInnerCircleChangeListenrer(new InnerCircleChangeListenrer() {
            @Override
            public void onCircleChange(boolean isSuccussfully, User user) {
                if (innerCircleList != null && !innerCircleList.isEmpty()) {
                    // After the callback the accepted user leaves this list as well, so the row
                    // disappears from the request view.
                    innerCircleList.remove(acceptedUser);
                }
                userInnerCircleFragment.setEmptyViewVisibility(4, position);
                notifyDataSetChanged();
            }
        });
        innerCircleUtil.performAddRemoveOperation();
    }

    /**
     * ViewHolder class for put list UI elements in viewholder.
     *
     */
    static class ViewHolder {
        /**
         * These references are filled once when a row is inflated and read on every later bind of
         * that row.
         */
        ImageView UserImage;
        TextView nameText;
        ImageView removeUser;
        TextView descText;
        ImageButton acceptRequest;
        ImageButton rejectRequest;
        LinearLayout requestActionLayout;
    }
}
