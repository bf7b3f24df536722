/*
 * Sends the app's write calls to the REST server through one shared instance. Each public method
 * builds a request body and hands it to send. send opens a connection, writes the body as UTF-8,
 * and returns the status code, or -1 on an IOException. Failures are logged, not thrown. Only
 * sendPushRegistrationId passes the outcome back to its caller.
 */
package org.brirelia.web;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.profile.model.Profile;
import org.brirelia.web.params.RequestKeys;
import org.brirelia.web.params.RestUrls;

/**
 * The Requestable the app keeps in BaseApplication.poster: each call is one blocking
 * HttpURLConnection request with a JSON body and the USER-AUTH token header.
 */
public class Poster implements Requestable {
	private static final String TAG = Poster.class.getSimpleName();
	private static final int TIMEOUT_MS = 30000;
	private static final String PLATFORM_ANDROID = "android";
	private static final String REQUEST_ID = "request_id";

	private static Poster instance;

	private Poster() {
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized Requestable getInstance() {
		if (instance == null) {
			instance = new Poster();
		}
		return instance;
	}

	@Override
	public Boolean sendPushRegistrationId(String regId, String appId) {
		try {
			JSONObject body = new JSONObject();
			body.put(RequestKeys.REG_ID, regId);
			body.put(RequestKeys.APP_ID, appId);
			body.put(RequestKeys.PLATFORM, PLATFORM_ANDROID);
			return isSuccess(send("POST", RestUrls.PUSH_REGISTRATION, body.toString()));
		} catch (JSONException e) {
			Log.e(TAG, "sendPushRegistrationId() " + e);
			// A body that can't be built counts as a failed registration.
			return false;
		}
	}

	@Override
	public void sendMeetingResponse(String requestId, int response, String msg) {
		try {
			JSONObject body = new JSONObject();
			body.put(REQUEST_ID, requestId);
			body.put(RequestKeys.RESPONSE_TYPE, response);
			body.put(RequestKeys.MSG, msg);
			// The status is ignored here; send has already logged any non-2xx result.
			send("POST", RestUrls.MEETING_RESPONSE, body.toString());
		} catch (JSONException e) {
			Log.e(TAG, "sendMeetingResponse() " + e);
		}
	}

	/** Sends the profile as Gson writes it, the same form the profile request reads. */
	@Override
	public void updateProfile(Profile profile) {
		send("PUT", RestUrls.PROFILE_UPDATE, new Gson().toJson(profile));
	}

	private static boolean isSuccess(int code) {
		return code >= 200 && code < 300;
	}

	/** Returns the HTTP status, or -1 when the server could not be reached. */
	private static int send(String method, String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			String token = UserPreferences.getToken();
			// A null token leaves the USER-AUTH header off rather than stopping the request.
			if (token != null) {
				connection.setRequestProperty("USER-AUTH", token);
			}
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			// getResponseCode waits for the reply; if none arrives within the read timeout, it
			// throws an IOException, which the catch turns into -1.
			int code = connection.getResponseCode();
			if (!isSuccess(code)) {
				Log.e(TAG, method + " " + url + " -> " + code);
			}
			return code;
		} catch (IOException e) {
			Log.e(TAG, method + " " + url + " " + e);
			return -1;
		} finally {
			if (connection != null) {
				// Runs on success, on error status and after an IOException alike.
				connection.disconnect();
			}
		}
	}
}
