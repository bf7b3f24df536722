package org.brirelia.payment.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Asks whether tickets of an event are on sale: {"status": 0 not sold, 1 on sale, 2 sold out,
 * 3 sale stopped, 4 soon, "tickets": [...], "coupons": [...]}.
 */
public class PlatonRegisterRequest extends JsonObjectRequest {

    public PlatonRegisterRequest(Long eventId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, String.format(RestUrls.PLATON_REGISTER, eventId), null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
