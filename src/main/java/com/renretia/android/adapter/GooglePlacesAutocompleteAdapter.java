/*
 * Feeds an autocomplete field with PlacesBean suggestions, showing each item's description in an
 * item_auto_complete row. The list passed in is also handed to ArrayAdapter, and getCount and
 * getItem read it directly. The filter does no text matching: for any non-null constraint it
 * returns a copy of every current item. Publishing then clears the adapter and re-adds that copy,
 * so what is shown is whatever the list held when filtering ran.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.pojo.PlacesBean;

import java.util.ArrayList;

/**
 * Google Place Auto complete adapter
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<PlacesBean> {

    private static class Holder {
        TextView txtItem;
    }

    private Activity context;
    private ArrayList<PlacesBean> list;
    private ArrayList<PlacesBean> filteredList;

    /**
     * Auto complete contructor
     *
     * @param context activity to cal
     * @param list_   list to show
     */

    public GooglePlacesAutocompleteAdapter(Activity context, ArrayList<PlacesBean> list_) {
        super(context, R.layout.item_auto_complete, list_);
        this.list = list_;
        this.context = context;
        filteredList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Size and items are read straight from list, so changes made to that list show after the
        // next notify.
        return list.size();
    }

    @Override
    public PlacesBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_auto_complete, null);
            holder.txtItem = (TextView) convertView.findViewById(R.id.txtItem);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.txtItem.setText(getItem(position).getDescription());

        return convertView;
    }

    /**
     * Custom filter for auto complete text view
     */
    Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a suggestion is picked, its description is the text placed in the field.
            return ((PlacesBean) resultValue).getDescription();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with count 0, which publishResults turns
            // into notifyDataSetInvalidated.
            if (constraint != null) {
                // Retrieve the autocomplete results.
                ArrayList<PlacesBean> filteredList = new ArrayList<>();
                // Every place is copied whatever the constraint says; typing "par" with 5 places
                // in list still yields all 5.
                for (PlacesBean cars : list) {
                    filteredList.add(cars);
                }

                // Assign the data to the FilterResults
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();

                return filterResults;
            }
            return new FilterResults();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PlacesBean> values = (ArrayList<PlacesBean>) results.values;
            if (results != null && results.count > 0) {
                // values is a separate list built in performFiltering, so clearing the adapter
                // does not empty the source of the loop below.
                clear();
                for (PlacesBean place : values) {
                    add(place);
                }
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
