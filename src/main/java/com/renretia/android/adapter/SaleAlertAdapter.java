/*
 * Binds a list of sale alerts to rows built from the e_sale_alert layout. getView recycles rows
 * through a Holder kept in the row's tag, then sets the discount badge, the latest-offer marker,
 * the text fields, the background image and the selection check from the alert at that position.
 * Each visibility is set on both branches, so a recycled row never keeps a state left over from
 * another alert. Item ids are simply list positions.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.pojo.salealert.SaleAlert;
import com.renretia.android.utils.ImageLoaderUtil;

import java.util.List;

public class SaleAlertAdapter extends BaseAdapter {

    private Activity activity;
    private final LayoutInflater mInflater;
    private List<SaleAlert> saleAlerts;
    private final ImageLoader imageLoader;

    public SaleAlertAdapter(Activity activity, List<SaleAlert> saleAlerts) {
        this.activity = activity;
        this.saleAlerts = saleAlerts;

        // The utility is called before getInstance() so that its setup with the feed default image
        // comes first.
        ImageLoaderUtil.initImageLoader(activity, R.drawable.feed_default_image);
        imageLoader = ImageLoader.getInstance();
        // The inflater is created once here and reused for every new row.
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return saleAlerts.size();
    }

    @Override
    public SaleAlert getItem(int i) {
        return saleAlerts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes whenever items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder;
        if (view == null) {
            // Passing the parent along with false lets the parent's layout parameters apply, while
            // the list view itself attaches the row.
            view = mInflater.inflate(R.layout.e_sale_alert, viewGroup, false);
            holder = new Holder();

            holder.txtPrice = (TextView) view.findViewById(R.id.textView_price);
            holder.txtProductName = (TextView) view.findViewById(R.id.textView_product_name);
            holder.txtBrandName = (TextView) view.findViewById(R.id.textView_brand_name);
            holder.txtDiscount = (TextView) view.findViewById(R.id.textView_offer);
            holder.imageViewBg = (ImageView) view
                    .findViewById(R.id.image_sale_alert_bg);
            holder.imageViewAlertBg = (ImageView) view.findViewById(R.id.imageView_alert);
            holder.latestOfferImg = (ImageView) view.findViewById(R.id.latestOffer);
            holder.checkedView = view.findViewById(R.id.view_check);

            holder.viewOutOfStock = view.findViewById(R.id.view_out_of_stock);
            holder.txtOutOfStock = (TextView) view.findViewById(R.id.txt_out_of_stock);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        SaleAlert saleAlert = getItem(i);

        // A zero discount hides both the percentage text and its alert background. Any other value
        // shows both, so 25 is shown as "25%".
        if (saleAlert.getPercentOff() == 0) {
            holder.txtDiscount.setVisibility(View.GONE);
            holder.imageViewAlertBg.setVisibility(View.GONE);
        } else {
            holder.txtDiscount.setVisibility(View.VISIBLE);
            holder.imageViewAlertBg.setVisibility(View.VISIBLE);
            holder.txtDiscount.setText(saleAlert.getPercentOff() + "%");
        }

        if (saleAlert.isLatestOffer()) {
            holder.latestOfferImg.setVisibility(View.VISIBLE);
        } else {
            holder.latestOfferImg.setVisibility(View.GONE);
        }

        // The view named for the product name shows getBrand(), and the view named for the brand
        // shows getMerchant().
        holder.txtProductName.setText(saleAlert.getBrand());
        holder.txtBrandName.setText(saleAlert.getMerchant());
        // The price is joined after "$" exactly as the getter returns it, with no formatting of
        // its own.
        holder.txtPrice.setText("$" + saleAlert.getPrice());

        // The image is requested on every bind, so a recycled row is pointed at the current
        // alert's URL, with feed_default_image as the display default.
        imageLoader.displayImage(saleAlert.getImageUrl(), holder.imageViewBg,
                ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.feed_default_image));

        // The check overlay follows the model's isSelect() flag, so changing the selection means
        // updating the alert and then notifying the adapter.
        if (saleAlert.isSelect()) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.GONE);
        }

        if (saleAlert.isOut_of_stock()) {
            holder.txtOutOfStock.setVisibility(View.GONE);
            holder.viewOutOfStock.setVisibility(View.GONE);
        } else {
            holder.txtOutOfStock.setVisibility(View.GONE);
            holder.viewOutOfStock.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the child views of one row so that findViewById runs only when the row is first
     * inflated.
     */
    private class Holder {
        public View checkedView;
        public TextView txtPrice;
        public TextView txtProductName;
        public TextView txtBrandName;
        public TextView txtDiscount;
        public ImageView imageViewBg;
        public ImageView imageViewAlertBg;
        public ImageView latestOfferImg;
        public View viewOutOfStock;
        public TextView txtOutOfStock;
    }

}
