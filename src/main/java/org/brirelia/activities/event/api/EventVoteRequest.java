/*
 * Sends an authenticated POST with a rating and an optional comment for one event. The URL comes
 * from the EVENT_VOTE template with the event id filled in through String.format.
 */
package org.brirelia.activities.event.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class EventVoteRequest extends JsonObjectRequest {

    public EventVoteRequest(String id, int rate, String massage, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Both helpers are static because the arguments to super are evaluated before the object
        // exists.
        super(Method.POST, getRequestUrl(RestUrls.EVENT_VOTE, id), buildRequestBody(rate, massage), listener, errorListener);
        L.d(getUrl());
    }

    private static JSONObject buildRequestBody(int rate, String massage) {
        JSONObject params = new JSONObject();

        try {
            params.put("rating", rate);
            // JSONObject.put with a null value removes the key, so a null comment is left out
            // rather than sent as null.
            params.put("comment", massage);
        } catch (JSONException ex) {
            Log.e(PollAnswerRequest.class.getSimpleName(), ex.toString());
        }
        return params;
    }

    private static String getRequestUrl(String url, String id) {
        // The id replaces the first format specifier in url. If url has none, String.format
        // ignores the extra argument and returns the URL unchanged.
        return String.format(url, id);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
