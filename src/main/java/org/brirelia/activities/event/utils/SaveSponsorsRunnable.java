/*
 * Replaces the stored sponsors of one event with those in a JSON array and then notifies an
 * optional refresh listener. run parses the array with Gson and SponsorDeserializer. While the
 * weakly held Context is alive, it deletes every sponsor row for the event and inserts the parsed
 * ones, tagged with the event id. The OpenHelperManager helper is released in a finally block. SQL
 * errors are logged, and they also skip the callback.
 */
package org.brirelia.activities.event.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.sponsor.SponsorDeserializer;

public class SaveSponsorsRunnable implements Runnable {
    private JSONArray mResponse;
    private OnRefreshFragment mOnRefreshFragment;
    private long mEventId;
    private WeakReference<Context> mWeakReference;

    public SaveSponsorsRunnable(Context context, JSONArray jsonArray, long id) {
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
        gsonBuilder.registerTypeAdapter(Sponsors.class, new SponsorDeserializer());
        Gson gson = gsonBuilder.create();
        // Parsing runs before the Context check. Gson parse errors are unchecked, so the
        // SQLException catch does not cover them.
        List<Sponsors> sponsorsList = gson.fromJson(mResponse.toString(), new TypeToken<List<Sponsors>>() {
        }.getType());
        try {
            // If the Context has been collected, nothing is deleted or saved and the listener is
            // not called.
            if (mWeakReference.get() != null) {
                DatabaseHelper helper = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class);
                try {
                Dao<Sponsors, Long> dao = helper.getDao(Sponsors.class);
                // Clearing first means sponsors missing from the new response disappear, and an
                // empty array leaves the event with no sponsors.
                deleteSponsors(dao);

                for (Sponsors sponsors : sponsorsList) {
                    sponsors.setEventId(mEventId);
                    // After the delete, this lookup can only find sponsors inserted earlier in
                    // this same loop. Duplicate ids in one response therefore keep the first copy:
                    // ids 5, 7, 5 store 5 and 7 once each.
                    Sponsors sOld = dao.queryBuilder().where().eq("event_id", mEventId).and().eq("id", sponsors.getId()).queryForFirst();
                    if(sOld == null) {
                        dao.create(sponsors);
                    }
                }
                // Called only after the delete and every insert succeeded.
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

    /**
     * Removes every Sponsors row whose event_id matches this runnable's event; rows of other
     * events are untouched.
     */
    private void deleteSponsors(Dao<Sponsors, Long> dao) throws SQLException {
        DeleteBuilder<Sponsors, Long> s =  dao.deleteBuilder();
        s.where().eq("event_id", mEventId);
        s.delete();
        Log.e("Schedule", "Delete all in event:");
    }

}
