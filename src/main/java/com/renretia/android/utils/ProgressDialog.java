/*
 * Non-cancelable dialog that spins an image while work runs. The constructor taking a message
 * shows that text using the CustomDialog style. The constructor without a message uses the
 * TranslucentFalse style, a transparent outer layout, and hidden text. Each call to show() starts
 * a new endless rotation.
 */
package com.renretia.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretia.android.R;

public class ProgressDialog extends Dialog {
	private ImageView iv;
	private  RelativeLayout outerRl;
	private TextView tv;
	public ProgressDialog(Context context,String message){
		super(context,R.style.CustomDialog);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressdialog);
		iv = (ImageView) findViewById(R.id.imageDialog);
		tv = (TextView) findViewById(R.id.tv);
		tv.setText(message);
		setCancelable(false);
	}
	public ProgressDialog(Context context){
		super(context,R.style.TranslucentFalse);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressdialog);
		outerRl=(RelativeLayout)findViewById(R.id.outerRl);
		iv = (ImageView) findViewById(R.id.imageDialog);
		tv = (TextView) findViewById(R.id.tv);
		outerRl.setBackgroundColor(Color.parseColor("#00000000"));
		tv.setVisibility(View.GONE);
		setCancelable(false);
	}

	@Override
	public void show()
	{
		super.show();
		// Rotates about the image center at one turn per 3000 ms, repeating forever at constant
		// speed.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(3000);

		iv.setAnimation(anim);
		iv.startAnimation(anim);
	}

}
