package com.renretia.android.widget.xrecyclerview;

import android.view.View;

/**
 * Lets the owner of an XRecyclerView's footer view show the load-more state on it.
 */
public interface CustomFooterViewCallBack {

    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}
