/*
 * Stores "new friend" entries (user id, name, icon, message and an integer status) in the
 * friend_new SQLite table and reads them back. createDao and upgradeDao both take their schema
 * from buildColumns, so the column list is declared once. The Context constructor binds dbUtil to
 * a database chosen by the current circle user id. Every read and write method goes through
 * dbUtil, so they need that constructor: the no-argument one leaves dbUtil null. The other methods
 * list, count, delete and bulk-update rows by status.
 */
package com.module.im.message.contact.data.local.daoImpl;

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
import com.module.base.circle.util.CircleUserUtil;
import com.module.im.message.contact.bean.Friend;

import java.util.ArrayList;

/**
 * “新的朋友”的数据库类
 */

public class NewFriendDao implements IDatabaseDao {
    /**
     * Handle to the current user's database; it stays null unless the Context constructor was
     * used.
     */
    public DBUtil dbUtil;

    @Override
    public void createDao(SQLiteDatabase sqLiteDatabase) {
        DbTableUtils.createTable(sqLiteDatabase, "friend_new", this.buildColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The columns are migrated only when the version goes up; an equal or lower new version
        // leaves the table as it is.
        if (i < i1) {
            DBUtil.upgradeDB(sqLiteDatabase, "friend_new", this.buildColumns());
        }
    }

    /**
     * Builds the five column definitions shared by table creation and upgrade; only userId passes
     * the extra fifth true flag to DataColumn.
     */
    private ArrayList<DataColumn> buildColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(5);
        {
            columns.add(new DataColumn(
                    "userId",
                    DataColumn.DataType.TEXT,
                    null, false, true
            ));
        }
        {
            columns.add(new DataColumn(
                    "userName",
                    DataColumn.DataType.TEXT,
                    null, false
            ));
        }
        {
            columns.add(new DataColumn(
                    "icon",
                    DataColumn.DataType.TEXT,
                    null, false
            ));
        }
        {
            columns.add(new DataColumn(
                    "msg",
                    DataColumn.DataType.TEXT,
                    null, false
            ));
        }
        {
            columns.add(new DataColumn(
                    "status",
                    DataColumn.DataType.INTEGER,
                    null, false
            ));
        }
        return columns;
    }

    public NewFriendDao() {
    }

    public NewFriendDao(Context context){
        // The database is picked by the user id read at construction time, so a DAO built before a
        // user switch keeps using the earlier user's database.
        dbUtil = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, CircleUserUtil.getUserId());
    }

    /**
     * 保存朋友列表的方法
     */
    public boolean saveFriends(ArrayList<Friend> friends) {
        // A null or empty list returns false without opening a transaction, so false can mean
        // either nothing to save or a failed save.
        if (friends == null || friends.size() == 0) {
            return false;
        }
        boolean res = true;

        // All rows are written in one transaction. If the third of five replaces throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back, none of the five stay,
        // and the method returns false.
        dbUtil.beginTransaction();
        try {
            for (int i = 0; i < friends.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("userId", friends.get(i).userId);
                values.put("userName", friends.get(i).userName);
                values.put("icon", friends.get(i).icon);
                values.put("msg", friends.get(i).msg);
                values.put("status", friends.get(i).status);
                dbUtil.replace("friend_new", null, values);
            }
            dbUtil.setTransactionSuccessful();
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        } finally {
            dbUtil.endTransaction();
        }

        return res;
    }

    /**
     * 获取“新的朋友”的方法
     */
    public ArrayList<Friend> getNewFriends() {
        // Rows with status 2 are left out and the newest rows come first, by _id descending. The
        // result is null only when the cursor is null; otherwise it is a list, possibly empty.
        String selection = "status != ? ";
        String[] selectionArgs = new String[]{"2"};

        Cursor cursor = dbUtil.query("friend_new", null,
                selection, selectionArgs, null, null, "_id desc ", null);
        ArrayList<Friend> friends = null;
        if (cursor != null) {
            friends = new ArrayList<Friend>();

            while (cursor.moveToNext()) {
                Friend friend = new Friend();

                friend.userId = cursor.getString(cursor.getColumnIndex("userId"));
                friend.userName = cursor.getString(cursor.getColumnIndex("userName"));
                friend.icon = cursor.getString(cursor.getColumnIndex("icon"));
                friend.msg = cursor.getString(cursor.getColumnIndex("msg"));
                friend.status = cursor.getInt(cursor.getColumnIndex("status"));
                friends.add(friend);
            }
            cursor.close();
        }

        return friends;
    }

    /**
     * 根据status查询count
     */
    public long countByStatus(int status) {
        // The int status goes straight into the SQL through %d, so no selection arguments are
        // needed; a null cursor leaves the count at 0.
        String sql = String.format("select count(*) from %s where %s = %d",
                "friend_new", "status", status);
        Cursor cursor = dbUtil.rawQuery(sql, null);
        long count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        }
        return count;
    }

    public void deleteFriend(String userId) {
        String selection = "userId = ?";
        String[] selectionArr = new String[]{userId};
        // Removes every row with this userId; nothing happens if there is none.
        dbUtil.delete("friend_new", selection, selectionArr);
    }

    /**
     * 修改 “好友申请列表”的好友状态
     * @param userId 好友 id
     * @param status 好友状态
     */
    public void updateStatus(String userId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        String selection = "userId = ?";
        String[] selectionArr = new String[]{userId};
        dbUtil.update("friend_new", values, selection, selectionArr);
    }

    /**
     * 把 status 为 0 的好友更新为给定的 status
     */
    public void updatePendingStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only rows whose status is currently 0 change. For example, updatePendingStatus(1) turns
        // every 0 into 1 and leaves rows with status 2 untouched.
        String selection = "status = ?";
        String[] selectionArgs = new String[]{"0"};
        dbUtil.update("friend_new", values, selection, selectionArgs);
    }
}
