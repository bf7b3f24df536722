/*
 * Volley request that POSTs to the NEWS_VIEW URL of one news item, built on the app's own
 * JSONObjectRequest base class and carrying the stored user token in a USER-AUTH header.
 */
package org.brirelia.activities.news.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.web.params.RestUrls;

public class ViewNewsRequest extends JSONObjectRequest {

    public ViewNewsRequest(long newsId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Only the URL and the listeners reach the superclass; the HTTP method is set by the
        // getMethod override below.
        super(String.format(RestUrls.NEWS_VIEW, newsId), listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
