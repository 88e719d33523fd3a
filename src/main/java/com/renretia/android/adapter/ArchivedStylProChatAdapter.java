/*
 * Backs a list of archived chats. Each row shows the other user's avatar, their name, and a
 * three-line summary with sex, age, address, the formatted chat date and a "Read Transcript."
 * line. Tapping the avatar replaces the activity's content_fragment container with a
 * MyProfileFragment for that user and adds it to the back stack. The adapter keeps the list
 * reference it was given, so later changes to that list show after notifyDataSetChanged.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.ArchivedChats.ArchivedChats;
import com.renretia.android.pojo.ArchivedChats.ArchivedUser;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;

/**
 * This class provide the adapter for the chat list
 */

public class ArchivedStylProChatAdapter extends BaseAdapter {

    /**
     * Cast from the constructor's Activity argument, so callers must pass a FragmentActivity or
     * the cast throws ClassCastException.
     */
    private FragmentActivity activity;
    private ArrayList<ArchivedChats> archivedList;
    private ImageLoader imageLoader;

    public ArchivedStylProChatAdapter(Activity activity,
                                      ArrayList<ArchivedChats> mArchivedList) {
        this.activity = (FragmentActivity) activity;
        this.archivedList = mArchivedList;
        // Sets up the shared image loader with the default avatar as its placeholder before the
        // instance is fetched.
        ImageLoaderUtil.initImageLoader(activity, R.drawable.default_avtar_img_2);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return archivedList.size();
    }

    @Override
    public ArchivedChats getItem(int i) {
        return archivedList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup viewGroup) {
        Holder holder;

        // Views are inflated and looked up only when the list has no recycled row to reuse.
        // Otherwise they come from the row's Holder tag.
        if (itemView == null) {
            holder = new Holder();
            itemView = activity.getLayoutInflater().inflate(R.layout.item_archieved_styl_pro_chat, null);
            holder.imgUserPic = (ImageView) itemView.findViewById(R.id.imgUserPic);
            holder.txtName = (TextView) itemView.findViewById(R.id.txtName);
            holder.txtStylProDetail = (TextView) itemView.findViewById(R.id.txtStylProDetail);
            itemView.setTag(holder);
        } else {
            holder = (Holder) itemView.getTag();
        }

        // Resetting to the placeholder first stops a recycled row from showing the previous user's
        // photo while the new one loads.
        holder.imgUserPic.setImageResource(R.drawable.default_avtar_img_2);
        imageLoader.displayImage(getItem(position).getUser().getProfile_image(), holder.imgUserPic,
                ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.default_avtar_img_2));

        ArchivedUser user = getItem(position).getUser();
        holder.txtName.setText(user.getName());
        // For example, sex "Male", age 30 and address "X" give "Male, Age 30, X. ", then a new
        // line with "You chatted on " and the formatted created_on date, then a new line with
        // "Read Transcript.".
        String userDetail = user.getSex() + ", Age " + user.getAge() + ", " + user.getAddress() + ". " + "\n" + "You chatted on " + Utility.formatDate(getItem(position).getCreated_on()) + " " + "\n" + "Read Transcript.";
        holder.txtStylProDetail.setText(userDetail);

        // The listener is set on every bind so it holds this row's position, not the position of
        // whichever row the view showed before.
        holder.imgUserPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new MyProfileFragment();
                Bundle bundle = new Bundle();
                // The profile fragment gets the user id and name as arguments under these two
                // keys.
                bundle.putInt("intent_key_user_id", getItem(position).getUser().getId());
                bundle.putString("intent_key_user_name", getItem(position).getUser().getName());
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_fragment, fragment, MyProfileFragment.TAG);
                // The back-stack entry lets Back return from the profile to this list.
                fragmentTransaction.addToBackStack(MyProfileFragment.TAG).commit();
            }
        });
        return itemView;
    }

    /**
     * Caches one row's child views so getView does not repeat findViewById on recycled rows.
     */
    class Holder {
        ImageView imgUserPic;
        TextView txtName, txtStylProDetail;
    }
}
