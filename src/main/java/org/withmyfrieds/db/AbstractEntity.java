package org.withmyfrieds.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of a plain SQLite table, keyed by id. Subclasses write their columns in getContentValues
 * and read them back in initialize.
 */
public abstract class AbstractEntity<K> {

    protected K id;

    public K getId() {
        return id;
    }

    public abstract ContentValues getContentValues();

    /**
     * Reads the row the cursor stands on.
     */
    public abstract void initialize(Cursor cursor);

    /**
     * Booleans are stored as 1 and 0.
     */
    protected static int getInt(boolean value) {
        return value ? 1 : 0;
    }

    protected static boolean getBoolean(int value) {
        return value != 0;
    }
}
