package com.renretia.android.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header-and-footer grid under the name LoadMoreGridViewFullScroll extends; it hands on to
 * GridViewWithHeaderAndFooter.
 */
public class GridViewWithHeaderAndFooterMyProfilePost extends GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooterMyProfilePost(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooterMyProfilePost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooterMyProfilePost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
