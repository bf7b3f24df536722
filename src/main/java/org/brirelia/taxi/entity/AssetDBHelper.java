package org.brirelia.taxi.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A database shipped in the assets under its name (phones, taxi_carriers_city, taxi_services_db).
 * createDataBase copies it into the app's databases folder once; it is read from there through
 * getReadableDatabase.
 */
public class AssetDBHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String dbName;

    private AssetDBHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
        this.context = context;
        this.dbName = dbName;
    }

    public static AssetDBHelper setDbName(Context context, String dbName) {
        return new AssetDBHelper(context, dbName);
    }

    /**
     * Does nothing when the copy exists. A failed copy is removed, so the next start tries again.
     */
    public void createDataBase() throws IOException {
        File target = context.getDatabasePath(dbName);
        if (target.exists()) {
            return;
        }
        File dir = target.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        try (InputStream in = context.getAssets().open(dbName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            target.delete();
            throw e;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
