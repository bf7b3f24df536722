/*
 * Posts a poll answer for one event with the user token in a USER-AUTH header, and expects a JSON
 * array in reply. The constructor serializes the answer with Gson into a string once. getBody then
 * returns that string as the real body, and the URL gets the event and poll ids from a
 * two-placeholder template.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class PollAnswerRequest extends JsonArrayRequest {

    /**
     * Built once in the constructor and returned by every getBody call.
     */
    private final String requestBody;

    public PollAnswerRequest(String eventId, String pollId, int optionId, int[] options, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The cast to JSONArray selects the overload that takes an array body. That null body is
        // never sent, because getBody is overridden, and the response is still parsed as a JSON
        // array.
        super(Method.POST, getRequestUrl(RestUrls.EVENT_POLLS_ANSWERS_NEW, eventId, pollId), (JSONArray) null, listener, errorListener);
        // Volley's JsonArrayRequest takes only an array body, so the object body is sent by getBody.
        requestBody = buildRequestBody(optionId, options);
        L.d(getUrl());
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset Volley's JsonRequest declares in its content type.
        return requestBody.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Serializes both the single option id and the options array into the request body.
     */
    private static String buildRequestBody(int optionId, int[] options) {
        Answer ans = new Answer(optionId, options);
        Gson gson = new Gson();
        // With optionId 3 and options {3, 5}, the result is {"option_id":3,"options":[3,5]}.
        return gson.toJson(ans);
    }

    private static String getRequestUrl(String url, String eventId, String pollId) {
        // eventId fills the first specifier and pollId the second, in that order.
        return String.format(url, eventId, pollId);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }

    /**
     * Plain new Gson writes both fields despite the missing Expose marks. A null options array is
     * left out of the JSON.
     */
    private static class Answer {
        @SerializedName(value = "option_id")
        int optionId;
        @SerializedName(value = "options")
        int[] options;

        Answer(int int_id, int[] array_id) {
            this.optionId = int_id;
            this.options = array_id;
        }
    }

}
