/*
 * Builds a Volley JSON request on one answer of one poll of one event. The HTTP method is chosen
 * by the caller, no body is sent, and the user's token goes in USER-AUTH.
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
 * Likes (method POST) or takes back the like (method DELETE) of one answer of a picture poll.
 */
public class PollLikeRequest extends JsonObjectRequest {

    public PollLikeRequest(int method, String eventId, String pollId, int answerId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The event id and poll id are strings and the answer id an int. They fill
        // EVENT_POLL_ANSWER_LIKE in that order, so the pattern's placeholders must follow the same
        // order.
        super(method, String.format(RestUrls.EVENT_POLL_ANSWER_LIKE, eventId, pollId, answerId), null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
