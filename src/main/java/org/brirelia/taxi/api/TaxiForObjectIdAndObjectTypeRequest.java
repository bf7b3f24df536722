package org.brirelia.taxi.api;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;
import org.brirelia.web.params.RestUrls;

/**
 * How many open group rides go to (type 1) or from (type 0) an object such as an event:
 * {"count": n}.
 */
public class TaxiForObjectIdAndObjectTypeRequest extends TaxiRequestHelper.TaxiJsonRequest {

    public TaxiForObjectIdAndObjectTypeRequest(String objectId, String objectType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, RestUrls.TAXI_RIDES + "/count?object_id=" + objectId + "&object_type=" + objectType, null, listener, errorListener);
    }
}
