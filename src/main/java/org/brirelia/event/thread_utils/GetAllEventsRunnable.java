/*
 * Loads all Event rows through the given DatabaseHelper and passes them to the fragment's
 * showAllEventResult, if the fragment implements it. It does no thread switching, so the callback
 * runs on whatever thread runs this.
 */
package org.brirelia.event.thread_utils;

import android.support.v4.app.Fragment;

import java.sql.SQLException;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

/**
 * Reads every stored event and hands the list to the fragment on whichever thread runs this.
 */
public class GetAllEventsRunnable implements Runnable {
    private OnMainThreadShowAllEventResultListener mListener;
    private DatabaseHelper mHelper;

    public GetAllEventsRunnable(Fragment fragment, DatabaseHelper databaseHelper) {
        // A fragment that does not implement the listener is accepted; the query still runs but
        // its result goes nowhere.
        if (fragment instanceof OnMainThreadShowAllEventResultListener) {
            mListener = (OnMainThreadShowAllEventResultListener) fragment;
        }
        mHelper = databaseHelper;
    }

    @Override
    public void run() {
        List<Event> events = null;
        try {
            events = mHelper.getDao(Event.class).queryForAll();
        } catch (SQLException e) {
            // After a failed query the callback still fires, with null.
            L.e(e.toString());
        }
        if (mListener != null) {
            mListener.showAllEventResult(events);
        }
    }

    public interface OnMainThreadShowAllEventResultListener {
        void showAllEventResult(List<Event> eventList);
    }
}
