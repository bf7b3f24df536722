/*
 * Builds the URLs and small JSON bodies for the taxi endpoints and sends them as TaxiJsonRequest,
 * so every call carries the USER-AUTH header. All methods except doGetAllUserTaxiRequest go
 * through send and RequestQueueUtil.addRequest; that one adds to a queue the caller passes in.
 * Per-ride paths come from ride(id, action), and bodies from key/value pairs given to body.
 * Answers and errors reach the caller's listeners as they are, and errorComment pulls the message
 * out of an error body.
 */
package org.brirelia.taxi.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;

/**
 * The app server's taxi calls (RestUrls.TAXI_RIDES...); every answer is a JSON object, a ride or
 * {"collection":[rides]}.
 */
public class TaxiRequestHelper {

    /**
     * The user's rides, the ones they own and the ones they joined.
     */
    public static void doGetAllUserTaxiRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, RequestQueue queue) {
        // A GET with no body on the base rides URL; the caller chooses the queue it lands in.
        queue.add(new TaxiJsonRequest(Request.Method.GET, RestUrls.TAXI_RIDES, null, listener, errorListener));
    }

    public static void getRide(Context context, long id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // An empty action yields the plain ride path, such as TAXI_RIDES followed by /7 for id 7.
        send(context, Request.Method.GET, ride(id, ""), null, listener, errorListener);
    }

    public static void createRide(Context context, JSONObject ride, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(context, Request.Method.POST, RestUrls.TAXI_RIDES, ride, listener, errorListener);
    }

    /**
     * Open group rides near a place ("lat"/"lng" or "address_from") and a time ("time"), for one
     * object ("object_id"/"object_type") when given.
     */
    public static void searchGroupRides(Context context, JSONObject query, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Uses POST rather than GET because the query travels as a JSON body.
        send(context, Request.Method.POST, RestUrls.TAXI_RIDES + "/search", query, listener, errorListener);
    }

    public static void joinRide(Context context, long id, JSONObject seat, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(context, Request.Method.POST, ride(id, "/join"), seat, listener, errorListener);
    }

    public static void cancelRide(Context context, long id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(context, Request.Method.POST, ride(id, "/cancel"), null, listener, errorListener);
    }

    public static void setRideStatus(Context context, long id, int status, String car, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null car drops the car_identifier key, since JSONObject.put with a null value removes
        // the name. Status 3 with car A1 sends {"status":3,"car_identifier":"A1"}.
        send(context, Request.Method.POST, ride(id, "/status"), body("status", status, "car_identifier", car), listener, errorListener);
    }

    public static void sendMessage(Context context, long id, String text, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(context, Request.Method.POST, ride(id, "/messages"), body("text", text), listener, errorListener);
    }

    public static void ratePassenger(Context context, long id, String userId, float rating, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The float is boxed and sent as a JSON number, e.g. {"user_id":"u1","rating":4.5}.
        send(context, Request.Method.POST, ride(id, "/rating"), body("user_id", userId, "rating", rating), listener, errorListener);
    }

    /**
     * The "comment" of an error answer {"error":{"comment":...}}, or null.
     */
    public static String errorComment(VolleyError error) {
        // When no response came back at all, the result is null before any parsing.
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            // The bytes are decoded with the platform default charset. A body that is not JSON, or
            // that lacks the error object or its comment, throws JSONException and yields null.
            return new JSONObject(new String(error.networkResponse.data)).getJSONObject("error").getString("comment");
        } catch (JSONException e) {
            return null;
        }
    }

    private static String ride(long id, String action) {
        // Joins the base URL, the id and the action: id 42 with /join gives TAXI_RIDES/42/join.
        return RestUrls.TAXI_RIDES + "/" + id + action;
    }

    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            // Keys sit at even indexes with their values right after them, so callers pass an even
            // count of arguments.
            for (int i = 0; i < pairs.length; i += 2) {
                // A value JSON can't hold, such as NaN, throws JSONException, which ends the loop
                // and returns the pairs added so far.
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return body;
    }

    private static void send(Context context, int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Wraps the arguments in a signed request and hands it to RequestQueueUtil.addRequest with
        // the caller's context.
        RequestQueueUtil.addRequest(context, new TaxiJsonRequest(method, url, body, listener, errorListener));
    }

    /**
     * A JSON request signed with the user's token.
     */
    public static class TaxiJsonRequest extends JsonObjectRequest {

        public TaxiJsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // A null body sends no content, as for the GET calls and for body-less POSTs such as
            // cancel.
            super(method, url, body, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A new map holds only this header, so it replaces whatever header map the parent
            // would return.
            Map<String, String> headers = new HashMap<>();
            // The token is read when Volley asks for the headers, not when the request object is
            // built.
            headers.put("USER-AUTH", UserPreferences.getToken());
            return headers;
        }
    }
}
