package com.module.base.circle.repository.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;
import com.alnedex.data.db.XiaoZhiUserDataSQLiteHelper;

import java.util.ArrayList;

/**
 * Key/value store of one user, in the table login_user_values of that user's database
 * ("user_&lt;id&gt;.db"; "" for nobody signed in). Used by LoginUserSource.
 */
public class LoginUserDao implements IDatabaseDao {

    private final static String TABLE_NAME = "login_user_values";
    private final static String KEY = "k";
    private final static String VALUE = "v";

    static {
        XiaoZhiUserDataSQLiteHelper.registerDao(LoginUserDao.class);
    }

    private DBUtil db;

    public LoginUserDao() {
    }

    public LoginUserDao(Context context, String userId) {
        db = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, userId);
        // The user's database may have been made before this DAO was registered.
        db.createTable(true, TABLE_NAME, buildColumns());
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        DbTableUtils.createTable(db, TABLE_NAME, buildColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(db, TABLE_NAME, buildColumns());
        }
    }

    private ArrayList<DataColumn> buildColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(2);
        columns.add(new DataColumn(KEY, DataColumn.DataType.TEXT, null, false, true));
        columns.add(new DataColumn(VALUE, DataColumn.DataType.TEXT, null, true));
        return columns;
    }

    /**
     * Stores value under key, replacing an earlier one.
     *
     * @return false when nothing was written (closed, or the write failed)
     */
    public boolean putValue(String key, String value) {
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        return db.replace(TABLE_NAME, null, values) != -1;
    }

    /**
     * @return the value stored under key, or "" when there is none
     */
    public String getValue(String key) {
        String value = "";
        if (db == null) {
            return value;
        }
        Cursor cursor = db.query(TABLE_NAME, new String[]{VALUE}, KEY + " = ?", new String[]{key}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Lets go of the user's database; the connection itself is shared through DBUtilFactory with
     * the user's other DAOs and stays open for them.
     */
    public void close() {
        db = null;
    }
}
