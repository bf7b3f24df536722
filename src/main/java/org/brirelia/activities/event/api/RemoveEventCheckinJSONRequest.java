/*
 * Builds a Volley DELETE on the EVENT_CHECKIN_REMOVE URL for one event, with the token in
 * USER-AUTH and a JSON object reply handed to the listener.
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
 * Removes the user's check-in from an event.
 */
public class RemoveEventCheckinJSONRequest extends JsonObjectRequest {

    public RemoveEventCheckinJSONRequest(int eventId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The method is fixed to DELETE here, unlike the like and favourite requests, where the
        // caller picks it; the int event id is formatted into the URL.
        super(Method.DELETE, String.format(RestUrls.EVENT_CHECKIN_REMOVE, eventId), null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
