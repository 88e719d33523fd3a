package com.renretia.android.customview;

import android.graphics.Typeface;

import com.renretia.android.widget.CustomTypefaceSpan;

/**
 * The typeface span under the name StylInfoActivity and Utility use; it hands on to
 * widget.CustomTypefaceSpan.
 */
public class CustumTypefaceSpan extends CustomTypefaceSpan {

    public CustumTypefaceSpan(String family, Typeface type) {
        super(family, type);
    }
}
