/*
 * Builds a Volley GET for the tickets the user has bought for one event. The event id, already a
 * string here, fills the EVENT_BOUGHT_TICKETS pattern, and the reply is a JSON array. Every send
 * carries the user's token in the USER-AUTH header.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * The tickets the user has bought for an event.
 */
public class BoughtTicketJSONRequest extends JsonArrayRequest {

    public BoughtTicketJSONRequest(String eventId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // With no method given, JsonArrayRequest sends a GET without a body.
        super(String.format(RestUrls.EVENT_BOUGHT_TICKETS, eventId), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
