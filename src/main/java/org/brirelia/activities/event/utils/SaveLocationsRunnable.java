/*
 * Stores the locations of one event, received as a JSON array, in the local ORMLite database and
 * then notifies an optional refresh listener. run parses the array with Gson using
 * EventLocationDeserializer. If the weakly held Context is still alive, it then inserts or updates
 * each location, keyed by event id and address. The helper from OpenHelperManager is released in a
 * finally block. setOnRefreshFragment must be called before run for the callback to fire.
 */
package org.brirelia.activities.event.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;

public class SaveLocationsRunnable implements Runnable {
    private JSONArray mResponse;
    private OnRefreshFragment mOnRefreshFragment;
    /**
     * The Context is held weakly so a pending save does not keep it alive. If it has been
     * collected, run saves nothing and does not call the listener.
     */
    private WeakReference<Context> mWeakReference;
    private long mEventId;

    public SaveLocationsRunnable(Context context, JSONArray jsonArray, long id) {
        mResponse = jsonArray;
        mWeakReference = new WeakReference<>(context);
        mEventId = id;
    }

    public void setOnRefreshFragment(OnRefreshFragment onRefreshFragment) {
        mOnRefreshFragment = onRefreshFragment;
    }

    @Override
    public void run() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(EventLocation.class, new EventLocationDeserializer());
        Gson gson = gsonBuilder.create();
        // Parsing happens before the Context check. A malformed array throws Gson's unchecked
        // exception, which the SQLException catch below does not handle.
        List<EventLocation> locationsList = gson.fromJson(mResponse.toString(), new TypeToken<List<EventLocation>>() {
        }.getType());

        try {
            if (mWeakReference.get() != null) {
                // Each getHelper call must be matched by releaseHelper, which is why the finally
                // block below exists.
                DatabaseHelper helper = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class);
                try {
                Dao<EventLocation, Long> dao = helper.getDao(EventLocation.class);
                for (EventLocation location : locationsList) {
                    // Each parsed location is tagged with this event's id before the lookup and
                    // the save.
                    location.setEventId(mEventId);
                    // A location counts as existing when this event already has a row with the
                    // same address. For example, two responses that list the same address give one
                    // create and then one update.
                    EventLocation locationOld = dao.queryBuilder().where().eq("event_id", mEventId).and().eq("address", location.getAddress()).queryForFirst();
                    if (locationOld == null) {
                        dao.create(location);
                    } else {
                        dao.update(location);
                    }
                }
                // Reached only when every location was saved. An SQLException skips the callback
                // and is only logged.
                if (mOnRefreshFragment != null) {
                    mOnRefreshFragment.onRefresh();
                }
                } finally {
                    OpenHelperManager.releaseHelper();
                }
            }
        } catch (SQLException e) {
            Log.e(SaveDataToDbRunnable.class.getSimpleName(), " : " + e);
        }
    }
}
