/*
 * Runs on the IntentService worker thread. It queues a GET for the phone list and blocks up to 30
 * seconds for the reply, then replaces every row of the local phones table with the received pairs
 * in one transaction. An empty list leaves the table as it was, and any failure, from a timeout or
 * bad JSON to a database error, is only logged.
 */
package org.brirelia.taxi.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;

/**
 * Brings the taxi services' phone numbers (asset database "phones") up to date with the server's
 * list {"collection":[{"service_id","phone"}]}.
 */
public class SavePhoneNumberService extends IntentService {

    public SavePhoneNumberService() {
        super(SavePhoneNumberService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The future serves as both the listener and the error listener, so get returns the reply
        // or throws with the Volley error.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        RequestQueueUtil.addRequest(this, new TaxiRequestHelper.TaxiJsonRequest(Request.Method.GET, RestUrls.TAXI_PHONES, null, future, future));
        try {
            JSONArray phones = future.get(30, TimeUnit.SECONDS).getJSONArray("collection");
            if (phones.length() == 0) {
                return;
            }
            // No create flag is given, so the database file must already exist at the app's
            // database path.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath("phones").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                db.beginTransaction();
                // The delete and the inserts share one transaction. If anything throws before
                // setTransactionSuccessful, endTransaction rolls back and the old rows remain.
                db.delete("phones", null, null);
                for (int i = 0; i < phones.length(); i++) {
                    ContentValues row = new ContentValues();
                    row.put("service_id", phones.getJSONObject(i).getLong("service_id"));
                    row.put("phone", phones.getJSONObject(i).getString("phone"));
                    db.insert("phones", null, row);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        } catch (Exception e) {
            Log.e(SavePhoneNumberService.class.getSimpleName(), e.toString());
        }
    }
}
