/*
 * Sends one inner-circle change request (add, remove, revoke, accept, reject, or leave another
 * user's circle) through the shared Volley queue and reports the outcome. The constructor fixes
 * the target id and the request type. performAddRemoveOperation maps the type to a URL and HTTP
 * method, disables the trigger view, and queues a StringRequest whose callbacks re-enable the
 * view. On success, a server-provided message is toasted and the optional
 * InnerCircleChangeListenrer is notified. On failure, Utility.checkErrorResponse handles the
 * error.
 */
package com.renretia.android.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renretia.android.callbacks.InnerCircleChangeListenrer;
import com.renretia.android.clevertap.CleverTapEventHandler;

import java.util.HashMap;
import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

public class InnerCircleUtil {
    public static final String TAG = InnerCircleUtil.class.getSimpleName();
    private Activity activity;
    private View view;
    /**
     * For REQUEST_ADD, id is sent only as the friend_id parameter; for every other known type, it
     * is appended to the URL path.
     */
    private int id,requestType;
    public static final int REQUEST_ADD = 1;
    public static final int REQUEST_REMOVE = 2;
    public static final int REQUEST_REVOKE = 3;
    public static final int REQUEST_ACCEPT = 4;
    public static final int REQUEST_REJECT=5;
    public static final int REQUEST_REMOVE_FROM_OTHER=6;

    /**
     * This is read only inside the response callback, so it can be set after
     * performAddRemoveOperation as long as the response has not yet arrived.
     */
    private InnerCircleChangeListenrer innerCircleChangeListenrer;
    public InnerCircleUtil(Activity activity, View view, int id, int requestType){
        this.activity=activity;
        this.view=view;
        this.id=id;
        this.requestType=requestType;
    }

    public void performAddRemoveOperation(){
        // Blocks repeated taps while the request is in flight; both the success and the error
        // callback turn clicking back on.
        view.setClickable(false);
        int method = 1;
        String url = "https://www.socialapp.example/api/v2/inner_circles/";
        // Example: id 42 with REQUEST_REVOKE gives a DELETE to the inner_circles path ending in
        // 42/revoke with param id=42, while REQUEST_ADD posts to the bare collection path with
        // friend_id=42.
        switch (requestType) {
            case REQUEST_ADD:
                url = "https://www.socialapp.example/api/v2/inner_circles/";
                method = Request.Method.POST;
                break;
            case REQUEST_REMOVE:
                url = "https://www.socialapp.example/api/v2/inner_circles/" + id;
                method = Request.Method.DELETE;
                break;
            case REQUEST_REVOKE:
                url = "https://www.socialapp.example/api/v2/inner_circles/" + id + "/revoke";
                method = Request.Method.DELETE;
                break;
            case REQUEST_ACCEPT:
                url = "https://www.socialapp.example/api/v2/inner_circles/" + id + "/add_to_circle";
                method = Request.Method.POST;
                break;
            case REQUEST_REJECT:
                url = "https://www.socialapp.example/api/v2/inner_circles/" + id + "/reject";
                method = Request.Method.DELETE;
                break;
            case REQUEST_REMOVE_FROM_OTHER:
                url = "https://www.socialapp.example/api/v2/inner_circles/" + id + "/removed_from_others_circle";
                method = Request.Method.DELETE;
                break;
            // Any unknown requestType leaves url null.
            default:
                method = Request.Method.DEPRECATED_GET_OR_POST;
                url = null;
                break;
        }

        StringRequest jsonObjReq = new StringRequest(method,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        view.setClickable(true);
                        try {
                            // The body is parsed twice, once for the check and once to read the
                            // value, and a parse failure lands in the empty catch and skips the
                            // listener.
                            if(new JSONObject(response).has("message")){
                                Utility.showToast(activity,new JSONObject(response).getString("message"));
                            }
                            if(innerCircleChangeListenrer!=null){
                                // Only an add fires the CleverTap event, and the listener's
                                // boolean is true only for REQUEST_ADD, so every other type
                                // reports false.
                                if(requestType == REQUEST_ADD){
                                    CleverTapEventHandler.addedToInnerCircle();
                                }
                                innerCircleChangeListenrer.onCircleChange(requestType == REQUEST_ADD , null);
                            }
                        }catch (Exception e){

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        view.setClickable(true);
                        Utility.checkErrorResponse(error,activity);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same shared headers from Utility are attached for every request type.
                return Utility.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // REQUEST_REMOVE matches neither branch, so it sends no parameters and relies only
                // on the id in its URL.
                if (requestType == REQUEST_ADD) {
                    params.put("friend_id", String.valueOf(id));
                }
                if (requestType == REQUEST_REVOKE||requestType==REQUEST_ACCEPT||requestType==REQUEST_REMOVE_FROM_OTHER||requestType==REQUEST_REJECT){
                    params.put("id",String.valueOf(id));
                }
                return params;
            }
        };
        Log.i(TAG,"URL =  "+jsonObjReq.getUrl());
        ServiceLocator.VolleyRequestQueue.add(jsonObjReq);
    }

    public void setInnerCircleChangeListenrer(InnerCircleChangeListenrer innerCircleChangeListenrer){
        this.innerCircleChangeListenrer=innerCircleChangeListenrer;
    }

}
