/*
 * Builds an authenticated Volley POST to the profile endpoint. Its JSON body is a Gson-serialized
 * ProfileRequest. The company id is sent only in the company-events flavor. The USER-AUTH header
 * carries the stored user token.
 */
package org.brirelia.activities.profile.fragment.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.utils.AppContract;
import org.brirelia.web.params.RestUrls;

public class ProfileJSONRequest extends JsonObjectRequest {
    public ProfileJSONRequest(Context context, String userId, String companyId,final Response.Listener<JSONObject> responseListener,
                               final Response.ErrorListener errorListener) {

        super(RestUrls.PROFILE_INFO, buildRequestObj(context, userId, companyId),
                responseListener, errorListener);

    }

    /**
     * Static because it runs inside the super() call, before any instance exists. Gson serializes
     * the request to a string, and the string is reparsed into the JSONObject that Volley sends.
     * If parsing fails, the stack trace is printed and null is returned as the body.
     */
    private static JSONObject buildRequestObj(Context context, String userId, String companyId) {

		ProfileRequest request;
		// In any other flavor the company id is replaced with null, and Gson leaves null fields
		// out of its output by default.
		if(AppContract.getOneAppFlavorType(context).intValue() == AppContract.APP_ONLY_COMPANY_EVENTS) {
			request= new ProfileRequest(userId, companyId);
		} else {
			request= new ProfileRequest(userId, null);
		}

        Gson gson = new Gson();
        String requestStr = gson.toJson(request);

        Log.e("TrainJSONRequest", "request json : " + requestStr);

        JSONObject requestObj = null;
        try {
            // The string is parsed twice: once for this log line and once for the returned object.
            Log.e("TrainJSONRequest", "request : " + new JSONObject(requestStr).toString());
            requestObj = new JSONObject(requestStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestObj;
    }

    /**
     * Forces POST even when buildRequestObj returned a null body.
     */
    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read each time Volley asks for headers, so the request uses whatever token
        // is stored at send time.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
