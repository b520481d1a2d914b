package com.alnedex.core.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Builds tables from DataColumn lists.
 */
public class DbTableUtils {

    /**
     * Creates the table if it does not exist yet, with an "_id" autoincrement key before the given
     * columns.
     */
    public static void createTable(SQLiteDatabase db, String tableName, List<DataColumn> columns) {
        db.execSQL(createTableSql(true, tableName, columns));
    }

    static String createTableSql(boolean ifNotExists, String tableName, List<DataColumn> columns) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) {
            sb.append("IF NOT EXISTS ");
        }
        sb.append(tableName).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (DataColumn column : columns) {
            sb.append(", ").append(column.toSql(false));
        }
        return sb.append(')').toString();
    }
}
