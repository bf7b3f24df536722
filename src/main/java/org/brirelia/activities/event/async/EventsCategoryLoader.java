/*
 * Runs in the background, taking a search query from the arguments or creating an empty one. It
 * fills the query's category list with every Category row whose checked column is true. The
 * database helper is acquired and released around that single query. The query object is returned
 * even when the read fails, and then its category list is unchanged.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.async.query.QueryEventsCategory;
import org.brirelia.utils.L;

/**
 * Completes the search query passed under "EVENTS_CATEGORY_QUERY_TAG" with the categories checked
 * in the database.
 */
public class EventsCategoryLoader extends AsyncTaskLoader {

    public static final int ID = 126289799;

    private Bundle mArgs;

    public EventsCategoryLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start forces a new load and re-reads the database.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        // Missing args or a missing key both lead to a fresh query, so loadInBackground never
        // returns null.
        QueryEventsCategory query = mArgs == null ? null
                : (QueryEventsCategory) mArgs.getSerializable("EVENTS_CATEGORY_QUERY_TAG");
        if (query == null) {
            query = new QueryEventsCategory();
        }
        DatabaseHelper helper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {
            query.setCategoryList(helper.getDao(Category.class).queryBuilder().where().eq("checked", true).query());
        } catch (SQLException e) {
            L.e(e.toString());
        } finally {
            // Release is in finally so every getHelper is matched, even when getDao or the query
            // throws.
            OpenHelperManager.releaseHelper();
        }
        return query;
    }
}
