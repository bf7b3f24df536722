/*
 * Builds authenticated GET requests for a page of people attached to an event. The page is set by
 * limit and offset. The first constructor always uses the maybe=2 filter. The second one maps a
 * user-type number onto one filter flag and appends URL-encoded search text under q.
 */
package org.brirelia.activities.event.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;

public class EventPeopleListJSONRequest extends JsonArrayRequest {

    /**
     * Not applied inside this class. The limit argument alone sets the page size.
     */
    public static final int DEFAULT_PEOPLE_LIMIT = 100;

    public EventPeopleListJSONRequest(long id, int offset, int limit, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Fixed filter maybe=2 with no q parameter. This is the same URL makeUrl gives for the ALL
        // type, minus the trailing q=.
        super("https://api2.eventhub.example/api/v3/events/" + id + "/people/?maybe=2&limit=" + limit + "&offset=" + offset, listener, errorListener);
        Log.v("loadUserList", "https://api2.eventhub.example/api/v3/events/" + id + "/people/?maybe=2&limit=" + limit + "&offset=" + offset);
    }

    public EventPeopleListJSONRequest(long id, int typeUser, int offset, int limit, String query, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(makeUrl(id, typeUser, offset, limit, query), listener, errorListener);
    }

    private static String makeUrl(long id, int typeUser, int offset, int limit, String query) {
        // Worked case: FRIEDS type, limit 100, offset 0 and query "a b" give
        // .../people/?only_friends=1&limit=100&offset=0&q=a+b.
        StringBuilder sb = new StringBuilder("https://api2.eventhub.example/api/v3/events/" + id + "/people/?");
        // typeUser is compared against USERS ordinals, so reordering that enum changes which
        // filter a given number selects. A number matching none of the four adds no flag, and the
        // URL then reads .../people/?&limit=...
        if (typeUser == CheckInPeopleResponse.USERS.FRIEDS.ordinal()) {
            sb.append("only_friends=1");
        }
        else if (typeUser == CheckInPeopleResponse.USERS.FROM_REGION.ordinal()) {
            sb.append("filter_from=1");
        }
        else if (typeUser == CheckInPeopleResponse.USERS.FAVORITE.ordinal()) {
            sb.append("only_favorite=1");
        }
        else if (typeUser == CheckInPeopleResponse.USERS.ALL.ordinal()) {
            sb.append("maybe=2");
        }
        // A null query leaves q= empty.
        sb.append("&limit=").append(limit).append("&offset=").append(offset).append("&q=").append(encodeQuery(query));
        Log.e(EventPeopleListJSONRequest.class.getSimpleName(), sb.toString());
        return sb.toString();
    }

    // URL-encodes the search text so it can't alter the query string
    private static String encodeQuery(String query) {
        if (query == null) {
            return "";
        }
        try {
            // URLEncoder applies form encoding: a space becomes + and & becomes %26, so the text
            // stays inside the q value.
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw text if UTF-8 is reported as unsupported.
            return query;
        }
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
