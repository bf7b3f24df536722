/*
 * Volley POST request that sends a like state for a news item as a JSON body built from the state
 * value, with the stored user token in a USER-AUTH header.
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

public class LikeNewsRequest extends JsonObjectRequest {
    public LikeNewsRequest(long newsId, int state, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body comes from a static helper because it has to exist before the superclass
        // constructor runs.
        super(Method.POST, String.format(RestUrls.NEWS_LIKE, newsId), buildRequest(state), listener, errorListener);
    }

    /**
     * Wraps the state under the like_type key, for example state 1 gives a body with like_type set
     * to 1.
     */
    private static JSONObject buildRequest(int state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("like_type", state);
        } catch (JSONException e) {
            Log.e(LikeNewsRequest.class.getSimpleName(), e.toString());
        }
        return jsonObject;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
