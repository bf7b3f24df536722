package org.brirelia.activities.login.api;

import com.android.volley.Response;

import org.json.JSONObject;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.web.params.RestUrls;

/**
 * Asks whether the signed-in user is let in: {"status": 1} yes, any other status no.
 */
public class IsBanedRequest extends JSONObjectRequest {

    public IsBanedRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestUrls.IS_BANED, listener, errorListener);
    }
}
