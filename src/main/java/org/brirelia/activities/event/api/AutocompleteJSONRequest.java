/*
 * Builds a Volley GET request for the autocomplete endpoint. The URL gets a query string made from
 * the typed text, the user's language and a fixed result limit, and the user token goes in a
 * USER-AUTH header. The response reaches the given listener as a JSONArray.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class AutocompleteJSONRequest extends JsonArrayRequest {
    private static final int LIMIT = 5;

    public AutocompleteJSONRequest(String query,  Response.Listener<JSONArray> listener,
                          Response.ErrorListener errorListener) {
        super(RestUrls.AUTOCOMPLETE + getRequestUrl(query), listener, errorListener);
        L.d(getUrl());
    }

    /**
     * Null or empty input returns an empty string, so the request hits the bare endpoint.
     * Otherwise apostrophes are removed and the rest is URL-encoded; for example, "St John's Rd"
     * becomes "?input=St+Johns+Rd&lang=<language>&limit=5".
     */
    private static String getRequestUrl(String address) {
        if (address == null) {
            address = "";
        } else {
            if (address.isEmpty()) {
                address = address.trim();
            } else {
                StringBuilder urlString = new StringBuilder("?");
                urlString.append("input=");
                try {
                    urlString.append(URLEncoder.encode(address.replaceAll("'", ""), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlString.append("&");
                urlString.append("lang=");
                urlString.append(getLocale());
                urlString.append("&");
                urlString.append("limit=");
                urlString.append(LIMIT);
                address = urlString.toString();
            }
        }
        return address;
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read each time Volley asks for headers, not when the request object is
        // built.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    private static String getLocale() {
        return UserPreferences.getLanguage();
    }
}
