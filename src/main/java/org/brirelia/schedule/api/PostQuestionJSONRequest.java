/*
 * Volley POST of a new question to a session's questions URL. The QuestionRequest is turned into
 * JSON through the app's Gson and sent as the body, and the user's token goes in the USER-AUTH
 * header.
 */
package org.brirelia.schedule.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * Asks a question on a session.
 */
public class PostQuestionJSONRequest extends JsonObjectRequest {

    public PostQuestionJSONRequest(long sessionId, QuestionRequest question, VolleySuccessListener<QuestionResponse, JSONObject> listener, VolleyErrorListener errorListener) {
        // Same URL as GetQuestionsJSONRequest, where GET lists questions and this POST adds one.
        // The body has to come from a static helper because it is built before super runs.
        super(Request.Method.POST, String.format(RestUrls.SCHEDULE_QUESTIONS, sessionId), toJson(question), listener, errorListener);
    }

    private static JSONObject toJson(QuestionRequest question) {
        try {
            // Gson produces JSON text, which JSONObject parses back, because JsonObjectRequest
            // takes its body as a JSONObject.
            return new JSONObject(GsonUtils.getGson().toJson(question));
        } catch (JSONException e) {
            // A parse failure is rethrown unchecked, so construction fails instead of sending a
            // request without the question.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
