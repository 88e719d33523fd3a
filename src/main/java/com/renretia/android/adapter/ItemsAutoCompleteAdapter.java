/*
 * Supplies BrandColorMerchantBean names to an auto-complete text field, one TextView row per item.
 * Counts, items and ids are read straight from the list passed in, which is also the list the
 * ArrayAdapter superclass holds. The custom Filter rebuilds that list from a snapshot of itself,
 * and convertResultToString puts the chosen bean's name into the field.
 */
package com.renretia.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.renretia.android.R;
import com.renretia.android.pojo.BrandColorMerchantBean;

import java.util.ArrayList;

public class ItemsAutoCompleteAdapter extends ArrayAdapter<BrandColorMerchantBean> {

	private ArrayList<BrandColorMerchantBean> list;
	private ArrayList<BrandColorMerchantBean> filteredList;
	private Activity context;
	
	public ItemsAutoCompleteAdapter(ArrayList<BrandColorMerchantBean> list, Activity context) {
		super(context, R.layout.item_auto_complete, list);
		this.list = list;
		this.context = context;
		this.filteredList=new ArrayList<BrandColorMerchantBean>();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public BrandColorMerchantBean getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the bean's own id, so it stays with the item however the list is ordered.
		return getItem(position).getId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// New rows inflate item_auto_complete and cache the TextView in a Holder tag; recycled
		// rows reuse it.
		if(convertView == null){
			holder = new Holder();
			convertView = context.getLayoutInflater().inflate(R.layout.item_auto_complete,null);
			holder.txtItem=(TextView)convertView.findViewById(R.id.txtItem);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder.txtItem.setText(getItem(position).getName());
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	Filter filter=new Filter() {
		
		@Override
		public String convertResultToString(Object resultValue) {
			// Picking a suggestion writes the bean's name into the text field.
			return ((BrandColorMerchantBean) resultValue).getName();
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// For a non-null constraint every item in list is copied into a new list whatever was
			// typed, so the result always mirrors list; a null constraint gives empty results with
			// count 0.
			if(constraint != null){
				ArrayList<BrandColorMerchantBean> filteredList = new ArrayList<BrandColorMerchantBean>();
				// performFiltering runs on a worker thread and publishResults on the UI thread, so
				// both lock on list while touching it.
				synchronized (list) {
					for (BrandColorMerchantBean itemsBean : list) {
						filteredList.add(itemsBean);
					}
				}
				FilterResults filterResults=new FilterResults();
				filterResults.values=filteredList;
				filterResults.count=filteredList.size();
				return filterResults;
			}else{
				return new FilterResults();
			}
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<BrandColorMerchantBean> filteredList = (ArrayList<BrandColorMerchantBean>)results.values;
			// A count of 0, from a null constraint or an empty list, only invalidates the view and
			// leaves list unchanged.
			if(results != null && results.count > 0){
				synchronized (list) {
					// clear() empties the same list this adapter reads, so the loop refills it
					// from the snapshot; looping over list itself would re-add nothing.
					clear();
					for (BrandColorMerchantBean itemsBean : filteredList) {
						add(itemsBean);
					}
				}
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
		}
	};
	
	private static class Holder{
		TextView txtItem;
	}

}
