/*
 * Wraps one SQLiteOpenHelper and sends every read, write and transaction call to its writable
 * database. upgradeDB is a static helper for DAO upgrade code that adds new columns without losing
 * rows. Instances come only through the package-private constructor, so each helper has one shared
 * DBUtil.
 */
package com.alnedex.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Access to one database, opened on first use. Obtained from DBUtilFactory.
 */
public class DBUtil {

    private final SQLiteOpenHelper helper;

    DBUtil(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * getWritableDatabase opens the database on first use, running onCreate or onUpgrade if
     * needed. After that it returns the same open database, so all calls here share one
     * connection.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Adds to an existing table the columns it lacks (SQLite cannot drop or change columns).
     */
    public static void upgradeDB(SQLiteDatabase db, String tableName, List<DataColumn> columns) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        // An empty result means the table does not exist, so nothing is added. Creating the table
        // is left to createTable.
        if (existing.isEmpty()) {
            return;
        }
        for (DataColumn column : columns) {
            if (!existing.contains(column.name)) {
                // toSql(true) leaves out UNIQUE, and leaves out NOT NULL when there is no default.
                // SQLite refuses both when adding a column, so a unique column added this way is
                // not unique.
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column.toSql(true));
            }
        }
    }

    /**
     * The created table always gets an "_id" autoincrement key in front of the given columns.
     */
    public void createTable(boolean ifNotExists, String tableName, List<DataColumn> columns) {
        db().execSQL(DbTableUtils.createTableSql(ifNotExists, tableName, columns));
    }

    /**
     * Transactions apply to the shared database. Call setTransactionSuccessful before
     * endTransaction to commit, and put endTransaction in a finally block; otherwise the work is
     * rolled back.
     */
    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db().insert(table, nullColumnHack, values);
    }

    /**
     * On a table with a unique column, a row whose key already exists is deleted and inserted
     * again, which gives it a new _id.
     */
    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db().replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db().rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db().execSQL(sql, bindArgs);
    }
}
