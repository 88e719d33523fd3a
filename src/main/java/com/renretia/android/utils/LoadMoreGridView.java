/*
 * Grid view that shows a progress footer and asks an OnLoadMoreListener for more items when the
 * user scrolls to the last row. It registers itself as its own scroll listener and forwards every
 * scroll event to any listener set through setOnScrollListener. Once a load starts, further
 * triggers are blocked until the caller calls onLoadMoreComplete, which also hides the footer
 * spinner.
 */
package com.renretia.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renretia.android.R;

public class LoadMoreGridView extends GridViewWithHeaderAndFooter implements AbsListView.OnScrollListener {
    private final static String TAG = "LoadMoreGridView";

    private RelativeLayout mFooterView;

    private LayoutInflater mInflater;
    private ProgressBar mProgressBarLoadMore;

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;

    /**
     * Guards against firing onLoadMore again while a load is in progress; only onLoadMoreComplete
     * clears it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Holds the last state from onScrollStateChanged. It starts at 0, which equals
     * SCROLL_STATE_IDLE, so no load fires before the first scroll gesture.
     */
    private int mCurrentScrollState;
    public LoadMoreGridView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = (RelativeLayout) mInflater.inflate(R.layout.load_more_footer, this, false);
        mProgressBarLoadMore = (ProgressBar) mFooterView.findViewById(R.id.load_more_progressBar);

        addFooterView(mFooterView);
        // super is called here because the override below stores outside listeners instead of
        // registering them.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (mOnLoadMoreListener != null) {
            // When every item is on screen there is nothing further to reveal, so the spinner is
            // hidden and no load is requested.
            if(visibleItemCount == totalItemCount){
                mProgressBarLoadMore.setVisibility(View.GONE);
                return;
            }

            // Example: first 10, visible 6, total 16 gives 16 >= 16, so the end has been reached.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;

            // Requiring a non-idle state limits triggering to active scrolling rather than to
            // onScroll calls made during layout.
            if(!mIsLoadingMore && loadMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
                mProgressBarLoadMore.setVisibility(View.VISIBLE);
                mIsLoadingMore = true;
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Redraws all visible children once scrolling stops.
            view.invalidateViews();
        }
        this.mCurrentScrollState = scrollState;

        if(mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onLoadMore() {
        Log.d(TAG, "onLoadMore");
        if(mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mProgressBarLoadMore.setVisibility(View.GONE);
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }
}
