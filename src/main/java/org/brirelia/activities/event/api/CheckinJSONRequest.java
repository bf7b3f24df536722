/*
 * Builds authenticated POST requests to the EVENT_ADD_PLANNED endpoint, for a check-in or for
 * planned attendance. Each constructor fills a RequestBuilder, which yields an EventCheckin. Gson
 * turns that object into a JSON string, and the string is parsed back into the JSONObject body
 * that Volley sends. Every request carries the stored user token in a USER-AUTH header.
 */
package org.brirelia.activities.event.api;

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
import org.brirelia.web.params.RestUrls;

public class CheckinJSONRequest extends JsonObjectRequest {

    public CheckinJSONRequest(int id, int applicationId, String message, int status, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Message path: about and interest go out as empty strings, so their keys are present
        // rather than left out.
        super(RestUrls.EVENT_ADD_PLANNED, buildRequestObj(id, applicationId, message, "", "", status), listener, errorListener);
    }

    public CheckinJSONRequest(int id, int applicationId, String about, String interest, int status, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Profile path: message goes out as an empty string, so all three text keys are present.
        super(RestUrls.EVENT_ADD_PLANNED, buildRequestObj(id, applicationId, "", about, interest, status ), listener, errorListener);
    }

    public CheckinJSONRequest(int venueId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Only venue_id is set here. message stays null, which default Gson leaves out of the
        // JSON. event_id, appId and checkin_status go out as 0.
        super(RestUrls.EVENT_ADD_PLANNED, buildRequestVenueId(venueId), listener, errorListener);
    }

    /**
     * Uses a plain Gson, so every field of EventCheckin is written whatever its Expose mark. If
     * the string fails to parse, the trace is printed and null is passed to the superclass as the
     * body.
     */
    private static JSONObject buildRequestVenueId(int venueId) {
        EventCheckin eventCheckin = new RequestBuilder().setVenueId(venueId).setAbout("").setInterests("").build();
        Gson gson = new Gson();
        String result = gson.toJson(eventCheckin);
        Log.e("TrainJSONRequest", "request json : " + result);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same Gson-to-JSONObject round trip as the venue path. A parse failure likewise yields a null
     * body.
     */
    private static JSONObject buildRequestObj(int id, int applicationId, String message, String about, String interest, int status) {
        EventCheckin eventCheckin = new RequestBuilder().setEventId(id).setMessage(message).setAbout(about).setInterests(interest).setAppId(applicationId).setCheckinStatus(status).build();
        Gson gson = new Gson();
        String result = gson.toJson(eventCheckin);
        Log.e("TrainJSONRequest", "request json : " + result);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int getMethod() {
        // Fixed to POST even when the body is null. The superclass constructor used above would
        // otherwise pick GET for a null body and POST otherwise.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }

}
