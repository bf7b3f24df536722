/*
 * Reads the EVENT_VOTE resource for one event with an authenticated GET. It fills the same
 * template as EventVoteRequest with the event id and adds the user's language as a query
 * parameter.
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

public class IsVoteRequest extends JsonObjectRequest {

    public IsVoteRequest(long id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A long id fits either a %s or a %d specifier. The lang suffix is added after formatting,
        // so it cannot shift the placeholder.
        super(String.format(RestUrls.EVENT_VOTE, id) + "?lang=" + UserPreferences.getLanguage(), null, listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
