/*
 * Shows User entries in a ListView, each row with a profile image, a name and a heart button that
 * sends an inner-circle add request. Rows reuse their views through a ViewHolder stored as the
 * view tag. Tapping the heart hands the user id to InnerCircleUtil with request type 1. Once that
 * reports the user added, the entry is marked as requested and the list redraws, which switches
 * the heart to the sent icon and blocks further taps. Tapping the image opens MyProfileFragment
 * for that user.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.callbacks.InnerCircleChangeListenrer;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.InnerCircleUtil;

import java.util.ArrayList;

public class InnerCircleAdapter extends BaseAdapter{
	private FragmentActivity activity;
	private ArrayList<User> list;
	private ImageLoader imageLoader;
	private InnerCircleChangeListenrer listenrer;
	
	public InnerCircleAdapter(Activity activity,ArrayList<User> list){
		// The activity must be a FragmentActivity or construction throws ClassCastException; its
		// support fragment manager is used for profile navigation.
		this.activity=(FragmentActivity)activity;
		this.list = list;
		// The loader is initialized with the default placeholder before the shared instance is
		// fetched.
		ImageLoaderUtil.initImageLoader(activity,R.drawable.ic_default_follow__following);
		imageLoader=ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public User getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView,  ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_follow, null);
            holder = new ViewHolder();
            holder.imgUser= (ImageView) convertView.findViewById(R.id.image_user);
            holder.imgFollowStatus=(ImageView)convertView.findViewById(R.id.img_follow_status);
            holder.nameText=(TextView)convertView.findViewById(R.id.txt_user_name);
            convertView.setTag(holder);
        }else{
        	holder=(ViewHolder)convertView.getTag();
        }
		final User user=getItem(position);
		imageLoader.displayImage(user.getProfileImage(),holder.imgUser,
				ImageLoaderUtil.getDefaultDisplayOption(activity,R.drawable.ic_default_follow__following));
		holder.nameText.setText(user.getName());
		holder.imgFollowStatus.setImageResource(user.isRequestAlreadySent()?R.drawable.ic_send_heart:R.drawable.ic_add_heart);
		// A new listener is set on every bind, so a recycled row always acts on its current
		// position and user.
		holder.imgFollowStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The live list entry is read so that a request sent after this row was bound
				// still blocks a second tap.
				if(list.get(position).isRequestAlreadySent()){
					return;
				}
				// request type 1 = add to inner circle
                InnerCircleUtil util=new InnerCircleUtil(activity,holder.imgFollowStatus,
						user.getId(),1);
				util.setInnerCircleChangeListenrer(new InnerCircleChangeListenrer() {
					@Override
					public void onCircleChange(boolean isAdded,User user) {
						// Only a successful add marks the entry; a false result leaves it
						// unchanged so the heart can be tapped again.
						if(isAdded) {
							list.get(position).setRequestAlreadySent(true);
							notifyDataSetChanged();
						}
					}
				});
				util.performAddRemoveOperation();
			}
		});

        holder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment=new MyProfileFragment();
                Bundle args=new Bundle();
                args.putInt("intent_key_user_id", user.getId());
                args.putString("intent_key_user_name",user.getName());
                fragment.setArguments(args);
                FragmentTransaction transaction=activity.getSupportFragmentManager().beginTransaction();
                // The profile replaces whatever is in content_fragment and is added to the back
                // stack under TAG, so Back returns to this list.
                transaction.replace(R.id.content_fragment,fragment,MyProfileFragment.TAG);
                transaction.addToBackStack(MyProfileFragment.TAG).commit();
            }
        });

		return convertView;
	}
	
	static class ViewHolder{
		ImageView imgUser,imgFollowStatus;
		TextView nameText;
	}

	public void setUserAddedToCircleListenrer(InnerCircleChangeListenrer listenrer){
		this.listenrer=listenrer;
	}
}
