/*
 * Asks the road endpoint with a GET that carries both points as lat,lng query values. For example,
 * 55.7,37.6 to 55.8,37.5 gives ?from=55.7,37.6&to=55.8,37.5. There is no body, and TaxiJsonRequest
 * adds the token header.
 */
package org.brirelia.taxi.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.brirelia.web.params.RestUrls;

/**
 * The road between two points: {"points": encoded polyline, "distance": m, "duration": s}.
 */
public class RoadRequest extends TaxiRequestHelper.TaxiJsonRequest {

    public RoadRequest(LatLng from, LatLng to, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, RestUrls.TAXI_ROAD + "?from=" + from.latitude + "," + from.longitude
                + "&to=" + to.latitude + "," + to.longitude, null, listener, errorListener);
    }
}
