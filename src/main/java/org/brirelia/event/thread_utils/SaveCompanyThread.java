/*
 * A thread that stamps each event with a company id, saves it with createOrUpdate, and then passes
 * the saved list to a listener. The constructor copies the list and holds the context only weakly.
 * If the context is collected before run, nothing is saved and the listener is not called. The
 * database helper is acquired and released inside run.
 */
package org.brirelia.event.thread_utils;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

public class SaveCompanyThread extends Thread {
    private WeakReference<Context> mContextWeakReference;
    private List<Event> eventList;
    private ParseEventResultRunnable.OnMainEventShowResultListener mOnMainEventShowResultListener;
    private long mCompanyId;

    SaveCompanyThread(Context context, List<Event> events, ParseEventResultRunnable.OnMainEventShowResultListener onMainEventShowResultListener, long companyId) {
        mContextWeakReference = new WeakReference<>(context);
        mCompanyId = companyId;
        // Only the list is copied; the Event objects are shared, so setCompanyId below also
        // changes the caller's events.
        eventList = new ArrayList<>(events);
        mOnMainEventShowResultListener = onMainEventShowResultListener;
    }

    @Override
    public void run() {
        super.run();
        try {
                if(mContextWeakReference.get()!=null) {
                    DatabaseHelper mDatabaseHelper = OpenHelperManager.getHelper(mContextWeakReference.get(), DatabaseHelper.class);
                    Dao<Event, Long> eDao = mDatabaseHelper.getEventDao();
                    for (int i = 0, size = eventList.size(); i < size; i++) {
                        Event event = eventList.get(i);
                        // Set before saving so the stored row carries the company id.
                        event.setCompanyId(mCompanyId);
                        // Catching errors per event lets one failed write skip only that event,
                        // and the failed event still stays in the list given to the listener.
                        try {
                            eDao.createOrUpdate(event);
                        } catch (SQLException | SQLiteConstraintException e) {
                            L.e(e.toString());
                        }
                    }
                    OpenHelperManager.releaseHelper();
                    if (mOnMainEventShowResultListener != null) {
                        // Runs on this background thread; clearing the field drops the reference
                        // and makes the callback fire at most once.
                        mOnMainEventShowResultListener.showResult(eventList);
                        mOnMainEventShowResultListener = null;
                    }
                }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
