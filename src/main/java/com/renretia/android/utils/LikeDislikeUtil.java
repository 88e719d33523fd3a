/*
 * Posts a like or dislike vote for one post and hands the updated post back to a
 * LikeDislikeChangeListener. performLikeDislikeOperation shows the shared progress dialog,
 * disables the trigger view and queues a POST. The success callback hides the dialog, logs
 * analytics, parses the returned post with Gson and notifies the listener. The error callback
 * hides the dialog, re-enables the view and forwards the VolleyError.
 */
package com.renretia.android.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.renretia.android.callbacks.LikeDislikeChangeListener;
import com.renretia.android.clevertap.CleverTapEventHandler;
import com.renretia.android.pojo.MyFeed.Post;

import java.util.Map;

import nilzor.ottovolley.ServiceLocator;

import org.json.JSONObject;

public class LikeDislikeUtil {
    private View view;
    private int id,requestType;
    /**
     * These values are appended to the URL as its last path segment and also choose the analytics
     * labels, so requestType should be one of them.
     */
    public static final int IS_LIKE=1,IS_DISLIKE=0;
    private LikeDislikeChangeListener mListenrer;
    private Context context;
    public LikeDislikeUtil(View view,int id,int requestType,Context context){
        this.view=view;
        this.id=id;
        this.requestType=requestType;
        this.context=context;
    }

    public void performLikeDislikeOperation() {
        Utility.showProgressDialog(context);
        Log.i("id",""+id);
        view.setClickable(false);
        // Example: id 7 with IS_LIKE gives a path ending in posts/7/like_unlike/1, which is then
        // passed through Utility.encodeUrl.
        String url = "https://www.socialapp.example/api/v2/posts/" + id + "/like_unlike/"+requestType;

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Utility.encodeUrl(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utility.hideProgressDialog();
                        Log.i("response",response);
                        // The analytics event is sent before parsing, so it is recorded even when
                        // the body cannot be parsed.
                        GA_EventPoster.sendVotesEvent(requestType==IS_LIKE ? "Like":"Dislike");
                        try {
                            int voteType = 0;
                            JSONObject jsObj = new JSONObject(response);
                            Gson gson = new Gson();
                            // The updated post is expected under the post key; a missing key
                            // throws, is caught below, and skips the listener.
                            JSONObject obj=jsObj.getJSONObject("post");
                            Post post=gson.fromJson(obj.toString(),Post.class);
                            if(post==null)
                                return;
                            // The CleverTap vote event receives the parsed post, the id, and a
                            // label chosen from requestType.
                            CleverTapEventHandler.vote(post, id, (requestType==IS_LIKE)?
                                    "Liked":"Disliked");
                            view.setClickable(true);
                            if(mListenrer!=null){
                                mListenrer.onLikeDisLikeChange(post,voteType);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utility.hideProgressDialog();
                        view.setClickable(true);
                        if(mListenrer!=null){
                            mListenrer.onError(error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders();
            }
        };
        Log.i("fancy coverflow adapter",jsonObjReq.getUrl());
        ServiceLocator.VolleyRequestQueue.add(jsonObjReq);
    }


    /**
     * This is read only inside the callbacks, so it may be set after the request is queued but
     * before a response arrives.
     */
    public void setOnLikeDislikeListenrer(LikeDislikeChangeListener mListenrer){
        this.mListenrer=mListenrer;
    }
}
