/*
 * Gives cover-flow adapters a fixed getView that wraps each item from getCoverFlowItem in a
 * FancyCoverFlowItemWrapper and copies the parent FancyCoverFlow's reflection settings onto the
 * wrapper. On reuse, the wrapper's old child is detached and handed back as reuseableView.
 */
package com.renretia.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renretia.android.customview.FancyCoverFlow;
import com.renretia.android.customview.FancyCoverFlowItemWrapper;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// The parent must be a FancyCoverFlow, or this cast throws.
		FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) parent;
		FancyCoverFlowItemWrapper view;

		View convertItemView = null;

		if (convertView == null) {

			view = new FancyCoverFlowItemWrapper(parent.getContext());

		} else {

			view = (FancyCoverFlowItemWrapper) convertView;

			convertItemView = view.getChildAt(0);
			// Detached so that the same item view can be added back, or replaced, below.
			view.removeAllViews();
		}

		View currentItemView = getCoverFlowItem(position, convertItemView, parent);

		// A null item is rejected at once rather than being added to the wrapper.
		if (currentItemView == null) {

			throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");
		}

		boolean isReflectionEnabledAll = fancyCoverFlow.isReflectionEnabled();
		view.setReflectionEnabled(isReflectionEnabledAll);
		// Gap and ratio are set only when reflection is on.
		if (isReflectionEnabledAll) {

			view.setReflectionGap(fancyCoverFlow.getReflectionGap());
			view.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
		}

		view.addView(currentItemView);
		// The wrapper takes the item's layout params so that it is sized like the item.
		view.setLayoutParams(currentItemView.getLayoutParams());

		return view;
	}

	public abstract View getCoverFlowItem(int position, View reuseableView, ViewGroup parent);
}
