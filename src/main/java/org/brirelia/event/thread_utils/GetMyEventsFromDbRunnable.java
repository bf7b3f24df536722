/*
 * Reads every event whose is_my column is true from the local database and passes the list to a
 * listener. The listener is the fragment or context given to the constructor, if it implements the
 * nested interface; otherwise it is null and the result is dropped. The listener is called
 * directly on whatever thread executes run. If the query fails, it receives null.
 */
package org.brirelia.event.thread_utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

public class GetMyEventsFromDbRunnable implements Runnable {
    private OnMainThreadShowMyEventResultListener onMainThreadShowMyEventResultListener;

    private DatabaseHelper mHelper;

    /**
     * The two constructors differ only in which object is checked for the listener interface.
     */
    public GetMyEventsFromDbRunnable(Fragment fragment, DatabaseHelper databaseHelper) {
        if (fragment instanceof OnMainThreadShowMyEventResultListener) {
            onMainThreadShowMyEventResultListener = (OnMainThreadShowMyEventResultListener) fragment;
        }
        mHelper = databaseHelper;
    }

    public GetMyEventsFromDbRunnable(Context context, DatabaseHelper databaseHelper) {
        if (context instanceof OnMainThreadShowMyEventResultListener) {
            onMainThreadShowMyEventResultListener = (OnMainThreadShowMyEventResultListener) context;
        }
        mHelper = databaseHelper;
    }

    @Override
    public void run() {
        try {
            List<Event> events = null;
            try {
                Dao<Event, Integer> eventDao = mHelper.getDao(Event.class);
                QueryBuilder<Event, Integer> eventQueryBuilder = eventDao.queryBuilder();
                events = eventQueryBuilder.where().eq("is_my", true).query();
            } catch (SQLException e) {
                L.e(e.toString());
            }
            if (onMainThreadShowMyEventResultListener != null) {
                // This is a direct call on the thread executing run; nothing here posts it to the
                // main thread.
                onMainThreadShowMyEventResultListener.showMyEventResult(events);
            }
        } catch (android.database.SQLException e) {
            Log.e(GetMyEventsFromDbRunnable.class.getSimpleName(), "run : " + e);
        }
    }

    public interface OnMainThreadShowMyEventResultListener {
        void showMyEventResult(List<Event> eventList);

        void showMyEventResult(Cursor cursor);
    }
}
