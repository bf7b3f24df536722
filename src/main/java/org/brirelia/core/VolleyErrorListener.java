package org.brirelia.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.brirelia.utils.L;

/**
 * Logs a failed request and the server's reply, if any. Subclasses override it to tell the user.
 */
public class VolleyErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            L.e(error.networkResponse.statusCode + " " + new String(error.networkResponse.data));
        } else {
            L.e(String.valueOf(error));
        }
    }
}
