package com.alnedex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of one user. Implementations need a public no-argument constructor
 * (DBUtilFactory creates them from their class).
 */
public interface IDatabaseFactory {

    SQLiteOpenHelper createHelper(Context context, String userId);
}
