/*
 * Volley GET for the users who marked one session as favourite, answered as a JSON array, with the
 * session id in the SCHEDULE_FAVORITES URL and the user's token in the USER-AUTH header.
 */
package org.brirelia.schedule.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * The users who marked a session as favourite.
 */
public class ScheduleFavoritesRequest extends JsonArrayRequest {

    public ScheduleFavoritesRequest(long sessionId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // With no body argument, JsonArrayRequest sends a GET.
        super(String.format(RestUrls.SCHEDULE_FAVORITES, sessionId), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        // The token is read each time the headers are built, as in the other schedule requests.
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
