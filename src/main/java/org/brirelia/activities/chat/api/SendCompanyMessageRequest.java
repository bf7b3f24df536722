/*
 * Posts a chat message to a company chat as a JSON object with the user's token in a header. The
 * static getRequest runs before the superclass constructor, filling a Message with the text, chat
 * id, app id and a fixed company id. Gson turns it into a JSON string, which is parsed into the
 * JSONObject body.
 */
package org.brirelia.activities.chat.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class SendCompanyMessageRequest extends JsonObjectRequest {
    private final static String MESSAGE = "message";
    private final static String COMPANY_ID = "company_id";
    private final static String CHAT_ID = "chat_id";

    public SendCompanyMessageRequest(int method, String message, int appId, int chatId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is built by a static method because instance code cannot run before super().
        super(method, RestUrls.SEND_COMPANY_MESSAGE, getRequest(message, appId, chatId), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());

        return headers;
    }

    /**
     * Returns null if the Gson output cannot be parsed, and Volley then sends the request with no
     * body.
     */
    public static JSONObject getRequest(String message, int appId, int chatId) {
        JSONObject request = null;
        Message message1 = new Message();
        message1.setMessage(message);
        message1.setAppId(appId);
        // The company id is always the fixed string "1816", whatever chat or app is passed in.
        message1.setCompanyId("1816");
        message1.setChatId(chatId);
        Gson gson = new Gson();
        // A plain new Gson() does not filter by @Expose, so appId is written too, under the key
        // "appId".
        String json = gson.toJson(message1);
        try {
            JSONObject jsonObject = new JSONObject(json);
            Log.e(SendCompanyMessageRequest.class.getSimpleName(), "request : " + jsonObject.toString());
            request = new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Gson maps the annotated fields to the keys chat_id, message and company_id.
     */
    public static class Message {
        @SerializedName(CHAT_ID)
        @Expose(serialize = true)
        public int chat_id;

        @SerializedName(MESSAGE)
        @Expose(serialize = true)
        public String message;

        public int appId;

        @SerializedName(COMPANY_ID)
        @Expose(serialize = true)
        public String companyId;

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public void setChatId(int chatId) {
            this.chat_id = chatId;
        }
    }
}
