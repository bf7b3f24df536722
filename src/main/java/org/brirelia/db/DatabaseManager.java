package org.brirelia.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.brirelia.UserPreferences;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * Opens the app's ORMLite database at start, so its tables exist (created or upgraded) before the
 * first screen reads them. UserPreferences must be initialised first.
 */
public class DatabaseManager {

    private final Context context;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    public void init() {
        OpenHelperManager.getHelper(context, DatabaseHelper.class).getWritableDatabase();
        UserPreferences.setDbVersion(DatabaseHelper.DATABASE_VERSION);
    }
}
