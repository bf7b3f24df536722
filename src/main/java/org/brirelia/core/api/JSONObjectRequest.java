package org.brirelia.core.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.IRequest;

/**
 * A request for a JSON object of the app's server: a GET, or a POST of the body's JSON. It sends
 * the user's token in USER-AUTH once there is one.
 */
public class JSONObjectRequest extends JsonObjectRequest {

    public JSONObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(url, null, listener, errorListener);
    }

    public JSONObjectRequest(String url, IRequest body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body == null ? null : body.build(), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return authHeaders();
    }

    static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = UserPreferences.getToken();
        if (token != null) {
            headers.put("USER-AUTH", token);
        }
        return headers;
    }
}
