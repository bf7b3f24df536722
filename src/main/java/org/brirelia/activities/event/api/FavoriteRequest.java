/*
 * Builds a Volley JSON request on the FAVORITE_USER URL for one user id, using whatever method the
 * caller passes, with the user's token in the USER-AUTH header.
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
 * Marks a user as a favourite (method POST = 1) or removes the mark (method DELETE = 3).
 */
public class FavoriteRequest extends JsonObjectRequest {

    public FavoriteRequest(int method, int userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The null body means no JSON is sent; the reply goes to the listener as a JSON object.
        super(method, String.format(RestUrls.FAVORITE_USER, userId), null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
