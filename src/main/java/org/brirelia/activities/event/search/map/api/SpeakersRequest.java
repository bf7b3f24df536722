/*
 * Builds a GET for one event's speakers. The user's language goes in the query string and the
 * user's token in a header.
 */
package org.brirelia.activities.event.search.map.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * GET of an event's speakers, each with its schedule themes.
 */
public class SpeakersRequest extends JsonArrayRequest {

    public SpeakersRequest(String eventId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The event id fills the URL format's placeholder. The language is appended after '?', as
        // the first query parameter.
        super(String.format(RestUrls.EVENT_SPEAKERS, eventId) + "?lang=" + UserPreferences.getLanguage(), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so USER-AUTH is the only header sent. The token is read
        // when Volley asks for the headers, not when the request is built.
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
