/*
 * Volley GET of the members list at RestUrls.MEMBERS, authorised by the stored user token; the
 * parsed JSON array goes to the listener.
 */
package org.brirelia.activities.members.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * GET the profiles of the club's members.
 */
public class MembersListRequest extends JsonArrayRequest {

    public MembersListRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(RestUrls.MEMBERS, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
