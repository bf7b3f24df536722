/*
 * Sends an authenticated request for one schedule session to the favourite URL. The caller chooses
 * the HTTP method, and no JSON body is sent.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Marks (method POST, 1) or unmarks (method DELETE, 3) a schedule session as the user's favourite.
 */
public class ScheduleFavoriteRequest extends JsonObjectRequest {

    public ScheduleFavoriteRequest(int method, String sessionId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // sessionId fills the format placeholder of RestUrls.SCHEDULE_FAVORITE, and the null body
        // means Volley sends no JSON.
        super(method, String.format(RestUrls.SCHEDULE_FAVORITE, sessionId), null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        // Volley asks for headers when it performs the request, so the token in effect at send
        // time is used.
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
