/*
 * A thread that saves events as the user's own, setting isMy and calling createIfNotExists, then
 * reports them to a listener. In the single-event flavor only the event whose id matches the
 * configured one is stored, and the listener gets a one-element list, or null if no id matched.
 * Otherwise every event is stored and the full list is reported. The context is held weakly, and
 * if it has been collected before run, nothing happens.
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
import org.brirelia.utils.AppContract;
import org.brirelia.utils.L;

public class SaveMyEventsThread extends Thread {
    /**
     * Holds the matched event in single-event mode and stays null when nothing matches. It is
     * recreated on each match, so with duplicate ids only the last match is reported.
     */
    private List<Event> eventsOne;
    private WeakReference<Context> mContextWeakReference;
    private List<Event> events;
    ParseEventResultRunnable.OnMainEventShowResultListener mOnMainEventShowResultListener;

    SaveMyEventsThread(Context context, List<Event> events, ParseEventResultRunnable.OnMainEventShowResultListener onMainEventShowResultListener) {
        mContextWeakReference = new WeakReference<>(context);
        // The list is copied, but the Event objects are shared, so setMy also changes the caller's
        // events.
        this.events = new ArrayList<>(events);
        mOnMainEventShowResultListener = onMainEventShowResultListener;
    }

    @Override
    public void run() {
        super.run();
        try {
            if(mContextWeakReference.get()!=null) {
                DatabaseHelper mDatabaseHelper = OpenHelperManager.getHelper(mContextWeakReference.get(), DatabaseHelper.class);
                Dao<Event, Long> eDao = mDatabaseHelper.getDao(Event.class);
                for (int i = 0, size = events.size(); i < size; i++) {
                    // single-event flavor: only the configured event is stored
                    if (AppContract.APP_SEVERELY_ONE_EVENT == AppContract.getOneAppFlavorType(mContextWeakReference.get())) {
                        Event event = events.get(i);
                        if (event.getId() == AppContract.getOneEventId(mContextWeakReference.get())) {
                            event.setMy(true);
                            try {
                                // createIfNotExists leaves a row whose id already exists
                                // untouched, so an event already in the table keeps its stored
                                // values.
                                eDao.createIfNotExists(event);

                            } catch (SQLException | SQLiteConstraintException e) {
                                L.e(e.toString());
                            }
                            eventsOne = new ArrayList<>();
                            eventsOne.add(event);
                        }
                    } else {
                        Event event = events.get(i);
                        event.setMy(true);
                        try {
                            // A failed write is logged and the loop moves on to the next event.
                            eDao.createIfNotExists(event);

                        } catch (SQLException | SQLiteConstraintException e) {
                            L.e(e.toString());
                        }
                    }
                }
                if (mOnMainEventShowResultListener != null) {
                    if (AppContract.APP_SEVERELY_ONE_EVENT == AppContract.getOneAppFlavorType(mContextWeakReference.get())) {
                        // Receives null when no event id matched the configured one.
                        mOnMainEventShowResultListener.showResult(eventsOne);
                        mOnMainEventShowResultListener = null;
                    } else {
                        mOnMainEventShowResultListener.showResult(events);
                        mOnMainEventShowResultListener = null;
                    }
                }
                // Released only after the listener callback returns, and on this same thread.
                OpenHelperManager.releaseHelper();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
