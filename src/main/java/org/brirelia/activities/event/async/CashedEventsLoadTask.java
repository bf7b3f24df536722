/*
 * Reads all stored Event rows through the ORMLite DAO of the shared database helper and passes the
 * list to onResult at the end of run.
 */
package org.brirelia.activities.event.async;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.model.Task;

public abstract class CashedEventsLoadTask extends Task<List<Event>> {


    private Context context;

    public CashedEventsLoadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        List<Event> eventsDB = new ArrayList<>();
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            eventsDB.addAll(databaseHelper.getDao(Event.class).queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Released in finally, so every getHelper in run is matched by one release even when
            // the query fails.
            OpenHelperManager.releaseHelper();
        }
        // On a SQLException the list stays empty, so onResult still gets a non-null list.
        onResult(eventsDB);
    }
}
