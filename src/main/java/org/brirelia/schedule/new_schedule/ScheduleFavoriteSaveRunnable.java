/*
 * Background job for a favourite toggle. run writes the given session to the database, inserting
 * it if it is missing. Only after a successful write does it broadcast
 * UpdateFavoriteReceiver.ACTION_UPDATE so that listeners can reload.
 */
package org.brirelia.schedule.new_schedule;

import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.receiver.UpdateFavoriteReceiver;
import org.brirelia.utils.L;

/**
 * Stores a session's new favourite mark, then tells the open schedule screens to reload.
 */
public class ScheduleFavoriteSaveRunnable implements Runnable {
    private final Context mContext;
    private final ScheduleEvent mScheduleEvent;

    public ScheduleFavoriteSaveRunnable(Context context, ScheduleEvent scheduleEvent) {
        // Keeps the application context, so a job that runs after the screen closes does not hold
        // on to that screen.
        mContext = context.getApplicationContext();
        mScheduleEvent = scheduleEvent;
    }

    @Override
    public void run() {
        DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        try {
            // createOrUpdate matches on the id primary key and writes every column of the object,
            // not just the favourite flag.
            helper.getDao(ScheduleEvent.class).createOrUpdate(mScheduleEvent);
            // Skipped when the write throws, so no reload is requested for a change that was not
            // stored.
            mContext.sendBroadcast(new Intent(UpdateFavoriteReceiver.ACTION_UPDATE));
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
