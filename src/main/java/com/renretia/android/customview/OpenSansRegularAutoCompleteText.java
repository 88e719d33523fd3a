package com.renretia.android.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class OpenSansRegularAutoCompleteText extends AutoCompleteTextView {
	public OpenSansRegularAutoCompleteText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	/**
	 * Loads the Open Sans regular font from assets when a layout inflates it.
	 */
	private void inIt(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"font/OPENSANS-REGULAR.TTF");
		setTypeface(tf);

	}
}
