/*
 * GETs RestUrls.CHAT_GROUPS with no body and passes the parsed JSON object to the listener. The
 * only header sent is the user's token.
 */
package org.brirelia.activities.chat.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * GET of the user's chat groups: {"groups":[{id, name, image, new_messages}]}.
 */
public class GroupListRequest extends JsonObjectRequest {

    public GroupListRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, RestUrls.CHAT_GROUPS, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The token is read when the request is sent, so it follows sign-in changes.
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
