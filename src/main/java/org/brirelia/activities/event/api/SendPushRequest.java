/*
 * Posts an organiser's message for one event and sends the user's token in USER-AUTH. The body is
 * a JSON array holding one object with the message and the app id.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * The organiser's message pushed to the visitors of an event.
 */
public class SendPushRequest extends JsonArrayRequest {

    public SendPushRequest(String eventId, String message, int appId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The body is built by a static method because it must exist before the super constructor
        // runs, when no instance is available yet.
        super(Method.POST, String.format(RestUrls.EVENT_SEND_PUSH, eventId), body(message, appId), listener, errorListener);
    }

    private static JSONArray body(String message, int appId) {
        JSONObject push = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null message leaves "message" out of
            // the object.
            push.put("message", message);
            push.put("app_id", appId);
        } catch (org.json.JSONException ignored) {
        }
        // With message "Hi" and appId 7, the body is [{"message":"Hi","app_id":7}].
        return new JSONArray().put(push);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
