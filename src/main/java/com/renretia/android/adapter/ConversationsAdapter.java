/*
 * Renders a chat thread in which each message row shows either the logged-in user's bubble or the
 * other user's, by toggling two sub-layouts of one shared row layout. A message belongs to the
 * logged-in user when its sender id equals the stored profile id. A date header shows on the first
 * row and on any row whose header text differs, ignoring case, from the row above. Message times
 * are parsed as UTC and shown as local clock times. Tapping an avatar opens a profile fragment
 * inside HomeActivity; tapping the user's own avatar outside HomeActivity starts HomeActivity
 * instead.
 */
package com.renretia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.ConversationFragment;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.ConversationBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ConversationsAdapter extends BaseAdapter {
    /**
     * Row types returned by getItemViewType; together with getViewTypeCount they make the list
     * recycle a view only into rows of the same sender kind.
     */
    private static final int VIEW_TYPE_LOGIN_USER = 0;
    private static final int VIEW_TYPE_OTHER_USER = 1;
    private Context context;
    private List<ConversationBean> conversationList;
    private ImageLoader imageLoader;
    /**
     * Read once from shared preferences in the constructor, so a later change to the profile image
     * shows only in a new adapter.
     */
    private String loginUserImageURl;
    private String otheruserImageURl;

    /**
     * otheruserImageURl may be null, and rows then skip loading the other user's avatar.
     */
    public ConversationsAdapter(Context context, List<ConversationBean> conversationList, String otheruserImageURl) {
        this.context = context;
        this.conversationList = conversationList;
        ImageLoaderUtil.initImageLoader(context, R.drawable.default_avtar_img_2);
        imageLoader = ImageLoader.getInstance();
        this.otheruserImageURl = otheruserImageURl;
        loginUserImageURl = StylSharedPrefs.getUserProfileImageUrl();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The stored id is read on every call, so the type follows its current value on each
        // redraw.
        if (getItem(position).getSender_id() == StylSharedPrefs.getUserProfileId()) {
            return VIEW_TYPE_LOGIN_USER;
        } else {
            return VIEW_TYPE_OTHER_USER;
        }
    }

    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public ConversationBean getItem(int position) {
        return conversationList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            holder = new Holder();
            // The context must be an AppCompatActivity, since its inflater is used here and its
            // fragment manager in the click handlers.
            view = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.item_conversation, null, false);
            holder.imgOtherUserPic = (ImageView) view.findViewById(R.id.imgOtherUserPic);
            holder.txtOtherTime = (TextView) view.findViewById(R.id.txtOtherTime);
            holder.txtOtherMessage = (TextView) view.findViewById(R.id.txtOtherMessage);
            holder.imgLoginUserPic = (ImageView) view.findViewById(R.id.imgLoginUserPic);
            holder.txtLoginTime = (TextView) view.findViewById(R.id.txtLoginTime);
            holder.txtLoginMessage = (TextView) view.findViewById(R.id.txtLoginMessage);
            holder.txtHeaderTime = (TextView) view.findViewById(R.id.txtHeaderTime);
            holder.headerRl = (LinearLayout) view.findViewById(R.id.headerRl);
            holder.loginUserll = (LinearLayout) view.findViewById(R.id.loginUserll);
            holder.otherUserll = (LinearLayout) view.findViewById(R.id.otherUserll);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // For header times "Today", "today" and "Yesterday", row 0 gets a "TODAY" header, row 1
        // gets none and row 2 gets "YESTERDAY".
        if (position == 0) {
            holder.headerRl.setVisibility(View.VISIBLE);
            holder.txtHeaderTime.setText(getItem(position).getHeaderTime().toUpperCase());
        } else if (position != 0) {
            if (getItem(position).getHeaderTime().equalsIgnoreCase(getItem(position - 1).getHeaderTime())) {
                holder.headerRl.setVisibility(View.GONE);
            } else {
                holder.txtHeaderTime.setText(getItem(position).getHeaderTime().toUpperCase());
                // Set visible explicitly because the recycled view may have had its header hidden.
                holder.headerRl.setVisibility(View.VISIBLE);
            }
        }

        switch (type) {
            case VIEW_TYPE_LOGIN_USER:
                holder.loginUserll.setVisibility(View.VISIBLE);
                holder.otherUserll.setVisibility(View.GONE);
                // Own messages always use the avatar URL read at construction, not one taken from
                // the message.
                imageLoader.displayImage(loginUserImageURl, holder.imgLoginUserPic, ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.default_avtar_img_2));
                holder.txtLoginTime.setText(getDate(getItem(position).getCreated_on()));
                holder.txtLoginMessage.setText(getItem(position).getBody());
                holder.imgLoginUserPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Inside HomeActivity the profile replaces content_fragment and goes on
                        // the back stack, so Back returns to the chat. Elsewhere HomeActivity is
                        // started with the "fromConversationProfile" flag and no user id.
                        if (context instanceof HomeActivity) {
                            Fragment fragment = new MyProfileFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("intent_key_user_id", getItem(position).getSender_id());
                            bundle.putString("intent_key_user_name", StylSharedPrefs.getUserProfileName());
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.content_fragment, fragment);
                            transaction.addToBackStack(MyProfileFragment.TAG).commit();
                        } else {
                            Intent mIntent = new Intent(context, HomeActivity.class);
                            mIntent.putExtra("fromConversationProfile", true);
                            context.startActivity(mIntent);
                        }

                    }
                });

                break;
            case VIEW_TYPE_OTHER_USER:
                holder.loginUserll.setVisibility(View.GONE);
                holder.otherUserll.setVisibility(View.VISIBLE);
                // With no URL the loader is not called, and the image view is left as it is.
                if (otheruserImageURl != null) {
                    imageLoader.displayImage(otheruserImageURl, holder.imgOtherUserPic, ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.ic_default_avtar));
                }
                holder.txtOtherTime.setText(getDate(getItem(position).getCreated_on()));
                holder.txtOtherMessage.setText(getItem(position).getBody());
                holder.imgOtherUserPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = new MyProfileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("intent_key_user_id", getItem(position).getSender_id());
                        // The name comes from the static ConversationFragment.userName field
                        // rather than from the message.
                        bundle.putString("intent_key_user_name", ConversationFragment.userName);
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Added under MyProfileFragment.TAG and pushed on the back stack, so Back
                        // returns to the conversation.
                        transaction.replace(R.id.content_fragment, fragment, MyProfileFragment.TAG);
                        transaction.addToBackStack(MyProfileFragment.TAG).commit();
                    }
                });
                break;


        }
        return view;
    }

    private class Holder {

        ImageView imgOtherUserPic, imgLoginUserPic;
        TextView txtOtherTime, txtOtherMessage,
                txtLoginTime, txtLoginMessage, txtHeaderTime;
        LinearLayout headerRl, loginUserll, otherUserll;


    }

    /**
     * Turns a UTC timestamp into local clock time: one ending in "T14:05:00.000Z" shows as "3:05
     * PM" in a UTC+1 zone. Null or unparseable input gives "", and new formatters are built on
     * each call.
     */
    private String getDate(String date) {

        if (date == null) {
            return "";
        }

        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat targetFormat = new SimpleDateFormat("h:mm a");
        targetFormat.setTimeZone(TimeZone.getDefault());

        try {

            Date originalDate = originalFormat.parse(date);
            String time = targetFormat.format(originalDate);
            // Upper-casing makes the marker read "PM" even where the locale writes it in lower
            // case.
            return time.toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
