// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers /me/ from the token it was given, at once.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final Callback callback;

    /**
     * The path, parameters and method are ignored here.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Answers at once on the calling thread with the token's data. The Facebook SDK queries the
     * Graph API in the background.
     */
    public void executeAsync() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", accessToken.getUserId());
            if (accessToken.token != null && !accessToken.token.isEmpty()) {
                json.put("token_for_business", accessToken.token);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        callback.onCompleted(new GraphResponse(json));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
