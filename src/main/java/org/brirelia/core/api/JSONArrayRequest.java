/*
 * Volley request that expects a JSON array reply. Whether a body is given chooses the method, the
 * headers come from JSONObjectRequest's token header map, and the reply bytes are decoded with the
 * charset named in the response headers before parsing.
 */
package org.brirelia.core.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.brirelia.hotels.IRequest;

/**
 * A request for a JSON array of the app's server: a GET, or a POST of the body's JSON object.
 * Headers as in JSONObjectRequest.
 */
public class JSONArrayRequest extends JsonRequest<JSONArray> {

    public JSONArrayRequest(String url, IRequest body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null body means a GET with no payload; otherwise a POST of the body's JSON text.
        super(body == null ? Method.GET : Method.POST, url, body == null ? null : body.build().toString(), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return JSONObjectRequest.authHeaders();
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // PROTOCOL_CHARSET is the fallback when the reply names no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A bad encoding or malformed JSON reaches the error listener as a ParseError instead
            // of being thrown.
            return Response.error(new ParseError(e));
        }
    }
}
