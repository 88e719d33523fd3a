/*
 * Password-reset screen: once the entered text passes the platform's email pattern, it sends a GET
 * request with the address as a query parameter, shows the server's message and closes. A progress
 * dialog covers the request and is hidden on both success and error.
 */
package com.renretia.android.activity;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renretia.android.R;
import com.renretia.android.utils.Utility;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity provides forgot screen
 *
 */
public class ForgotPswdActivity extends BaseActivity {
	private static final String TAG=ForgotPswdActivity.class.getSimpleName();
	private EditText editTextUser;
	private ActionBar mActionBar;
	private View mCustomView;
	private ImageButton backbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_forgot_pswd);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		setUpActionBar();
		setStatusBarColorNoOverLap();
		/** initialize views */
		editTextUser = (EditText) findViewById(R.id.editText_user);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.hideSoftInputKeyboard(ForgotPswdActivity.this, editTextUser);

				// The check runs before any request, so an invalid address only shows a toast and
				// sends nothing.
				if (!Patterns.EMAIL_ADDRESS.matcher(editTextUser.getText()).matches()) {
					Utility.showToast(ForgotPswdActivity.this, "Invalid email.");
					return;
				}
				forgotPswdApiHit(editTextUser.getText().toString());
			}
		});
	}

	/**
	 * Hit forgot password api for the given email
	 *
	 * @param userEmail
	 */
	private void forgotPswdApiHit(String userEmail) {
		showProgressDialog();
		// The email is percent-encoded, so characters such as "+" reach the server as they were
		// typed.
		StringRequest forgotRequest = new StringRequest(Request.Method.GET, "https://www.shopfeed.example/api/v2/passwords/forget_password?email="
				+ Uri.encode(userEmail), new com.android.volley.Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				hideProgressDialog();
				Log.d(TAG, "Forgot Pswd : response = " + response);

				if (response != null) {
					try {
						// The screen closes only after the reply parses as JSON. optString shows
						// an empty message if "message" is missing, and unparseable replies leave
						// the screen open.
						JSONObject obj = new JSONObject(response);
						Utility.showToast(ForgotPswdActivity.this, obj.optString("message"));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				// The shared Utility handler reports the failure, and the screen stays open so the
				// user can try again.
				Utility.checkErrorResponse(error, ForgotPswdActivity.this);
			}
		});
		ServiceLocator.VolleyRequestQueue.add(forgotRequest);
	}

	/**
	 * Puts a custom header with a title and a back button, which closes the screen, in place of
	 * the default action bar content.
	 */
	private void setUpActionBar() {
		mCustomView = LayoutInflater.from(this).inflate(R.layout.inf_header, null);
		mActionBar = getSupportActionBar();
		TextView txtHeader = (TextView) mCustomView.findViewById(R.id.txt_header);
		backbtn = (ImageButton) mCustomView.findViewById(R.id.imgbtnLeft);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		txtHeader.setText(getString(R.string.forgot_pswd));
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background)));
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// This later background call replaces the colour set above, so the bar ends up
		// transparent.
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
	}
}
