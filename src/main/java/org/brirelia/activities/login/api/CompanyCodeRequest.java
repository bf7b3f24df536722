/*
 * Posts a company code and company id as one JSON object to the given url. The caller learns the
 * outcome through the two listeners.
 */
package org.brirelia.activities.login.api;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.hotels.IRequest;
import org.brirelia.web.params.RequestKeys;

/**
 * Checks a company (club) code: any answer means the code is right, an error reply that it is wrong.
 */
public class CompanyCodeRequest extends JSONObjectRequest {

    public CompanyCodeRequest(String url, String codeMd5, String companyId, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // body is static because it runs inside the super call's arguments, where Java allows no
        // instance members.
        super(url, body(codeMd5, companyId), listener, errorListener);
    }

    private static IRequest body(final String codeMd5, final String companyId) {
        return new IRequest() {
            @Override
            public JSONObject build() {
                // The keys come from RequestKeys, and codeMd5 is sent exactly as given. A null
                // value is left out, since JSONObject.put removes the name instead of storing
                // null.
                try {
                    return new JSONObject().put(RequestKeys.COMPANY_CODE, codeMd5).put(RequestKeys.COMPANY_ID, companyId);
                } catch (JSONException e) {
                    // JSONObject.put declares a checked JSONException that build cannot throw, so
                    // it is rethrown unchecked. With string values, it is raised only for a null
                    // name.
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
