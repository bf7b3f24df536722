/*
 * Builds a Volley request for the answers of one poll, with the caller's method, the token in
 * USER-AUTH and a JSON array reply. SurveyActivity passes GET and saves each reply in the
 * background.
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
 * The answers of one poll with their vote counts and the user's choices (method GET, 0).
 */
public class PollsAnswersRequest extends JsonArrayRequest {

    public PollsAnswersRequest(int method, String eventId, String pollId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The event and poll ids fill EVENT_POLLS_ANSWERS_NEW in that order, and the null body
        // means nothing is sent with the request.
        super(method, String.format(RestUrls.EVENT_POLLS_ANSWERS_NEW, eventId, pollId), null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
