/*
 * Volley request that deletes one comment of a news item, sending the stored user token in a
 * USER-AUTH header and handing the JSON object reply or the error to the caller's listeners.
 */
package org.brirelia.activities.news.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class DeleteCommentsRequest extends JsonObjectRequest {

    public DeleteCommentsRequest(long commentId, long newsId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The format arguments go newsId first, then commentId, which is the reverse of the
        // constructor's order; the body is null.
        super(Method.DELETE, String.format(RestUrls.NEWS_COMMENTS_DELETE, newsId, commentId), null, listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.DELETE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
