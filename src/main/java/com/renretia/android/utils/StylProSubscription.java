/*
 * Fetches the stylist's subscription details with a Volley GET request and hands the Gson-parsed
 * result to a registered listener. A progress dialog is shown on the given activity while the
 * request runs and is hidden on both success and failure. The listener field is read only when the
 * reply arrives, so setSubscriptionListener() may be called before or after
 * getSubscriptionDetails(), as long as it comes before the reply.
 */
package com.renretia.android.utils;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.StylProSubscriptionDataRecievedListener;
import com.renretia.android.pojo.SubscriptionBean;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

public class StylProSubscription {

	private Activity activity;
	private StylProSubscriptionDataRecievedListener listenrer;

	public static String TAG = StylProSubscription.class.getSimpleName();

	public StylProSubscription(Activity activity) {

		this.activity = activity;

	}

	public void getSubscriptionDetails() {

			Utility.showProgressDialog(activity);

			StringRequest request = new StringRequest(Request.Method.GET,
					UrlConstants.GET_STYLIST_SUBSCRIPTION_DETAIL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							Utility.hideProgressDialog();

							Log.e(TAG, "Responce - " + response);

							if (response != null) {

								Gson gson = new Gson();
								SubscriptionBean bean = gson.fromJson(response, SubscriptionBean.class);

								// The received flag is set even with no listener. The bean is
								// stored in the application and delivered only when a listener is
								// registered.
								StylSharedPrefs.setIsStylProSubscriptionInformationReceived(true);

								if(listenrer != null)
								{
									StylApplication.getInstance().setSubscriptionData(bean);
									listenrer.onSubscriptionDataReceived(bean);

								}

							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							if(listenrer != null)
							{
								listenrer.onError();
							}

							Utility.hideProgressDialog();

							// The listener and dialog are handled first, then the shared error
							// handling runs against the activity.
							Utility.checkErrorResponse(error, activity);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Every request carries the common headers that Utility builds.
					return Utility.getHeaders();
				}
			};

			Log.d(TAG,"Status url -- "+ request.getUrl());

			ServiceLocator.VolleyRequestQueue.add(request);

	}

	public void setSubscriptionListener(StylProSubscriptionDataRecievedListener listenrer)
	{
		this.listenrer= listenrer;
	}

}
