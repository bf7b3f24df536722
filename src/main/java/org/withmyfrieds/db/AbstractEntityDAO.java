package org.withmyfrieds.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table of a database registered with LAPIDBRegister. A row is found by its
 * id through getSearchCondition, and saveOrUpdate matches on the key columns. The *Safe methods
 * log a database error instead of throwing it: reads then give an empty list.
 */
public abstract class AbstractEntityDAO<T extends AbstractEntity<K>, K> {

    private static final String TAG = AbstractEntityDAO.class.getSimpleName();

    protected abstract String getSearchCondition();

    protected abstract String[] getSearchConditionArguments(K theId);

    protected abstract String getTableName();

    protected abstract String getDatabaseName();

    protected abstract T newInstance();

    protected abstract String[] getKeyColumns();

    protected SQLiteDatabase getDatabase() {
        return LAPIDBRegister.getInstance().getDatabase(getDatabaseName());
    }

    /**
     * The SQL text kept in a string resource.
     */
    protected String getSqlQuery(int resId) {
        return LAPIDBRegister.getInstance().getContext().getString(resId);
    }

    public List<T> getAllSafe() {
        return querySafe("SELECT * FROM " + getTableName(), null);
    }

    public List<T> getDataSafe(K theId) {
        return querySafe("SELECT * FROM " + getTableName() + " WHERE " + getSearchCondition(),
                getSearchConditionArguments(theId));
    }

    /**
     * Runs any statement and reads the rows it gives; an UPDATE gives none.
     */
    public List<T> getDataBySqlQuerySafe(String query, String[] args) {
        return querySafe(query, args);
    }

    public void saveOrUpdateSafe(T entity) {
        try {
            saveOrUpdate(getDatabase(), entity);
        } catch (RuntimeException e) {
            Log.e(TAG, "saveOrUpdate " + getTableName(), e);
        }
    }

    /**
     * Saves the whole list in one transaction: on an error none of it is kept.
     */
    public void saveOrUpdateDataSafe(List<T> entities) {
        try {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                for (T entity : entities) {
                    saveOrUpdate(db, entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "saveOrUpdateData " + getTableName(), e);
        }
    }

    public void deleteDataSafe(K theId) {
        try {
            getDatabase().delete(getTableName(), getSearchCondition(), getSearchConditionArguments(theId));
        } catch (RuntimeException e) {
            Log.e(TAG, "delete " + getTableName(), e);
        }
    }

    private void saveOrUpdate(SQLiteDatabase db, T entity) {
        ContentValues values = entity.getContentValues();
        String[] keys = getKeyColumns();
        StringBuilder where = new StringBuilder();
        String[] args = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            where.append(i == 0 ? "" : " AND ").append(keys[i]).append(" = ?");
            args[i] = values.getAsString(keys[i]);
        }
        if (db.update(getTableName(), values, where.toString(), args) == 0) {
            db.insertOrThrow(getTableName(), null, values);
        }
    }

    private List<T> querySafe(String query, String[] args) {
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                T entity = newInstance();
                entity.initialize(cursor);
                result.add(entity);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "query " + query, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
