/*
 * Sends a Volley POST for the user's own events and parses the reply as a JSONArray. The URL gets
 * a lang query parameter from UserPreferences. The body is a fixed JSON object built once in the
 * constructor and returned by getBody. The auth token goes in a header that is read each time
 * headers are requested.
 */
package org.brirelia.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;

public class MyEventRequest extends JsonArrayRequest
{
    /**
     * Gson writes the fields under their SerializedName keys; MyEvent(true) becomes
     * {"is_my":true,"date_from":"2000-01-01"}.
     */
    private static class MyEvent
    {
        @SerializedName("is_my")
        boolean isMy;

        @SerializedName("date_from")
        String dateFrom;

        MyEvent(boolean isMy)
        {
            this.isMy = isMy;
            this.dateFrom = "2000-01-01";

        }
    }

    private final static int MY_SOCKET_TIMEOUT_MS = 60000;

    private final String requestBody;


    public MyEventRequest(String url, final Response.Listener<JSONArray> listener, Response.ErrorListener errorListener)
    {
        super(
                Method.POST,
                url+"?lang="+UserPreferences.getLanguage(),
                (JSONArray) null,
                listener,
                errorListener
        );
        // Volley's JsonArrayRequest takes only an array body, so the object body is sent by getBody.
        requestBody = setRequestBody();

        // A 60 000 ms timeout with zero retries, so a slow POST fails once instead of being sent
        // again.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    private static String setRequestBody()
    {
        MyEvent myEvent = new MyEvent(true);
        Gson gson = new Gson();
        String objectJSON = gson.toJson(myEvent);
        return objectJSON;
    }

    @Override
    public byte[] getBody()
    {
        return requestBody.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Returns only the USER-AUTH entry instead of adding to the base headers, and it reads the
     * token when the request is sent.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> result = new HashMap<>();
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }
}
