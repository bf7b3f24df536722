/*
 * Volley DELETE that clears the user's vote on one news item, sent with the user token under
 * USER-AUTH.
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

/**
 * Removes the user's like or dislike of a news item: DELETE on the URL LikeNewsRequest posts to.
 */
public class DeleteNewsLikesRequest extends JsonObjectRequest {

    public DeleteNewsLikesRequest(long newsId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // String.format puts newsId into RestUrls.NEWS_LIKE, and the null body means the DELETE
        // carries no JSON.
        super(Method.DELETE, String.format(RestUrls.NEWS_LIKE, newsId), null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
