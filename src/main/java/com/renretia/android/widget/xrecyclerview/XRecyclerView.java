/*
 * setAdapter wraps the caller's adapter in FooterAdapter, which appends footView as one extra item
 * while load-more is enabled and a footer is set. When scrolling stops at the last position,
 * onScrollStateChanged sets loadingData and calls onLoadMore; further requests are blocked until
 * loadMoreComplete clears it. dispatchTouchEvent records a touch that starts at the top and calls
 * onRefresh if it is released more than a quarter of the view's height lower. The footer callback
 * is told at each load start and completion.
 */
package com.renretia.android.widget.xrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView with a footer view after the items and two gestures for its LoadingListener:
 * scrolling to the last item asks it to load more (until loadMoreComplete() is called) and, when
 * pull-to-refresh is on, pulling down at the top asks it to refresh.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Reserved for the footer item; the caller's adapter must not use this view type.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private LoadingListener loadingListener;
    private View footView;
    private CustomFooterViewCallBack footerViewCallBack;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from an onLoadMore request until loadMoreComplete; while it is set, reaching the end
     * asks for nothing more.
     */
    private boolean loadingData;
    /**
     * Holds -1 when the current touch did not start with the list at its top, which disables
     * pull-to-refresh for that gesture.
     */
    private float pullStartY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setFootView(@NonNull View view, CustomFooterViewCallBack callBack) {
        footView = view;
        footerViewCallBack = callBack;
    }

    public View getFootView() {
        return footView;
    }

    public void loadMoreComplete() {
        loadingData = false;
        if (footerViewCallBack != null && footView != null) footerViewCallBack.onLoadMoreComplete(footView);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // getAdapter therefore returns the wrapper, not the caller's adapter; passing null clears
        // the adapter.
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager manager = getLayoutManager();
        // Checks only when scrolling comes to rest, and only when a request can be made.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingData || !loadingMoreEnabled || manager == null) {
            return;
        }
        int last;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else {
            last = -1;
            // A staggered grid reports one last position per span, and the largest is used; for
            // example, [8, 9] gives 9.
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        // The count includes the footer. With 10 items and a footer, reaching position 10 triggers
        // a load; without a footer, reaching position 9 does.
        if (manager.getItemCount() > 0 && last >= manager.getItemCount() - 1) {
            loadingData = true;
            if (footerViewCallBack != null && footView != null) footerViewCallBack.onLoadingMore(footView);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pullRefreshEnabled && loadingListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A list that can still scroll upward is not at its top, so this touch cannot
                // refresh.
                pullStartY = canScrollVertically(-1) ? -1 : event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_UP && pullStartY >= 0
                    && event.getRawY() - pullStartY > getHeight() / 4f) {
                loadingListener.onRefresh();
            }
        }
        // The event is always passed on, so normal scrolling still happens during a pull.
        return super.dispatchTouchEvent(event);
    }

    /** Hands the items on to the caller's adapter and adds the footer view as the last item. */
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        FooterAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Item positions are the same in both adapters because the footer comes after every
            // item, so changes are forwarded without shifting.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        private boolean hasFooter() {
            // The footer counts only while load-more is enabled and a footer view is set; both are
            // read again on every call.
            return loadingMoreEnabled && footView != null;
        }

        private boolean isFooter(int position) {
            // The footer sits just past the caller's items; for example, with 10 items it is at
            // position 10.
            return hasFooter() && position == adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? NO_ID : adapter.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) return adapter.onCreateViewHolder(parent, viewType);
            // A view can have only one parent, so the footer is detached from any holder that held
            // it before.
            if (footView.getParent() != null) ((ViewGroup) footView.getParent()).removeView(footView);
            footView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the footer.
            return new ViewHolder(footView) { };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            // The footer has nothing to bind; every other position goes to the caller's adapter
            // with its payloads.
            if (!isFooter(position)) adapter.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Routes through the payload version so that both bind paths skip the footer.
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The footer takes every span of a grid row (for example, 3 of 3), while
                        // other positions keep the grid's earlier lookup.
                        return isFooter(position) ? grid.getSpanCount() : lookup.getSpanSize(position);
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // In a staggered grid, full span puts the footer on its own row across all columns.
            if (holder.itemView == footView && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }
}
