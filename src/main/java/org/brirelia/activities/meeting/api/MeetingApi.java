/*
 * Opens one connection per call and disconnects it in finally, also when a step throws. The whole
 * reply, from the input stream or the error stream, is read as UTF-8 text before the status code
 * decides between parsing it and throwing. The call blocks and must run off Android's main thread,
 * where network calls throw.
 */
package org.brirelia.activities.meeting.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;

/**
 * The blocking JSON call of the meeting and profile tasks: POSTs the body with the USER-AUTH token
 * and returns the answer; an HTTP error throws with the comment of the server's error body.
 */
public class MeetingApi {
    private static final int TIMEOUT_MS = 30000;

    public static JSONObject post(String url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            String token = UserPreferences.getToken();
            if (token != null) {
                connection.setRequestProperty("USER-AUTH", token);
            }
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // From 400 up the body sits in the error stream; getInputStream would throw for such a
            // code.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            String text = bytes.toString("UTF-8");
            // Codes from 300 to 399 throw as well. Example: 404 with {"error":{"comment":"x"}}
            // gives IOException "x"; 500 with an HTML page gives "HTTP 500".
            if (code < 200 || code >= 300) {
                JSONObject error = text.startsWith("{") ? new JSONObject(text).optJSONObject("error") : null;
                throw new IOException(error != null ? error.optString("comment") : "HTTP " + code);
            }
            // An empty 2xx body, as with 204, gives an empty object.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }
}
