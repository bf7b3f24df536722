/*
 * Loads rows from the local Event table on a background thread and returns them as the loader
 * result. Each load takes and releases its own database helper.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.AppContract;

public class MyEventLoader extends AsyncTaskLoader{

    public static final int ID = 1057;

    public MyEventLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {

        List<Event> eventList = new ArrayList<>();

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);

        try {
            // The company filter is used only when the flavor type equals both constants, and it
            // then matches company_id against that same flavor value. In every other case, only
            // rows with is_my true are returned.
            if (AppContract.APP_WITH_COMPANY_EVENTS == AppContract.getOneAppFlavorType(getContext())
                    && AppContract.APP_SEVERELY_ONE_EVENT == AppContract.getOneAppFlavorType(getContext()))
                eventList.addAll(databaseHelper.getDao(Event.class).queryBuilder()
                        .where().eq("company_id", AppContract.getOneAppFlavorType(getContext())).query());
            else
                eventList.addAll(databaseHelper.getDao(Event.class).queryBuilder()
                        .where().eq("is_my", true).query());

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }

        // A SQLException is only printed, so the result is then an empty list, never null.
        return eventList;
    }

}
