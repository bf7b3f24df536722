/*
 * Volley GET request that fetches a news item's comments as a JSON array, authenticated by the
 * stored user token in a USER-AUTH header.
 */
package org.brirelia.activities.news.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class GetNewsCommentsRequest extends JsonArrayRequest {

    public GetNewsCommentsRequest(long id, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The id fills the NEWS_COMMENTS template, the same one SendNewsCommentRequest posts to,
        // and the null body means nothing is sent.
        super(Method.GET, String.format(RestUrls.NEWS_COMMENTS, id), null, listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
