package com.renretia.android.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above and footer rows below the adapter's items. Each
 * header or footer takes a whole row: its first cell holds the view, stretched over the row, and the
 * other cells stay empty. They are not clickable, and item positions count the header cells first.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<FrameLayout> headers = new ArrayList<>();
    private final ArrayList<FrameLayout> footers = new ArrayList<>();
    private ListAdapter adapter;
    private FixedViewsAdapter fixedViewsAdapter;
    private int columns = 1;
    /** The first cell of the last row of items, whose height that row's empty cells take. */
    private View lastRowStart;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headers.add(wrap(view));
        setAdapter(adapter);
    }

    public void addFooterView(View view) {
        footers.add(wrap(view));
        setAdapter(adapter);
    }

    private FrameLayout wrap(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = Math.max(0, GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                        - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight());
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (fixedViewsAdapter != null) {
            fixedViewsAdapter.release();
        }
        this.adapter = adapter;
        fixedViewsAdapter = new FixedViewsAdapter(adapter);
        super.setAdapter(fixedViewsAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is known only now; the rows are laid out again for it.
        int count = Math.max(1, getNumColumns());
        if (count != columns) {
            columns = count;
            if (fixedViewsAdapter != null) {
                fixedViewsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The adapter's items between the header and footer rows; the last item row is filled with
     * empty cells so that the footers start a row.
     */
    private class FixedViewsAdapter extends BaseAdapter {

        private final ListAdapter items;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FixedViewsAdapter(ListAdapter items) {
            this.items = items;
            if (items != null) {
                items.registerDataSetObserver(observer);
            }
        }

        void release() {
            if (items != null) {
                items.unregisterDataSetObserver(observer);
            }
        }

        private int itemCount() {
            return items == null ? 0 : items.getCount();
        }

        private int itemIndex(int position) {
            int index = position - headers.size() * columns;
            return index >= 0 && index < itemCount() ? index : -1;
        }

        @Override
        public int getCount() {
            int itemCells = itemCount() + (columns - itemCount() % columns) % columns;
            return (headers.size() + footers.size()) * columns + itemCells;
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index == -1 ? null : items.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            int index = itemIndex(position);
            return index == -1 ? -1 : items.getItemId(index);
        }

        @Override
        public boolean hasStableIds() {
            return items != null && items.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = itemIndex(position);
            return index != -1 && items.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return items == null ? 1 : items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int index = itemIndex(position);
            // Header, footer and empty cells are never recycled into item cells.
            return index == -1 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : items.getItemViewType(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = itemIndex(position);
            if (index != -1) {
                View view = items.getView(index, convertView, parent);
                if (index == (itemCount() - 1) / columns * columns) {
                    lastRowStart = view;
                }
                return view;
            }
            int headerCells = headers.size() * columns;
            int footerStart = getCount() - footers.size() * columns;
            final View row;
            if (position < headerCells || position >= footerStart) {
                row = position < headerCells ? headers.get(position / columns) : footers.get((position - footerStart) / columns);
                if (position % columns == 0) {
                    return row;
                }
            } else {
                row = lastRowStart;
            }
            // The grid starts the next row below the row's last cell, so the empty cells of a
            // header, footer or last item row take that row's height.
            return new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), row == null ? 0 : row.getMeasuredHeight());
                }
            };
        }
    }
}
