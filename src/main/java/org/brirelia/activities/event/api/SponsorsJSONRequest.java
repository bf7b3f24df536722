/*
 * Fetches the sponsor list of one event with GET. It asks for one language through the query
 * string and sends the user's token in USER-AUTH.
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
 * The sponsors of an event in the given language.
 */
public class SponsorsJSONRequest extends JsonArrayRequest {

    public SponsorsJSONRequest(long eventId, String lang, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // JsonArrayRequest's three-argument constructor issues a GET. The language is appended as
        // given, so eventId 5 and lang "en" give the formatted URL followed by "?lang=en".
        super(String.format(RestUrls.EVENT_SPONSORS, eventId) + "?lang=" + lang, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
