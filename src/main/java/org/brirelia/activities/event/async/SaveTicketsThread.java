/*
 * Runnable that deletes every stored ticket of one event and then inserts the given tickets. Each
 * ticket is stamped with that event's id. One helper is acquired and released around the work.
 */
package org.brirelia.activities.event.async;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import org.brirelia.activities.event.api.EventTicket;
import org.brirelia.utils.L;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * Replaces the stored bought tickets of an event with the list the server gave.
 */
public class SaveTicketsThread implements Runnable {

    private final Context mContext;
    private final long mEventId;
    private final ArrayList<EventTicket> mTickets;

    public SaveTicketsThread(Context context, long eventId, ArrayList<EventTicket> tickets) {
        mContext = context.getApplicationContext();
        mEventId = eventId;
        // The list is stored without being copied.
        mTickets = tickets;
    }

    @Override
    public void run() {
        try {
            Dao<EventTicket, ?> dao = OpenHelperManager.getHelper(mContext, DatabaseHelper.class).getEventTicketsDao();
            DeleteBuilder<EventTicket, ?> delete = dao.deleteBuilder();
            // The delete comes first, so tickets missing from the new list disappear. An
            // SQLException during the insert loop stops it, leaving only the tickets created
            // before the failure.
            delete.where().eq("event_id", mEventId);
            delete.delete();
            for (EventTicket ticket : mTickets) {
                // Each ticket gets the event id, so the next run's delete by event_id finds it.
                ticket.setEventId(mEventId);
                dao.create(ticket);
            }
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            // releaseHelper runs even on failure, matching the getHelper call above.
            OpenHelperManager.releaseHelper();
        }
    }
}
