/*
 * A TextView whose constructors all end in inIt, which loads a font file from the app's assets and
 * applies it as the view's typeface.
 */
package com.renretia.android.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProximaSemiboldTextView extends TextView {
	public ProximaSemiboldTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// This runs after super, so the asset font overrides any typeface attributes applied
		// there.
		inIt(context);
	}

	public ProximaSemiboldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	public ProximaSemiboldTextView(Context context) {
		super(context);
		inIt(context);
	}

	private void inIt(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"font/ProximaNova-Semibold.ttf");
		setTypeface(tf);

	}
}
