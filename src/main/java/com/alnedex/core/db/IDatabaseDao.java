package com.alnedex.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A DAO that owns tables of a BasicSQLiteHelper database. It needs a public no-argument
 * constructor, since the helper creates it to build or upgrade its tables.
 */
public interface IDatabaseDao {

    void createDao(SQLiteDatabase db);

    void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion);
}
