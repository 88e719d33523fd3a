/*
 * Shows product rows with an image, the brand, an HTML-formatted description and a dollar price.
 * notify swaps the backing list and redraws the rows. The image lookup goes through a deep chain
 * of getters inside a try block, so a product without the extra-large size gets a blank image and
 * the row still draws.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.pojo.Products;
import com.renretia.android.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides capture detailSlide  list adapter
 */
public class CaptureDetailListAdapter extends BaseAdapter {

    private List<Products> productList;
    private Activity activity;
    /**
     * Obtained on the first getView call and reused after that.
     */
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Sets up the shared image loader with the brand placeholder before the instance is fetched.
     */
    public CaptureDetailListAdapter(Activity activity,ArrayList<Products> items) {
        this.activity = activity;
        this.productList = items;
        ImageLoaderUtil.initImageLoader(activity, R.drawable.default_style_brand);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Products getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    /**
     * Stores the given list reference in place of the old one, then tells the attached list view
     * to redraw.
     */
    public void notify(ArrayList<Products> items) {
        this.productList = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // New row views are inflated only when there is no recycled view to reuse. Otherwise the
        // cached holder is read from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.capture_details_list_row, null);
            holder = new ViewHolder();
            holder.itemImage = (ImageView) convertView.findViewById(R.id.item_imageView);
            holder.textItemStore = (TextView) convertView.findViewById(R.id.textView_listStore);
            holder.textItemBrand = (TextView) convertView.findViewById(R.id.textView_listBrand);
            holder.textItemDescription = (TextView) convertView.findViewById(R.id.textView_listDescription);
            holder.textItemColor = (TextView) convertView.findViewById(R.id.textView_listColor);
            holder.textItemPrice = (TextView) convertView.findViewById(R.id.textView_listPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (productList.size() <= 0) {
            holder.textItemStore.setText("No Data");
        } else {
            Products items = productList.get(position);
            // Clearing the image stops a recycled row from showing the previous product's picture.
            holder.itemImage.setImageResource(0);
            setImage(items, holder);
            // The brand value is shown in the store text view.
            holder.textItemStore.setText(items.getBrand());

            // On API 24 and above, the two-argument fromHtml with compact mode is used. Older
            // versions use the one-argument form. Concatenating with "" turns the value into a
            // String.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textItemDescription.setText((Html.fromHtml("" + items.getDescription(), Html.FROM_HTML_MODE_COMPACT)));
            } else {
                holder.textItemDescription.setText((Html.fromHtml("" + items.getDescription())));
            }
            // The color view is hidden on every bind, so it never shows in any row.
            holder.textItemColor.setVisibility(View.GONE);
            // A "$" is put in front of the price as-is, so a price of 19.99 shows as "$19.99".
            holder.textItemPrice.setText("$"+items.getPrice());
        }
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    public static class ViewHolder {
        public ImageView itemImage;
        public TextView textItemStore, textItemBrand, textItemDescription, textItemPrice, textItemColor;
    }

    void setImage(Products items, ViewHolder holder) {
        // Any exception from the getter chain, such as a missing image or size entry, is caught
        // and printed, and the row keeps the cleared image.
        try{
            holder.itemImage.setImageResource(0);
            imageLoader.displayImage(items.getImage().getSizes().getxLarge().getUrl(), holder.itemImage,
                    ImageLoaderUtil.getDefaultDisplayOption(activity, R.drawable.default_style_brand));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
