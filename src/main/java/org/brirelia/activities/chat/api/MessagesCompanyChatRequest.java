/*
 * Builds an authenticated GET request that fetches one company chat's messages as a JSON array,
 * with the chat id placed into the URL.
 */
package org.brirelia.activities.chat.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class MessagesCompanyChatRequest extends JsonArrayRequest {

    public MessagesCompanyChatRequest(int chatId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(getUrl(chatId), listener, errorListener);
    }

    @Override
    public int getMethod() {
        // The request is always sent as GET, whatever method the superclass would pick from the
        // constructor arguments.
        return Request.Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The session token from UserPreferences goes in the USER-AUTH header on every call, so
        // the server can identify the user.
        headers.put("USER-AUTH", UserPreferences.getToken());

        return headers;
    }

    public static String getUrl(int chatId) {
        // The fixed value 1816 and then chatId fill the two format placeholders of
        // CHAT_COMPANY_MESSAGE, in that order.
        return String.format(RestUrls.CHAT_COMPANY_MESSAGE, Integer.parseInt("1816"), chatId);
    }
}
