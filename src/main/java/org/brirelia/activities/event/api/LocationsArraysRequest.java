/*
 * Builds a Volley GET for the locations of one event. It puts the numeric event id into
 * EVENT_LOCATIONS, sends the user's token in USER-AUTH and hands the JSON array reply to the
 * listener.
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
 * The location schemes (halls, floors) of an event.
 */
public class LocationsArraysRequest extends JsonArrayRequest {

    public LocationsArraysRequest(long eventId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(String.format(RestUrls.EVENT_LOCATIONS, eventId), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
