package com.renretia.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// It will create the view with same height and width .
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure normally first so the measured width is valid, then reuse it as the height; a
		// 300 px wide view becomes 300 x 300.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Set the size (width or height) of this view to this View's measured
		// width
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

	}
}
