/*
 * Thread that saves a list of events one after another through SaveEventRunnable. All saves share
 * one database helper, which is acquired before the loop and released after it.
 */
package org.brirelia.activities.event.async;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.SaveEventRunnable;

/**
 * Stores searched events, each with its map and table, so they can be shown and filtered offline.
 */
public class SaveEventsThread extends Thread {

    private Context mContext;
    private List<Event> mEvents;

    public SaveEventsThread(Context context, List<Event> events) {
        // The application context is kept, so the thread holds no reference to an activity that
        // may finish while it runs.
        mContext = context.getApplicationContext();
        // The list is copied at construction, so later changes to the caller's list don't affect
        // the loop.
        mEvents = new ArrayList<>(events);
    }

    @Override
    public void run() {
        DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        try {
            for (Event event : mEvents) {
                // run() is called directly, so the saves happen in order on this thread.
                new SaveEventRunnable(event, helper).run();
            }
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
