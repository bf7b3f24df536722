/*
 * Loads a single stored session: run looks up the row matching the session, event and day ids,
 * releases the database helper, and passes the session, or null, to onResult.
 */
package org.brirelia.schedule.api;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.model.Task;
import org.brirelia.utils.L;

/**
 * Reads one session of an event's schedule day from the database; reports null on the worker
 * thread when there is none.
 */
public abstract class LoadScheduleEventFromDBTask extends Task<ScheduleEvent> {
    private final Context mContext;
    private final long mEventId;
    private final long mDayId;
    private final long mSessionId;

    public LoadScheduleEventFromDBTask(Context context, long eventId, long dayId, long sessionId) {
        mContext = context.getApplicationContext();
        mEventId = eventId;
        mDayId = dayId;
        mSessionId = sessionId;
    }

    @Override
    public void run() {
        ScheduleEvent event = null;
        try {
            // All three ids must match, so a session id stored under another event or day yields
            // null; queryForFirst gives null when no row matches.
            event = OpenHelperManager.getHelper(mContext, DatabaseHelper.class).getDao(ScheduleEvent.class).queryBuilder()
                    .where().eq("id", mSessionId).and().eq("event_id", mEventId).and().eq("day_id", mDayId).queryForFirst();
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // Also called after a SQLException, in which case event is still null.
        onResult(event);
    }
}
