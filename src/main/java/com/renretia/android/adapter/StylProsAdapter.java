/*
 * Lists pros as rows with avatar, name, a detail line of gender, age and first location part, and
 * a numeric plus star rating. A row whose pro matches the selected pro stored in shared prefs,
 * while a session is open, is highlighted with a continue label and any unread count. Tapping a
 * row's detail area replaces content_fragment with a MyProfileFragment for that user and adds it
 * to the back stack. Tapping the chat label forwards the row position to the StartChatAction
 * callback when one was supplied. The activity passed in must be a FragmentActivity, since both
 * constructors cast it.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.settings.User;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;

/**
 * Backed by the caller's list; getCount and getItem read it directly on each call.
 */
public class StylProsAdapter extends BaseAdapter {

	private ArrayList<User> stylProList;
	private FragmentActivity activity;
	private ImageLoader imageLoader;
	/**
	 * Null when the two-argument constructor is used, in which case chat label taps do nothing.
	 */
	private StartChatAction chatAction;

	/**
	 * Receives the list position of the row whose chat label was tapped; the implementer maps it
	 * back to the list.
	 */
	public interface StartChatAction {
		void onStartChatClicked(int position);
	}

	/**
	 * The cast to FragmentActivity is needed for the support fragment manager used in the profile
	 * click handler.
	 */
	public StylProsAdapter(Activity mActivity, ArrayList<User> stylProList) {
		this.activity = (FragmentActivity) mActivity;
		this.stylProList = stylProList;
		ImageLoaderUtil.initImageLoader(activity, R.drawable.default_avtar_img_2);
		imageLoader = ImageLoader.getInstance();
	}
	
	public StylProsAdapter(Activity mActivity, ArrayList<User> stylProList, StartChatAction chatAction) {
		this.activity = (FragmentActivity) mActivity;
		this.stylProList = stylProList;
		ImageLoaderUtil.initImageLoader(activity, R.drawable.default_avtar_img_2);
		imageLoader = ImageLoader.getInstance();
		this.chatAction = chatAction;
	}

	@Override
	public int getCount() {
		return stylProList.size();
	}

	@Override
	public User getItem(int i) {
		return stylProList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewgroup) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_styl_pro,null);
			holder.imgUserPic = (ImageView) convertView.findViewById(R.id.imgUserPic);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtStylProDetail = (TextView) convertView.findViewById(R.id.txtStylProDetail);
			holder.txtStylProRating = (TextView) convertView.findViewById(R.id.txtStylProRating);
			holder.txtStartChat = (TextView) convertView.findViewById(R.id.start_chat);
			holder.ratingBarStylPro = (RatingBar) convertView.findViewById(R.id.ratingBarStylPro);
			holder.msg_count = (TextView) convertView.findViewById(R.id.msg_count);
			holder.item_background = (RelativeLayout) convertView.findViewById(R.id.item_background);
			holder.userDetailLayout = (LinearLayout)convertView.findViewById(R.id.userDetailLl);
			convertView.setTag(holder);
		} else{
			holder = (Holder) convertView.getTag();
		}

		User user = getItem(position);

		// Any exception from the prefs lookups below is printed and swallowed, leaving the row's
		// previous background and label in place.
		try{
			// Highlight the pro with an open chat session and show its unread count
			if( user != null && StylSharedPrefs.getSelectedStylPro() != null && StylSharedPrefs.getSelectedStylPro().getId() == user.getId() && StylSharedPrefs.isSessionOpen()){
				holder.item_background.setBackgroundColor(activity.getResources().getColor(R.color.selected_bg_background));
				// A positive count such as 3 shows the badge with "3"; zero hides it, and both
				// cases use the continue label.
				if(StylSharedPrefs.getMsgCount() > 0){
					holder.msg_count.setVisibility(View.VISIBLE);
					holder.txtStartChat.setText(activity.getResources().getString(R.string.contin));
					holder.msg_count.setText( "" + StylSharedPrefs.getMsgCount());
				}else{
					holder.msg_count.setVisibility(View.GONE);
					holder.txtStartChat.setText(activity.getResources().getString(R.string.contin));

				}			
			}else{
				// Non-selected rows reset background, label and badge, which a recycled
				// highlighted row may still show.
				holder.item_background.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				holder.txtStartChat.setText(activity.getResources().getString(R.string.start_chat));
				holder.msg_count.setVisibility(View.GONE);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}

		imageLoader.displayImage(user.getProfileImage(), holder.imgUserPic, ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.default_avtar_img_2));

		holder = (Holder) convertView.getTag();
		holder.txtName.setText(user.getName());
		holder.txtStylProDetail.setText(getUserDetails(user));
		// The rating score is shown both as text and on the RatingBar.
		holder.txtStylProRating.setText(user.getRating_score() + "");
		holder.ratingBarStylPro.setRating(user.getRating_score());

		// Listeners are set again on every bind so the captured position matches the row currently
		// shown, not the row the view was first built for.
		holder.userDetailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragment = new MyProfileFragment();
				Bundle bundle = new Bundle();
				// The profile fragment receives the user id and name under these argument keys.
				bundle.putInt("intent_key_user_id", getItem(position).getId());
				bundle.putString("intent_key_user_name", getItem(position).getName());
				fragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_fragment, fragment, MyProfileFragment.TAG);
				fragmentTransaction.addToBackStack(MyProfileFragment.TAG).commit();
			}
		});
		
		holder.txtStartChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StylProsAdapter.this.chatAction != null) {
					StylProsAdapter.this.chatAction.onStartChatClicked(position);
				}
			}
		});

		return convertView;
	}
	/**
	 * Joins gender, age and the text before the first ", " of the location, e.g. "Male", a birth
	 * date giving age 30 and "Springfield, State" produce "Male, Age 30, Springfield".
	 */
	private String getUserDetails(User user) {
		StringBuilder userDetail = new StringBuilder();
		if(!TextUtils.isEmpty(user.getGender()))
			userDetail.append(user.getGender() + ", ");
		if (!TextUtils.isEmpty(user.getDateOfBirth()))
			userDetail.append("Age " + Utility.calculateAgeFromDOB(user.getDateOfBirth()) + ", ");
		// A null address or location throws here; the exception is printed, so the detail line
		// ends after the earlier parts, e.g. "Male, Age 30, ".
		try {
			userDetail.append(user.getAddress().getLocation().split(", ")[0]);
		} catch(Exception e) {
			e.printStackTrace();
			if (user.getAddress() != null && user.getAddress().getLocation() != null)
				userDetail.append(user.getAddress().getLocation());
			
		}

		return userDetail.toString();
	}

	/**
	 * Row widget cache stored as the convertView tag; txtStartChat is public, unlike the other
	 * fields.
	 */
	public class Holder {
		ImageView imgUserPic;
		TextView msg_count;
		TextView txtName;
		TextView txtStylProDetail;
		TextView txtStylProRating;
		public TextView txtStartChat;
		RatingBar ratingBarStylPro;
		RelativeLayout item_background;
		LinearLayout userDetailLayout;

	}

}
