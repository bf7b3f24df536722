/*
 * Uploads one location fix as a JSON POST to the user-location endpoint, with the user's auth
 * token. The fix is tagged with the ids of the events the user allowed sharing for, read from the
 * set stored in preferences. The HTTP call blocks, so run it off the UI thread. Any failure is
 * logged and never thrown.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.location.Location;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

/**
 * Uploads one fix of the user with the events that may show it: POST users/location
 * {lat, lng, events:[ids]}.
 */
public class SendMyLocationRunnable implements Runnable {
    private final Location mLocation;

    public SendMyLocationRunnable(Location location, Context context) {
        mLocation = location;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("lat", mLocation.getLatitude());
            body.put("lng", mLocation.getLongitude());
            JSONArray events = new JSONArray();
            // Stored ids are strings, so each is parsed to a number. A non-numeric id throws, the
            // catch below logs it, and nothing is sent.
            for (String id : UserPreferences.getAllowedLocationEvent()) {
                events.put(Long.parseLong(id));
            }
            body.put("events", events);
            connection = (HttpURLConnection) new URL(RestUrls.USER_LOCATION).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Reading the response code completes the request. The code is only logged.
            L.d("SendMyLocationRunnable: " + connection.getResponseCode());
        } catch (Exception e) {
            L.e("SendMyLocationRunnable: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
