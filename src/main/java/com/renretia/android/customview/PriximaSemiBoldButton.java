package com.renretia.android.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class PriximaSemiBoldButton extends Button {
	public PriximaSemiBoldButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	/**
	 * Loads the semibold font from assets when a layout inflates it.
	 */
	private void inIt(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"font/ProximaNova-Semibold.ttf");
		setTypeface(tf);

	}
}
