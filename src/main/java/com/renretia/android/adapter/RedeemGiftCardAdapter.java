/*
 * Supplies rows for a list of redeemable gift cards. Each row shows the card's name, the points it
 * needs, its logo and a joined marker. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag, then fills every field from the card at that position. The list is held by
 * reference, so any changes made to it outside the adapter appear after the list view is
 * refreshed.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.pojo.GiftCardBean;
import com.renretia.android.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class RedeemGiftCardAdapter extends BaseAdapter {

	private static final String TAG = CommentsAdapter.class.getSimpleName();

	private Activity activity;

	private ArrayList<GiftCardBean> redeemList;

	private ImageLoader imageLoader;

	public RedeemGiftCardAdapter(Activity activity,
			ArrayList<GiftCardBean> redeemList) {
		this.activity = activity;
		// The utility is called before ImageLoader.getInstance() on the next line, so its setup
		// with this default avatar drawable comes first.
		ImageLoaderUtil.initImageLoader(activity,
				R.drawable.default_avtar_img_2);
		imageLoader = ImageLoader.getInstance();
		this.redeemList = redeemList;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the shared list that was passed to the constructor.
		return redeemList.size();
	}

	@Override
	public GiftCardBean getItem(int position) {
		return redeemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_giftcard, null);

			holder.imgLogo = (ImageView) convertView
					.findViewById(R.id.img_logo);
			holder.txtTotalPoints = (TextView) convertView
					.findViewById(R.id.txt_total_points);

			holder.txtJoinedStatus = (TextView) convertView
					.findViewById(R.id.txt_joined_status);

			holder.txtDescription = (TextView) convertView
					.findViewById(R.id.txt_description);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GiftCardBean giftCard = getItem(position);

		// Clears the logo first, because a recycled row would otherwise keep the previous card's
		// image when icon_url is empty and no load starts.
		holder.imgLogo.setImageResource(0);

		// Upper-cases the name using the default locale; a null name would throw a
		// NullPointerException here.
		holder.txtDescription.setText(giftCard.getName().toUpperCase());

		if (!TextUtils.isEmpty(giftCard.getIcon_url())) {
			imageLoader.displayImage(giftCard.getIcon_url(), holder.imgLogo,
					ImageLoaderUtil.getDefaultDisplayOption(activity,
							R.drawable.ic_default_gift_squre));
		}

		// "%,d" adds the locale's grouping separators, so in an English locale 12500 becomes
		// "12,500 POINTS".
		holder.txtTotalPoints.setText(String.format("%,d",
				giftCard.getPoints_need()) + " POINTS");

		holder.txtJoinedStatus.setVisibility(View.INVISIBLE);

		// The type is compared with "Entry into a Contest", ignoring case. Only a card of that
		// type whose isJoined() returns 1 shows the marker; every other card leaves it invisible
		// but still taking up its space.
		if (giftCard.getGiftcard_type().equalsIgnoreCase(
				"Entry into a Contest")) {
			holder.txtJoinedStatus
					.setVisibility(giftCard.isJoined() == 1 ? View.VISIBLE
							: View.INVISIBLE);
		} else {
			holder.txtJoinedStatus.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the four child views, which are looked up once when a row is inflated and then reused
	 * each time that row is bound again.
	 */
	private class ViewHolder {

		private TextView txtDescription;

		private TextView txtTotalPoints;

		private TextView txtJoinedStatus;

		private ImageView imgLogo;
	}
}
