/*
 * Renders one chat conversation as list rows, picking a login-user or other-user view type per
 * message by comparing its sender id with the logged-in profile id. getView reuses inflated rows
 * through a Holder stored as the view tag. It shows a date header whenever a message's header time
 * differs from the one before it. For image messages it shows a placeholder thumbnail, from a URL
 * or decoded from Base64, plus a progress bar until the full image loads; after that a tap opens
 * ImageEnlargeActivity through showEnlargeImage. The other user's name and avatar arrive later
 * through one-shot setters that redraw the list, while the logged-in user's avatar URL is read
 * from shared prefs once at construction.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renretia.android.R;
import com.renretia.android.activity.ImageEnlargeActivity;
import com.renretia.android.pojo.ConversationBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;
import com.renretia.android.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Both view types inflate the same item layout and toggle its login-user and other-user halves, so
 * each bind must set the visibility of both halves.
 */
public class StylProConversationAdapter extends BaseAdapter {

	private List<ConversationBean> conversationList;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Filled at most once by setOtherUserName; while it is null or empty the other-user name label
	 * is shown blank.
	 */
	private String otherUserName;
	/**
	 * Filled at most once by setOtherUserImage; while it is null or empty the other-user avatar
	 * view is not given a new image.
	 */
	private String otheruserImageURl;
	/**
	 * Read once in the constructor, so a profile image changed in prefs later is not seen by this
	 * adapter instance.
	 */
	private String loginUserImageURl;

	/**
	 * Values returned by getItemViewType; getViewTypeCount reports 2 so the ListView hands back a
	 * recycled row only to a message of the same sender type.
	 */
	private static final int VIEW_TYPE_LOGIN_USER = 0;
	private static final int VIEW_TYPE_OTHER_USER = 1;


	public StylProConversationAdapter(Context context, List<ConversationBean> conversationList) {
		this.context = context;
		this.conversationList = conversationList;
		// Configures the shared ImageLoader with the default avatar drawable before the singleton
		// is fetched on the next line.
		ImageLoaderUtil.initImageLoader(context, R.drawable.default_avtar_img_2);
		imageLoader = ImageLoader.getInstance();
		this.loginUserImageURl = StylSharedPrefs.getUserProfileImageUrl();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A message whose sender id matches the stored profile id maps to type 0 (login user);
		// every other sender maps to type 1.
		return getItem(position).getSender_id() == StylSharedPrefs.getUserProfileId() ? VIEW_TYPE_LOGIN_USER : VIEW_TYPE_OTHER_USER;
	}

	public void setOtherUserName(String name) {
		// Only the first call that finds the field still null stores the name and triggers a
		// redraw; later calls are ignored, even with a different name.
		if(otherUserName == null) {
			otherUserName = name;
			notifyDataSetChanged();
		}
	}

	/**
	 * Same one-shot rule as setOtherUserName: once a URL is stored, later URLs are ignored.
	 */
	public void setOtherUserImage(String url) {
		if(otheruserImageURl == null) {
			this.otheruserImageURl = url;
			notifyDataSetChanged();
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
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Computed before the holder is resolved because it decides which half of the row is
		// filled below.
		final int type = getItemViewType(position);

		final Holder holder;

		if(convertView == null) {
			holder = new Holder();
			// The context is cast to Activity to reach its LayoutInflater, so constructing this
			// adapter with a non-Activity context fails here at the first bind.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_stylepro_conversation, null, false);

			holder.img_posted_image_login_user =  (ImageView)convertView.findViewById(R.id.img_posted_image_login_user);
			holder.img_posted_image_other_user =  (ImageView)convertView.findViewById(R.id.img_posted_image_other_user);

			holder.imgOtherUserPic =  (ImageView)convertView.findViewById(R.id.imgOtherUserPic);
			holder.txtOtherName = (TextView)convertView.findViewById(R.id.txtOtherTime);
			holder.txtOtherMessage = (TextView)convertView.findViewById(R.id.txtOtherMessage);

			holder.imgLoginUserPic  =  (ImageView)convertView.findViewById(R.id.imgLoginUserPic);
			holder.txtLoginName = (TextView)convertView.findViewById(R.id.txtLoginTime);
			holder.txtLoginMessage = (TextView)convertView.findViewById(R.id.txtLoginMessage);

			holder.txtHeaderTime = (TextView)convertView.findViewById(R.id.txtHeaderTime);
			holder.headerRl = (LinearLayout)convertView.findViewById(R.id.headerRl);

			holder.loginUserll = (LinearLayout)convertView.findViewById(R.id.loginUserll);
			holder.otherUserll = (LinearLayout)convertView.findViewById(R.id.otherUserll);

			holder.img_progress_login_user = (ProgressBar)convertView.findViewById(R.id.img_progress_login_user);
			holder.img_progress_other_user = (ProgressBar)convertView.findViewById(R.id.img_progress_other_user);

			holder.img_posted_dummy_login_user = (ImageView)convertView.findViewById(R.id.img_posted_dummy_login_user);
			holder.img_posted_dummy_other_user = (ImageView)convertView.findViewById(R.id.img_posted_dummy_other_user);

			// The tag carries the Holder so recycled rows skip the findViewById lookups in the
			// else branch.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Show the header only when the header time differs from the previous message
		if(position == 0) {
			holder.headerRl.setVisibility(View.VISIBLE);
			holder.txtHeaderTime.setText(getItem(position).getHeaderTime().toUpperCase());
		} else {
			// Comparison ignores case, so a previous item with "Today" and a current one with
			// "TODAY" hide the header; header time must be non-null for every item, as it is
			// dereferenced directly.
			if(getItem(position).getHeaderTime().equalsIgnoreCase(getItem(position - 1).getHeaderTime())) {
				holder.headerRl.setVisibility(View.GONE);
			} else {
				holder.txtHeaderTime.setText(getItem(position).getHeaderTime().toUpperCase());
				holder.headerRl.setVisibility(View.VISIBLE);
			}
		}


		// Login-user rows get the stored prefs avatar and the first word of the profile name, e.g.
		// "Jane Doe" becomes "Jane" after splitting on a single space.
		if(type == VIEW_TYPE_LOGIN_USER) {
			holder.loginUserll.setVisibility(View.VISIBLE);
			holder.otherUserll.setVisibility(View.GONE);
			imageLoader.displayImage(loginUserImageURl, holder.imgLoginUserPic, ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.default_avtar_img_2));
			holder.txtLoginName.setText(StylSharedPrefs.getUserProfileName().split(" ")[0]);

			// The chat type match ignores case, so "Image" and "IMAGE" also take the image path;
			// any other type is shown as text.
			if(getItem(position).getChat_type().equalsIgnoreCase("image")) {
				holder.img_posted_image_login_user.setVisibility(View.VISIBLE);
				// Resets state a recycled row may carry: the image is not tappable, the progress
				// bar shows and the placeholder is cleared until new content arrives.
				holder.img_posted_image_login_user.setClickable(false);
				holder.img_progress_login_user.setVisibility(View.VISIBLE);
				holder.txtLoginMessage.setVisibility(View.GONE);
				holder.img_posted_dummy_login_user.setVisibility(View.VISIBLE);
				holder.img_posted_dummy_login_user.setImageResource(0);

				if(!TextUtils.isEmpty(getItem(position).getThumb_image())) {
					// When isThumbImagePresent is false the thumb string is loaded as a URL; when
					// true it is Base64 data (flag 0, the default alphabet) decoded into a bitmap
					// locally.
					if(!getItem(position).isThumbImagePresent() ) {
						imageLoader.displayImage(getItem(position).getThumb_image(), holder.img_posted_dummy_login_user, ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.comarision_post_custom_drawable));

					} else {
						holder.img_posted_dummy_login_user.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(getItem(position).getThumb_image(), 0), 0, Base64.decode(getItem(position).getThumb_image(), 0).length));
					}
				} else {
					// With no thumbnail at all the placeholder drawable stands in until the full
					// image loads.
					holder.img_posted_dummy_login_user.setImageResource(R.drawable.comarision_post_custom_drawable);
				}

				// For image messages the body holds the full image URL; an empty body leaves the
				// placeholder and progress bar showing.
				if(!TextUtils.isEmpty(getItem(position).getBody())) {
					imageLoader.displayImage(getItem(position).getBody(), holder.img_posted_image_login_user, ImageLoaderUtil.getHalfTypeDisplayOption(context, R.drawable.comarision_post_custom_drawable), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}
						@Override
						public void onLoadingComplete( final String imageUri , View arg1, Bitmap arg2) {
							holder.img_posted_image_login_user.setClickable(true);
							holder.img_progress_login_user.setVisibility(View.GONE);
							holder.img_posted_dummy_login_user.setVisibility(View.GONE);
							imageLoader.cancelDisplayTask(holder.img_posted_image_login_user);		
							holder.img_posted_image_login_user.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showEnlargeImage(imageUri);
								}
							});
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

				}

			}else{
				// Text messages hide all three image widgets, which a recycled image row may still
				// have visible.
				holder.img_posted_dummy_login_user.setVisibility(View.GONE);
				holder.img_posted_image_login_user.setVisibility(View.GONE);
				holder.img_progress_login_user.setVisibility(View.GONE);
				holder.txtLoginMessage.setText(getItem(position).getBody());
				holder.txtLoginMessage.setVisibility(View.VISIBLE);
			}

		} else {
			holder.loginUserll.setVisibility(View.GONE);
			holder.otherUserll.setVisibility(View.VISIBLE);
			// Mirrors the login-user image path; here an empty thumbnail leaves the placeholder
			// blank after setImageResource(0), as no fallback drawable is set.
			if(getItem(position).getChat_type().equalsIgnoreCase("image")) {
				holder.img_posted_image_other_user.setVisibility(View.VISIBLE);
				holder.img_posted_image_other_user.setClickable(false);
				holder.img_progress_other_user.setVisibility(View.VISIBLE);
				holder.txtOtherMessage.setVisibility(View.GONE);
				holder.img_posted_dummy_other_user.setVisibility(View.VISIBLE);
				holder.img_posted_dummy_other_user.setImageResource(0);
				if(!TextUtils.isEmpty(getItem(position).getThumb_image())) {
					if(!getItem(position).isThumbImagePresent()) {
						imageLoader.displayImage(getItem(position).getThumb_image(), holder.img_posted_dummy_other_user, ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.comarision_post_custom_drawable));

					} else {
						holder.img_posted_dummy_other_user.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(getItem(position).getThumb_image(), 0), 0, Base64.decode(getItem(position).getThumb_image(), 0).length));
					}
				}

				if(!TextUtils.isEmpty(getItem(position).getBody())) {
					// Uses the same half-type display options and completion handling as the
					// login-user branch, acting on the other-user widgets.
					imageLoader.displayImage(getItem(position).getBody(), holder.img_posted_image_other_user, ImageLoaderUtil.getHalfTypeDisplayOption(context, R.drawable.comarision_post_custom_drawable), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(final String imageUri , View arg1, Bitmap arg2) {
							holder.img_posted_image_other_user.setClickable(true);
							holder.img_progress_other_user.setVisibility(View.GONE);
							holder.img_posted_dummy_other_user.setVisibility(View.GONE);
							imageLoader.cancelDisplayTask(holder.img_posted_image_other_user);		
							holder.img_posted_image_other_user.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showEnlargeImage(imageUri);
								}
							});

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

				}

			}else{
				holder.img_posted_dummy_other_user.setVisibility(View.GONE);
				holder.img_posted_image_other_user.setVisibility(View.GONE);
				holder.img_progress_other_user.setVisibility(View.GONE);
				holder.txtOtherMessage.setText(getItem(position).getBody());
				holder.txtOtherMessage.setVisibility(View.VISIBLE);
				holder.txtOtherMessage.setText(getItem(position).getBody());
			}

			// The avatar uses the setter-supplied URL with the generic avatar drawable as its
			// default, so it appears only after setOtherUserImage has been called.
			if(!TextUtils.isEmpty(otheruserImageURl)) {
				imageLoader.displayImage(otheruserImageURl, holder.imgOtherUserPic, ImageLoaderUtil.getDefaultDisplayOption(context, R.drawable.ic_default_avtar));
			}
			if(!TextUtils.isEmpty(otherUserName)) {
				// Shows the first space-separated word of the stored name, e.g. "John Smith"
				// becomes "John"; a blank name clears any text left from a recycled row.
				holder.txtOtherName.setText(otherUserName.split(" ")[0]);
			} else {
				holder.txtOtherName.setText("");
			}

		}

		return convertView;
	}


	/**
	 * Opens the enlarged-image screen, passing the loaded image URI under the "key_image_intent"
	 * extra.
	 */
	private void showEnlargeImage(String imageURi) {
		Intent intent = new Intent(context, ImageEnlargeActivity.class);
		intent.putExtra("key_image_intent", imageURi);
		context.startActivity(intent);
	}


	/**
	 * Caches every widget of one inflated row; both the login-user and other-user widget sets
	 * exist in each row.
	 */
	private class Holder {
		ImageView img_posted_image_login_user;
		ImageView img_posted_image_other_user;
		ImageView img_posted_dummy_login_user;
		ImageView img_posted_dummy_other_user;
		ProgressBar img_progress_login_user;
		ProgressBar img_progress_other_user;

		LinearLayout headerRl;
		LinearLayout loginUserll;
		LinearLayout otherUserll;

		ImageView imgLoginUserPic;
		TextView txtLoginName;
		TextView txtLoginMessage;
		TextView txtHeaderTime;

		ImageView imgOtherUserPic;
		TextView txtOtherName;
		TextView txtOtherMessage;
	}

}
