/*
 * Groups one day's stored sessions by hall for the day view. run queries the sessions of the event
 * and day in ascending sort order, puts them into lists keyed by their thread value in first-seen
 * order, and hands those lists to onResult as an EventDay.
 */
package org.brirelia.schedule.api;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.model.Task;
import org.brirelia.schedule.EventDay;
import org.brirelia.utils.L;

/**
 * Reads one day of an event's schedule from the database, one list of sessions per hall. The
 * result is reported on the worker thread; a database error gives an empty day.
 */
public abstract class LoadScheduleDayFromDBTask extends Task<EventDay> {
    private final Context mContext;
    private final long mEventId;
    private final long mDayId;

    public LoadScheduleDayFromDBTask(Context context, long eventId, int dayId) {
        mContext = context.getApplicationContext();
        mEventId = eventId;
        // dayId arrives as an int and widens to long; it is matched against the day_id column.
        mDayId = dayId;
    }

    @Override
    public void run() {
        // LinkedHashMap keeps halls in the order their first session appears. For example,
        // sessions in sort order with threads A, B, A give the lists [A1, A3] and [B2], with hall
        // A first.
        Map<String, List<ScheduleEvent>> halls = new LinkedHashMap<>();
        DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        try {
            List<ScheduleEvent> events = helper.getDao(ScheduleEvent.class)
                    .queryBuilder().orderBy("sort", true).where().eq("event_id", mEventId).and().eq("day_id", mDayId).query();
            for (ScheduleEvent event : events) {
                List<ScheduleEvent> hall = halls.get(event.getThread());
                if (hall == null) {
                    hall = new ArrayList<>();
                    halls.put(event.getThread(), hall);
                }
                hall.add(event);
            }
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            // Releases the helper taken above whether or not the query failed.
            OpenHelperManager.releaseHelper();
        }
        // Also reached after a SQLException; the day is then built from whatever was grouped,
        // which is nothing if the query itself failed.
        onResult(new EventDay(new ArrayList<>(halls.values())));
    }
}
