/*
 * Posts an authenticated status value for one event. Unlike the vote and poll requests, the event
 * id goes into the JSON body rather than into the URL.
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

public class StatusInEventRequest extends JsonObjectRequest {

    public StatusInEventRequest(String eventId, int status, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The URL is used as given, with no String.format step, so the event id travels only in
        // the body.
        super(Method.POST, RestUrls.EVENT_VOTE, buildRequestBody(eventId, status), listener, errorListener);
        L.d(getUrl());
    }

    /**
     * event_id is sent as a JSON string here, while the check-in body sends it as a number.
     */
    private static JSONObject buildRequestBody(String eventId, int status) {
        JSONObject params = new JSONObject();

        try {
            params.put("status", status);
            // JSONObject.put with a null eventId removes the key, so the body then holds only
            // status.
            params.put("event_id", eventId);
        } catch (JSONException ex) {
            Log.e(PollAnswerRequest.class.getSimpleName(), ex.toString());
        }
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
