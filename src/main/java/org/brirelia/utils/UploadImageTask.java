/*
 * Streams a local file to a URL with a PUT request and reports the server's avatar URL through the
 * Task callbacks. Callers set url and filePath with put before run. run blocks on the network for
 * up to the timeouts. A non-2xx status or a malformed JSON reply goes to onError, which by default
 * only logs. The connection is disconnected on every path.
 */
package org.brirelia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.model.Task;

/**
 * Uploads an image file (the avatar JPEG) with PUT and the USER-AUTH token. onResult gets the
 * "avatar_url" of the reply (null when it has none); a failed call goes to onError.
 */
public abstract class UploadImageTask extends Task<String> {
    private static final int TIMEOUT_MS = 30000;

    private final Context context;
    private String url;
    private String filePath;

    public UploadImageTask(Context context) {
        this.context = context;
    }

    public void put(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            File file = new File(filePath);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
            connection.setRequestProperty("Content-Type", "image/jpeg");
            // Declares the body length up front so the file is sent without buffering it all; the
            // bytes written below must add up to exactly this count.
            connection.setFixedLengthStreamingMode((int) file.length());
            connection.setDoOutput(true);
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // The error body is put into the message, so onError's log shows the server's own
                // reason next to the status.
                throw new IOException("upload " + url + " -> " + code + " " + read(connection.getErrorStream()));
            }
            JSONObject reply = new JSONObject(read(connection.getInputStream()));
            onResult(reply.optString("avatar_url", null));
        } catch (IOException | JSONException e) {
            onError(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    protected void onError(Exception ex) {
        L.e("UploadImageTask " + ex);
    }

    private static String read(InputStream in) {
        if (in == null) return "";
        // \A matches only at the start of input, so the single token is the whole stream; an empty
        // stream has no token and gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
