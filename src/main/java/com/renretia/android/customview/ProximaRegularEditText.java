/*
 * An EditText whose three constructors each call inIt after the superclass constructor, so every
 * instance shows its text in a font file loaded from the app's assets.
 */
package com.renretia.android.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class ProximaRegularEditText extends EditText {
	public ProximaRegularEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Running after super lets it override any typeface set from XML attributes.
		inIt(context);
	}

	public ProximaRegularEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	public ProximaRegularEditText(Context context) {
		super(context);
		inIt(context);
	}

	private void inIt(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"font/ProximaNova-Regular.ttf");
		setTypeface(tf);

	}

}
