/*
 * Turns a ride-history response into the list on the history screen. run parses the rides with
 * Gson and passes each through save, which upserts it into the local ORMLite table while keeping
 * the user's deleted flag. It keeps the rides that are not deleted and are owned by the signed-in
 * user, sorts them, and posts them to the UI handler. The handler replaces the adapter contents
 * and stops the refresh spinner. Call run off the UI thread, because save does database work.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.adapter.TaxiHistoryListAdapter;
import org.brirelia.taxi.entity.TaxiRide;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * Stores the user's rides from the server ({"collection":[rides]}) and shows the ones the user
 * owns and has not deleted: open rides first, then newest first.
 */
public class TaxiHistoryRunnable implements Runnable {

    private final FragmentActivity activity;
    private final JSONObject response;
    private final Handler uiHandler;
    private final TaxiHistoryListAdapter adapter;
    private final SwipeRefreshLayout refreshLayout;

    public TaxiHistoryRunnable(FragmentActivity activity, JSONObject response, Handler uiHandler,
                               TaxiHistoryListAdapter adapter, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.response = response;
        this.uiHandler = uiHandler;
        this.adapter = adapter;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void run() {
        // A missing collection yields an empty list, so the adapter is cleared and the spinner
        // still stops.
        JSONArray collection = response.optJSONArray("collection");
        List<TaxiRide> rides = collection == null ? new ArrayList<TaxiRide>()
                : new Gson().<List<TaxiRide>>fromJson(collection.toString(), new TypeToken<List<TaxiRide>>() {
        }.getType());
        final List<TaxiRide> shown = new ArrayList<>();
        for (TaxiRide ride : rides) {
            // save runs first for every ride, so rides of other owners are still stored even
            // though they are not shown.
            if (save(activity, ride) && UserPreferences.getUserId() != null && UserPreferences.getUserId().equals(ride.getOwnerOnRide())) {
                shown.add(ride);
            }
        }
        Collections.sort(shown, new Comparator<TaxiRide>() {
            @Override
            public int compare(TaxiRide a, TaxiRide b) {
                // Status 1 means open. When only one ride of the pair is open, that ride goes
                // first; otherwise the larger time goes first. Example: open at 100 comes before
                // finished at 500, and finished at 500 comes before finished at 300.
                if ((a.getStatus() == 1) != (b.getStatus() == 1)) {
                    return a.getStatus() == 1 ? -1 : 1;
                }
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                adapter.addAll(shown);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Writes the ride into the history, keeping a ride the user deleted deleted. Returns whether
     * the ride is in the history (not deleted).
     */
    public static boolean save(Context context, TaxiRide ride) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<TaxiRide, Long> dao = helper.getTaxiRideDao();
            TaxiRide stored = dao.queryForId(ride.getId());
            // The server copy replaces the stored row, so isSave is first taken from the stored
            // row, or set to 0 for a new ride. Otherwise a refresh would undo a deletion.
            ride.setIsSave(stored != null ? stored.getIsSave() : 0);
            dao.createOrUpdate(ride);
        } catch (SQLException e) {
            Log.e(TaxiHistoryRunnable.class.getSimpleName(), e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return ride.getIsSave() == 0;
    }
}
