/*
 * Volley POST request that adds a comment to a news item: the message goes in the JSON body under
 * text, the token in a USER-AUTH header, and the JSON object reply goes to the listener.
 */
package org.brirelia.activities.news.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class SendNewsCommentRequest extends JsonObjectRequest {

    public SendNewsCommentRequest(long id, String message, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Posts to the same NEWS_COMMENTS URL that GetNewsCommentsRequest reads from; the body is
        // built before the superclass constructor runs.
        super(Method.POST, String.format(RestUrls.NEWS_COMMENTS, id), buildRequest(message), listener, errorListener);
    }

    private static JSONObject buildRequest(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", message);
        } catch (JSONException e) {
            Log.e(SendNewsCommentRequest.class.getSimpleName(), e.toString());
        }
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
