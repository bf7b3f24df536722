/*
 * Fetches one event's full details with an authenticated GET. It appends the event id and the
 * user's language to the EVENT_INFO URL, so for id 42 and language en the URL ends in 42?lang=en.
 * The request is attempted once, with no retry.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class EventFullJSONRequest extends JsonObjectRequest {

    /**
     * 80000 ms means each attempt may wait up to 80 seconds. With zero retries the backoff
     * multiplier passed below has no effect.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 80000;

    public EventFullJSONRequest(long eventId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestUrls.EVENT_INFO + eventId + "?lang=" + UserPreferences.getLanguage(), null, listener, errorListener);

        // long timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public int getMethod() {
        // GET is also what the superclass picks for the null body passed above. The override keeps
        // it fixed.
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
