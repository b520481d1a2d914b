/*
 * Opens a separate SQLite database file for each user id and keeps one static set of DAO classes
 * shared by every instance.
 */
package com.alnedex.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.BasicSQLiteHelper;
import com.alnedex.core.db.IDatabaseDao;

import java.util.HashSet;

public class XiaoZhiUserDataSQLiteHelper extends BasicSQLiteHelper {

    /**
     * A class registered twice is kept once, and getDaoClasses hands out this live set rather than
     * a copy.
     */
    private static HashSet<Class<? extends IDatabaseDao>> daoClasses = new HashSet<>();

    XiaoZhiUserDataSQLiteHelper(Context context, String userId) {
        // A userId of 42 gives the file name user_42.db.
        this(context, String.format("user_%s.db", userId), null, 3);
    }

    private XiaoZhiUserDataSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The base class receives version 3 whatever the version argument holds.
        super(context, name, factory, 3);
    }

    public static HashSet<Class<? extends IDatabaseDao>> getDaoClasses() {
        return daoClasses;
    }

    public static void registerDao(Class<? extends IDatabaseDao> daoClass) {
        XiaoZhiUserDataSQLiteHelper.daoClasses.add(daoClass);
    }
}
