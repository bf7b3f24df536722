package org.withmyfrieds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the plain SQLite databases of the app by name. register opens (and on first use creates)
 * a database; the DAOs then reach it through getDatabase.
 */
public class LAPIDBRegister {

    private static final LAPIDBRegister INSTANCE = new LAPIDBRegister();

    private final Map<String, SQLiteOpenHelper> helpers = new ConcurrentHashMap<>();
    private Context context;

    private LAPIDBRegister() {
    }

    public static LAPIDBRegister getInstance() {
        return INSTANCE;
    }

    public void register(Context context, final DBInfo info) {
        this.context = context.getApplicationContext();
        SQLiteOpenHelper helper = new SQLiteOpenHelper(this.context, info.getName(), null, info.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String query : info.getCreateQueries()) {
                    db.execSQL(query);
                }
            }

            /**
             * The creation queries only add tables that are missing; existing rows stay.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
        helper.getWritableDatabase();
        helpers.put(info.getName(), helper);
    }

    /**
     * Throws IllegalStateException for a name that was never registered.
     */
    public SQLiteDatabase getDatabase(String name) {
        SQLiteOpenHelper helper = helpers.get(name);
        if (helper == null) {
            throw new IllegalStateException("Database " + name + " is not registered");
        }
        return helper.getWritableDatabase();
    }

    /**
     * The context given at the last register call.
     */
    public Context getContext() {
        return context;
    }
}
