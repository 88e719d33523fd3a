// Stand-in for the Facebook SDK's GraphRequest: "me" answers the signed-in person's fields from the standin.facebook.* properties; a post is kept in FacebookSdk.SENT.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final boolean post;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, boolean post, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.post = post;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", false, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /** The app sends its fields as parameters; graphObject is not used. */
    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        return new GraphRequest(accessToken, graphPath, true, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The answer reaches the callback later, on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used");
        }
        try {
            JSONObject answer = new JSONObject();
            if (post) {
                // The real service makes this permission check remotely; here the token's own
                // permission set decides, and the message copies the service's error.
                if (!accessToken.getPermissions().contains("publish_actions")) {
                    return new GraphResponse(null, "(#200) The user hasn't authorized the application to perform this action");
                }
                Bundle sent = new Bundle(parameters);
                sent.putString("graph_path", graphPath);
                FacebookSdk.SENT.add(sent);
                // The id is built locally from the user id and the count of kept sends, not
                // returned by the service.
                answer.put("id", accessToken.getUserId() + "_" + FacebookSdk.SENT.size());
            } else {
                // Without a fields parameter, only id and name are answered, as the Graph API does
                // by default. Any other field comes from standin.facebook.<field> and is left out
                // when unset, where the service would fetch it.
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    String value = "id".equals(field) ? accessToken.getUserId() : System.getProperty("standin.facebook." + field);
                    if (value != null) {
                        answer.put(field, value);
                    }
                }
            }
            return new GraphResponse(answer, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
