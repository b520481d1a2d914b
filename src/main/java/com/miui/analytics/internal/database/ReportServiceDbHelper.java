/*
 * Stores string values under string keys in one two-column SQLite table, one row per key, through
 * a single process-wide helper created with double-checked locking. Each read or write runs in its
 * own transaction, logs and swallows any exception, and ends the transaction in finally, so
 * callers see failures only as empty results or silent no-ops. The table is created on first open
 * and on downgrade, where it is dropped and rebuilt and its rows are lost.
 */
package com.miui.analytics.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.miui.analytics.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReportServiceDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "reportServiceDB.db";
    private static final int INTERNAL_VERSION = 1;
    public static final String DB_NAME = "reportServiceDB";

    /**
     * Volatile so the unlocked null check in getInstance sees a fully constructed helper.
     */
    private volatile static ReportServiceDbHelper instance;

    /**
     * Every call returns the same helper; the context passed after the first call is ignored.
     */
    public static ReportServiceDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportServiceDbHelper.class) {
                if (instance == null) {
                    instance = new ReportServiceDbHelper(context);
                }
            }
        }
        return instance;
    }

    private ReportServiceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, INTERNAL_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
        // With both versions equal to INTERNAL_VERSION, the upgrade loop runs zero times.
        onUpgrade(sqLiteDatabase, INTERNAL_VERSION, INTERNAL_VERSION);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping first lets createTable run without clashing with the existing table; every
        // stored row is discarded.
        dropTable(sqLiteDatabase);
        createTable(sqLiteDatabase);
        onUpgrade(sqLiteDatabase, INTERNAL_VERSION, newVersion);
    }

    private void createTable(SQLiteDatabase sqLiteDatabase) {
        String sql = String.format("create table %s(_id TEXT PRIMARY KEY,value TEXT)", DB_NAME);
        sqLiteDatabase.execSQL(sql);
    }

    private void dropTable(SQLiteDatabase sqLiteDatabase) {
        String sql = String.format("drop table if exists %s", DB_NAME);
        sqLiteDatabase.execSQL(sql);
    }

    public void saveValue(String key, String value) {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("_id", key);
            values.put("value", value);
            // Replace is insert-or-replace on the _id primary key, so saving an existing key
            // overwrites it; saving ("a","1") then ("a","2") leaves one row holding "2".
            database.replace(DB_NAME, null, values);

            // Without this mark, endTransaction in finally rolls the replace back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(Logger.getTag("ReportServiceDB"), "insert e", e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    public String getValue(String key) {
        // A missing key, a null stored value or any exception all yield an empty string, so
        // callers cannot tell them apart.
        String result = "";
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
            database.beginTransaction();

            cursor = database.query(DB_NAME,
                    new String[]{"_id", "value"},
                    "_id = ? ",
                    new String[]{key},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                if (result == null) {
                    result = "";
                }
                // Returning here skips setTransactionSuccessful; finally still closes the cursor
                // and ends the transaction, and since nothing was written no data is lost.
                return result;
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(Logger.getTag("ReportServiceDB"), "query e", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
        }
        return result;
    }

    public void removeValue(String key) {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.beginTransaction();

            // Deleting a key that is not stored removes zero rows and is not treated as an error.
            database.delete(DB_NAME,
                    "_id = ? ",
                    new String[]{key});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(Logger.getTag("ReportServiceDB"), "delete e", e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    public List<Pair<String, String>> getAll() {
        List<Pair<String, String>> result = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
            database.beginTransaction();

            cursor = database.query(DB_NAME,
                    new String[]{"_id", "value"},
                    null, null, null, null, null);

            // An empty table leaves the list empty; unlike getValue, null values are passed
            // through as null in the pairs.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    Pair<String, String> pair = new Pair<>(key, value);
                    result.add(pair);
                } while (cursor.moveToNext());
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            // If a row fails midway, the pairs read before the exception stay in the returned
            // list.
            Log.e(Logger.getTag("ReportServiceDB"), "getAll e", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.endTransaction();
            }
        }

        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Steps through the versions; no version has migration work yet.
        while (++oldVersion <= newVersion) {
        }
    }
}
