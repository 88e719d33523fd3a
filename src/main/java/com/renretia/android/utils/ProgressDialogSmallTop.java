/*
 * Shows a non-cancelable dialog holding a small progress bar. With a message, it uses the custom
 * dialog style and shows the text. Without one, it uses a different style, clears the outer
 * background and hides the text. Both constructors inflate the same layout and look up the bar, so
 * show() can animate it once the window appears.
 */
package com.renretia.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretia.android.R;

public class ProgressDialogSmallTop extends Dialog{

	public ProgressDialogSmallTop(Context context,String message) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.progressdialog_small);
		iv =(ProgressBar)findViewById(R.id.imageDialog);
		tv = (TextView)findViewById(R.id.tv);
		tv.setText(message);
		// Back presses and outside taps cannot close it, so the caller must call dismiss() itself.
		this.setCancelable(false);
	}
	public ProgressDialogSmallTop(Context context) {
		super(context, R.style.TranslucentFalse);
		setContentView(R.layout.progressdialog_small);
		outerRl = (RelativeLayout)findViewById(R.id.outerRl);
		iv =(ProgressBar)findViewById(R.id.imageDialog);
		tv = (TextView)findViewById(R.id.tv);
		// Alpha is zero in this ARGB value, so only the spinner shows through.
		outerRl.setBackgroundColor(Color.parseColor("#00000000"));
		tv.setVisibility(View.GONE);
		this.setCancelable(false);
	}
	
	private ProgressBar iv;
	private TextView tv;
	private RelativeLayout outerRl;
	@Override
	public void show() {

		super.show();

		// Moves the bar straight down by 100 pixels over 300 ms at constant speed. Fill-after
		// keeps it at the lowered position once the animation ends.
		TranslateAnimation trans= new TranslateAnimation(0,0,0,100);
		trans.setDuration(300);
		trans.setInterpolator(new LinearInterpolator());
		trans.setFillAfter(true);
		RotateAnimation anim = new RotateAnimation(0, 90, 0, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(3000);
		iv.startAnimation(trans);
	}

}
