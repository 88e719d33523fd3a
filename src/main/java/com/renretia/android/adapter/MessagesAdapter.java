/*
 * Adapts a list of inbox entries into list rows, inflating one shared row layout and, on every
 * bind, switching which parts of it are visible according to the entry's numeric type. Plain
 * messages show the sender name and timestamp, mentioned or replied comments show a comment
 * thumbnail, and every other type shows accept and reject buttons. Those buttons record the
 * sender's id in the StylApplication follow-request mapping and then send a FollowUnfollowRequest.
 * When that request succeeds and the sender has no pending request left, the entry is removed from
 * the shared list and the rows are redrawn. The selectedPositions list must be non-null before
 * getView runs, because getView calls isEmpty on it.
 */
package com.renretia.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.FollowUnfollowListenrer;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.MessagesInbox;
import com.renretia.android.utils.EnumConstants;
import com.renretia.android.utils.FollowUnfollowRequest;
import com.renretia.android.utils.ImageLoaderUtil;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;

public class MessagesAdapter extends BaseAdapter {
	/**
	 * Used both as a plain Context and cast to AppCompatActivity for inflating rows and swapping
	 * fragments, so it must be an AppCompatActivity.
	 */
	private Context con;
	/**
	 * Held by reference, not copied, so the caller's list and this adapter see the same removals
	 * made after a successful follow request.
	 */
	private ArrayList<MessagesInbox> messagesList;
	
	private EnumConstants.MessageType messageType = EnumConstants.MessageType.MESSAGE;
	/**
	 * Opened entries are drawn with the regular face and unopened ones with the semibold face.
	 */
	private Typeface proximaRegular, proximaSemiBold;
	
	private ImageLoader imageLoader;
	
	/*
	 * this variable for selecting items from list 
	 */
	private ArrayList<Integer> selectedPositions;
	
	
	

	/*
	 * construictor to initalize variable
	 */
	public MessagesAdapter(Context context, ArrayList<MessagesInbox> messagesList) {
		super();
		this.con= context;
		this.messagesList = messagesList;
		// Both fonts are read from assets once here rather than on every row bind.
		proximaRegular = Typeface.createFromAsset(con.getAssets(),"font/ProximaNova-Regular.ttf");
		proximaSemiBold = Typeface.createFromAsset(con.getAssets(),"font/ProximaNova-Semibold.ttf");
		// The loader is initialised with the default avatar before getInstance is called, so the
		// shared instance has a configuration by the time rows request images.
		ImageLoaderUtil.initImageLoader(con, R.drawable.default_avtar_img_2);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the four ordinals getItemViewType can return; every type uses the same layout,
		// so a recycled view of any type can serve any row.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// A type value that matches none of the four ordinals falls back to MESSAGE, the same
		// result as a real message.
		if (messagesList.get(position).getType() == EnumConstants.MessageType.MESSAGE.ordinal()) {
			return EnumConstants.MessageType.MESSAGE.ordinal();
		} else if(messagesList.get(position).getType() == EnumConstants.MessageType.REQUEST.ordinal()){
			return EnumConstants.MessageType.REQUEST.ordinal();
		}else if(messagesList.get(position).getType() == EnumConstants.MessageType.MENTIONED_COMMENT.ordinal()){
			return EnumConstants.MessageType.MENTIONED_COMMENT.ordinal();
		}else if(messagesList.get(position).getType() == EnumConstants.MessageType.REPLIED_COMMENT.ordinal()){
			return EnumConstants.MessageType.REPLIED_COMMENT.ordinal();
		}	
		return EnumConstants.MessageType.MESSAGE.ordinal();
	}

	@Override
	public int getCount() {
		return messagesList.size();
	}

	@Override
	public MessagesInbox getItem(int position) {
		return messagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = ((AppCompatActivity) con).getLayoutInflater().inflate(R.layout.item_messages, null);
			holder = new Holder();
			holder.imgUserPic = (ImageView) convertView.findViewById(R.id.imgUserPic);
			holder.imgDummySelected = (ImageView) convertView.findViewById(R.id.imgDummySelected);
			holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
			holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.outerll = (LinearLayout) convertView.findViewById(R.id.outerll);
			holder.layoutTimeStamp = (RelativeLayout) convertView.findViewById(R.id.layout_timestamp);
			holder.layoutAcceptReject = (RelativeLayout) convertView.findViewById(R.id.layout_accept_reject);
			holder.acceptButton = (ImageButton) convertView.findViewById(R.id.img_bttn_accept_request);
			holder.rejectButton = (ImageButton) convertView.findViewById(R.id.imgbttn_cancel_request);

			holder.layoutMetionedComment = (RelativeLayout) convertView.findViewById(R.id.layout_messioned_comment);
			holder.imageMetionedComment = (ImageView) convertView.findViewById(R.id.img_comment);
		
			
			
			// The holder is stored on the view so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder =  (Holder) convertView.getTag();

		}
		// Each branch sets every toggled part explicitly, because a recycled view still carries
		// the visibility and line limit left by its previous row type.
		if(getItemViewType(position) == EnumConstants.MessageType.MESSAGE.ordinal()){
			holder.layoutTimeStamp.setVisibility(View.VISIBLE);
			holder.layoutAcceptReject.setVisibility(View.GONE);
			holder.txtUserName.setVisibility(View.VISIBLE);
			holder.layoutMetionedComment.setVisibility(View.GONE);
			holder.txtMessage.setMaxLines(1);
			
		}else if(getItemViewType(position) == EnumConstants.MessageType.MENTIONED_COMMENT.ordinal()
				|| getItemViewType(position) == EnumConstants.MessageType.REPLIED_COMMENT.ordinal()){
			holder.layoutTimeStamp.setVisibility(View.GONE);
			holder.layoutAcceptReject.setVisibility(View.GONE);
			holder.txtUserName.setVisibility(View.GONE);
			holder.txtMessage.setMaxLines(2);
			holder.layoutMetionedComment.setVisibility(View.VISIBLE);

			if(!TextUtils.isEmpty(messagesList.get(position).getComment_image_url())){
				imageLoader.displayImage(messagesList.get(position).getComment_image_url(), holder.imageMetionedComment, ImageLoaderUtil.getDefaultDisplayOption(con, R.drawable.imgpsh_fullsize));
			}else{
				// With no comment image, any load still pending on this recycled view is cancelled
				// and cleared, so an image from an earlier row cannot appear late.
				imageLoader.cancelDisplayTask(holder.imageMetionedComment);
				holder.imageMetionedComment.setImageDrawable(null);
			}
			
		}else {
			holder.layoutTimeStamp.setVisibility(View.GONE);
			holder.layoutAcceptReject.setVisibility(View.VISIBLE);
			holder.txtUserName.setVisibility(View.GONE);
			holder.txtMessage.setMaxLines(2);
			holder.layoutMetionedComment.setVisibility(View.GONE);
			
		}
		
		// Listeners are replaced on every bind so that they capture this row's position rather
		// than the one a recycled view was first built for.
		holder.acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(messagesList.get(position) != null && messagesList.get(position).getUser() != null){
					// True is stored in the mapping before the request starts; followUnfollowUser
					// reads it back in onSuccess to update the user's follow-request flag.
					StylApplication.getInstance().putIdFollowRequestReceivedMapping(messagesList.get(position).getUser().getId(), true);	
					followUnfollowUser(position, messagesList.get(position).getUser().getId(), v, 14);
				}
				
			}
			
		});
		holder.rejectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(messagesList.get(position) != null && messagesList.get(position).getUser() != null){
					StylApplication.getInstance().putIdFollowRequestReceivedMapping(messagesList.get(position).getUser().getId(), true);	
					followUnfollowUser(position, messagesList.get(position).getUser().getId(), v, 15);
				}
				
			}
			
		});
		
		
		// Every entry must have a user here, since getUser is dereferenced without the null check
		// the click handlers use.
		imageLoader.displayImage(getItem(position).getUser().getProfileImage(), holder.imgUserPic, ImageLoaderUtil.getDefaultDisplayOption(con, R.drawable.default_avtar_img_2));
		if (getItemViewType(position) == EnumConstants.MessageType.MESSAGE.ordinal()) {
			holder.txtMessage.setText(Utility.validateData(getItem(position).getMessage(), con));
		} else {
			String message = Utility.validateData(getItem(position).getMessage(), con);
			// Non-message rows get their first character upper-cased, for example "replied to you"
			// becomes "Replied to you".
			holder.txtMessage.setText(message.substring(0, 1).toUpperCase() + message.substring(1));
		}
		
		holder.txtUserName.setText(Utility.validateData(getItem(position).getUser().getName(), con));
		holder.txtTime.setText(Utility.getFormattedDate(Utility.validateData(getItem(position).getCreated_on(), con), true));

		
		// Selected rows are highlighted and their avatar opens no profile, so a tap only toggles
		// selection.
		if(getItem(position).isSelected()){
			holder.outerll.setBackgroundColor(con.getResources().getColor(R.color.selected_bg_background));
			holder.imgDummySelected.setVisibility(View.VISIBLE);
			holder.imgUserPic.setOnClickListener(null);
		}else{
			holder.outerll.setBackgroundColor(con.getResources().getColor(R.color.white));
			holder.imgDummySelected.setVisibility(View.GONE);
			holder.imgUserPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyProfileFragment fragment = new MyProfileFragment();
		            Bundle bundle = new Bundle();
		            bundle.putInt("intent_key_user_id", getItem(position).getUser().getId());
		            bundle.putString("intent_key_user_name", getItem(position).getUser().getName());
		            fragment.setArguments(bundle);

		            FragmentTransaction fragmentTransaction = ((AppCompatActivity) con).getSupportFragmentManager().beginTransaction();
		            fragmentTransaction.replace(R.id.content_fragment, fragment);
		            fragmentTransaction.addToBackStack(MyProfileFragment.TAG).commit();
				}
			});
		}
		// While any selection exists, even unselected rows lose the avatar click that opens the
		// profile.
		if(!getSelectedPositions().isEmpty()){
			holder.imgUserPic.setOnClickListener(null);
		}
		// Opened entries use the regular face with a light message colour; unopened ones use
		// semibold, and unopened comment rows also get black message text.
		if(getItem(position).is_opened()){
			holder.txtTime.setTypeface(proximaRegular);
			holder.txtUserName.setTypeface(proximaRegular);
			holder.txtUserName.setTextColor(con.getResources().getColor(R.color.message_dark_black));
			holder.txtMessage.setTextColor(con.getResources().getColor(R.color.message_light_black));
			holder.txtTime.setTextColor(con.getResources().getColor(R.color.message_light_black));
		}else{
			holder.txtTime.setTypeface(proximaSemiBold);
			holder.txtUserName.setTypeface(proximaSemiBold);
			holder.txtUserName.setTextColor(con.getResources().getColor(R.color.message_dark_black));
			holder.txtTime.setTextColor(con.getResources().getColor(R.color.message_dark_black));
			
			if(getItemViewType(position) == EnumConstants.MessageType.MENTIONED_COMMENT.ordinal()
					|| getItemViewType(position) == EnumConstants.MessageType.REPLIED_COMMENT.ordinal()){
				holder.txtMessage.setTextColor(con.getResources().getColor(R.color.black));	
			}else{
				holder.txtMessage.setTextColor(con.getResources().getColor(R.color.message_light_black));
			}
			
		}
		return convertView;
	}
	
	/*
	 * method to follow or unfollow the user
	 */
	private void followUnfollowUser(final int pos,final int userId,View view,int whichFollowType){
		// The entry is captured as an object, so onSuccess removes the right entry even if the
		// list has shifted before the response arrives.
		final MessagesInbox item = messagesList.get(pos);
		FollowUnfollowRequest followUnfollowRequest = new FollowUnfollowRequest(userId,whichFollowType,view,null,con);
		followUnfollowRequest.setFollowUnfollowRequest(new FollowUnfollowListenrer() {
			@Override
			public void onSuccess() {
				if(item != null && item.getUser() != null){
					// The flag is refreshed from the mapping first; the entry is removed only when
					// the user then reports no pending follow request.
					item.getUser().setGotFollowRequest(StylApplication.getInstance().getIdFollowRequestReceivedMapping(userId));	
					if(!item.getUser().isAnyFollowRequest()){
						messagesList.remove(item);
						MessagesAdapter.this.notifyDataSetChanged();
					}
				}
				
			}
		});
		followUnfollowRequest.followUnfollowUser();
	}

	

	public ArrayList<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	/**
	 * The list is held by reference; getView only checks whether it is empty.
	 */
	public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
		this.selectedPositions = selectedPositions;
	}

	/*
	 * class for row item wise assigning fields
	 */
	private class Holder {
		/**
		 * Looked up once per inflated row and reused on every later bind of that view.
		 */
		private ImageView imgUserPic,imgDummySelected;
		private TextView txtUserName, txtMessage, txtTime;
		private LinearLayout outerll;
		private RelativeLayout layoutTimeStamp,layoutAcceptReject;
		private ImageButton acceptButton,rejectButton;
		
		private RelativeLayout layoutMetionedComment;
		private ImageView imageMetionedComment;
	}

}
