/*
 * Serves taxi-service data from local SQLite databases instead of the network. initTaxiServiceDb
 * must run before any reader. getCities lists cities. getTaxiServicePhoneForCity runs readServices
 * on a one-off worker thread, which resolves the city id, reads each service row and its phone
 * numbers, and builds JSON shaped like a server response. That JSON is delivered to Volley
 * listeners on the main thread.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.entity.AssetDBHelper;
import org.brirelia.taxi.entity.City;

/**
 * The taxi services of a city, from the asset databases taxi_carriers_city (cities),
 * taxi_services_db (services and prices) and phones (their numbers).
 */
public class TaxiServiceUtil {

    static final String CITIES = "taxi_carriers_city";
    static final String SERVICES = "taxi_services_db";
    static final String PHONES = "phones";

    /**
     * Copies the asset databases the taxi screens read, unless they are already there.
     */
    public static void initTaxiServiceDb(Context context) {
        // A failed copy is logged, and the remaining databases are still attempted.
        for (String name : new String[]{PHONES, CITIES, SERVICES}) {
            try {
                AssetDBHelper.setDbName(context, name).createDataBase();
            } catch (IOException e) {
                Log.e(TaxiServiceUtil.class.getSimpleName(), name + ": " + e);
            }
        }
    }

    public static List<City> getCities(Context context) {
        List<City> cities = new ArrayList<>();
        SQLiteDatabase db = open(context, CITIES);
        // try-with-resources closes the cursor before the finally block closes the database.
        try (Cursor c = db.rawQuery("SELECT _id, name FROM cities ORDER BY name", null)) {
            while (c.moveToNext()) {
                cities.add(new City(c.getLong(0), c.getString(1)));
            }
        } finally {
            db.close();
        }
        return cities;
    }

    /**
     * Reads the services of the city (by id, or by name when the id is not known) off the UI
     * thread and hands {"collection":[TaxiService...]} to the listener, or a 404 error when the
     * city has none.
     */
    public static void getTaxiServicePhoneForCity(final String city, final long cityId, final Context context,
                                                  final Response.Listener<JSONObject> listener,
                                                  final Response.ErrorListener errorListener,
                                                  TaxiServicesListAdapter adapter) {
        // Only the application context is captured, so the worker thread keeps no activity alive
        // while it reads.
        final Context appContext = context.getApplicationContext();
        final Handler ui = new Handler(Looper.getMainLooper());
        // A fresh single-thread executor is made per call. Shutting it down right after submitting
        // lets the queued task finish and then ends the thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONArray services = readServices(appContext, city, cityId);
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty array becomes a synthetic 404 error with a JSON error body,
                        // whether the city has no services or reading stopped early. With no error
                        // listener, the caller hears nothing.
                        if (services.length() > 0) {
                            listener.onResponse(collection(services));
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(new ServerError(new NetworkResponse(404,
                                    ("{\"error\":{\"comment\":\"No taxi services in " + city + "\"}}").getBytes(), null, false)));
                        }
                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * Runs on the caller's thread and blocks on database reads. The phones database is opened once
     * and shared by every readPhones call in the loop.
     */
    static JSONArray readServices(Context context, String city, long cityId) {
        JSONArray services = new JSONArray();
        SQLiteDatabase db = open(context, SERVICES);
        SQLiteDatabase phones = open(context, PHONES);
        try {
            // A non-positive id means the id is unknown, so the city is looked up by name. If no
            // city has that name, the query runs with id 0.
            if (cityId <= 0) {
                cityId = findCity(context, city);
            }
            try (Cursor c = db.rawQuery("SELECT _id, name, min_cost, km_cost, android_url, cover FROM taxi_services"
                    + " WHERE city_id = ? ORDER BY _id", new String[]{String.valueOf(cityId)})) {
                while (c.moveToNext()) {
                    // Each row becomes one JSON object. The requested city name fills city, and
                    // taxiServicePhoneNumber holds all the service's phones in _id order.
                    JSONObject service = new JSONObject()
                            .put("id", c.getLong(0))
                            .put("taxiServiceName", c.getString(1))
                            .put("minCost", c.getInt(2))
                            .put("costKmInTown", c.getDouble(3))
                            .put("androidUrl", c.getString(4))
                            .put("cover", c.getString(5))
                            .put("city", city)
                            .put("taxiServicePhoneNumber", readPhones(phones, c.getLong(0)));
                    services.put(service);
                }
            }
        } catch (JSONException e) {
            Log.e(TaxiServiceUtil.class.getSimpleName(), e.toString());
        } finally {
            // Both databases are closed even after a JSON error, and the services read up to that
            // point are still returned.
            phones.close();
            db.close();
        }
        return services;
    }

    private static long findCity(Context context, String name) {
        SQLiteDatabase db = open(context, CITIES);
        // String.valueOf turns a null name into the text "null" instead of a null bind argument.
        // Returns 0 when no row matches.
        try (Cursor c = db.rawQuery("SELECT _id FROM cities WHERE name = ?", new String[]{String.valueOf(name)})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            db.close();
        }
    }

    private static JSONArray readPhones(SQLiteDatabase db, long serviceId) {
        JSONArray phones = new JSONArray();
        try (Cursor c = db.rawQuery("SELECT phone FROM phones WHERE service_id = ? ORDER BY _id",
                new String[]{String.valueOf(serviceId)})) {
            while (c.moveToNext()) {
                phones.put(c.getString(0));
            }
        }
        return phones;
    }

    /**
     * put with a non-null key and a JSONArray value cannot fail, so the checked exception is
     * rethrown unchecked.
     */
    private static JSONObject collection(JSONArray services) {
        try {
            return new JSONObject().put("collection", services);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the file by name under the app's database path. Each caller must close the handle it
     * receives.
     */
    static SQLiteDatabase open(Context context, String name) {
        return SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
