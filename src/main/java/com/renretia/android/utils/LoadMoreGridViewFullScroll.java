/*
 * Load-more grid built on GridViewWithHeaderAndFooterMyProfilePost with the same behavior as
 * LoadMoreGridView. A progress footer is added at construction, and scrolling to the end while the
 * user is scrolling calls OnLoadMoreListener.onLoadMore once. The caller must then call
 * onLoadMoreComplete to hide the spinner and allow the next load. The view listens to its own
 * scroll events and passes each one on to the listener given to setOnScrollListener.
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

public class LoadMoreGridViewFullScroll extends GridViewWithHeaderAndFooterMyProfilePost implements AbsListView.OnScrollListener {
    /**
     * Uses the same tag string as LoadMoreGridView, so log lines from the two classes look alike.
     */
    private final static String TAG = "LoadMoreGridView";

    private RelativeLayout mFooterView;

    private LayoutInflater mInflater;
    private ProgressBar mProgressBarLoadMore;

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;

    private boolean mIsLoadingMore = false;
    /**
     * Holds the most recent scroll state. Its initial 0 equals SCROLL_STATE_IDLE, which blocks
     * loading until a scroll begins.
     */
    private int mCurrentScrollState;
    public LoadMoreGridViewFullScroll(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreGridViewFullScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreGridViewFullScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = (RelativeLayout) mInflater.inflate(R.layout.load_more_footer, this, false);
        mProgressBarLoadMore = (ProgressBar) mFooterView.findViewById(R.id.load_more_progressBar);

        addFooterView(mFooterView);
        // Registering through super keeps this object as the real listener, because
        // setOnScrollListener here only saves the caller's listener.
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

        // The outer listener is called first and receives every event, including ones that go on
        // to trigger a load.
        if(mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (mOnLoadMoreListener != null) {
            // With no offscreen items, no further page can be reached by scrolling, so the footer
            // spinner is hidden.
            if(visibleItemCount == totalItemCount){
                mProgressBarLoadMore.setVisibility(View.GONE);
                return;
            }

            // Example: first 20, visible 4, total 30 gives 24 < 30, so no load fires yet.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;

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

    /**
     * Must be called after each load finishes; otherwise mIsLoadingMore stays true and no further
     * loads fire.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mProgressBarLoadMore.setVisibility(View.GONE);
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }
}
