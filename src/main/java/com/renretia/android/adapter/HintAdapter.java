package com.renretia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The adapter of a HintSpinner: lists the items in the given layout (its root a TextView) and
 * holds the hint at the position after the last item, shown in the hint colour and left out of
 * the drop-down list (a row of no height there).
 */
public class HintAdapter<T> extends ArrayAdapter<T> {
    private final int layoutResource;
    private final String hint;

    public HintAdapter(Context context, int layoutResource, String hint, List<T> data) {
        super(context, layoutResource, data);
        this.layoutResource = layoutResource;
        this.hint = hint;
    }

    public int getHintPosition() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public T getItem(int position) {
        return position == getHintPosition() ? null : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != getHintPosition()) return super.getView(position, convertView, parent);
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        view.setText(hint);
        view.setTextColor(view.getHintTextColors());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position != getHintPosition()) {
            return super.getDropDownView(position, convertView instanceof TextView ? convertView : null, parent);
        }
        View none = new View(getContext());
        none.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        return none;
    }
}
