/*
 * Keeps the current user's friends in the friend_mine SQLite table and maps its rows to Friend
 * objects. buildColumns supplies the layout for both creation and upgrade, and the context
 * constructor opens the database used by the insert, query, delete and push methods. Unlike the
 * circle table, inserts write the Friend's own isPush value, and setPush only updates rows already
 * present. queryFriends also sets each friend's index letter from userName.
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

public class MyFriendDao implements IDatabaseDao {
	private final static String TABLE_NAME = "friend_mine";
	private final static String USER_ID = "userId";
	private final static String USER_NAME = "userName";
	private final static String ICON = "icon";
	private final static String FRIEND_STATE = "state";
	private final static String PUSH = "isPush";
	
	@Override
	public void createDao(SQLiteDatabase db) {
		DbTableUtils.createTable(db, TABLE_NAME, buildColumns());
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade work runs only when the version number rises.
		if (oldVersion < newVersion) {
			DBUtil.upgradeDB(db, TABLE_NAME, buildColumns());
		}
	}
	
	private ArrayList<DataColumn> buildColumns() {
		// Used by both createDao and upgradeDao, so a change to these five columns affects new
		// tables and upgrades alike.
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>(5);
		columns.add(new DataColumn(USER_ID, DataColumn.DataType.TEXT, null, false, true));
		columns.add(new DataColumn(USER_NAME, DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn(ICON, DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn(FRIEND_STATE, DataColumn.DataType.INTEGER, null, false));
		columns.add(new DataColumn(PUSH, DataColumn.DataType.INTEGER, null, false));
		return columns;
	}
	
	/**
	 * Null after the no-argument constructor. Every method except the two table hooks dereferences
	 * it, so those methods need a DAO built with a context.
	 */
	public DBUtil db;
	
	public MyFriendDao() {
	}
	
	public MyFriendDao(Context context) {
		// The user id from CircleUserUtil is read once, when the DAO is built.
		db = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, CircleUserUtil.getUserId());
	}
	
	public void insertFriends(ArrayList<Friend> friends) {
		if (null == friends || friends.size() == 0)
			return;
		
		// One transaction covers the batch. An exception is printed, not rethrown, and skips
		// setTransactionSuccessful, while finally always ends the transaction.
		db.beginTransaction();
		try {
			for (int i = 0; i < friends.size(); ++i) {
				ContentValues values = new ContentValues();
				values.put(USER_ID, friends.get(i).userId);
				values.put(USER_NAME, friends.get(i).userName);
				values.put(ICON, friends.get(i).icon);
				values.put(FRIEND_STATE, friends.get(i).state);
				// Writes the Friend's own isPush. When replace swaps out a stored row, any value
				// set earlier through setPush gives way to this one.
				values.put(PUSH, friends.get(i).isPush);
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public ArrayList<Friend> queryFriends() {
		ArrayList<Friend> friends = null;
		// Returns all rows ordered by userName, or null when the cursor is null.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, USER_NAME, null);
		if (cursor != null) {
			friends = new ArrayList<Friend>();
			while (cursor.moveToNext()) {
				Friend friend = new Friend();
				friend.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
				friend.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
				friend.icon = cursor.getString(cursor.getColumnIndex(ICON));
				friend.state = cursor.getInt(cursor.getColumnIndex(FRIEND_STATE));
				friend.isPush = cursor.getInt(cursor.getColumnIndex(PUSH));
				
				// Index letter for the alphabetical list; anything else goes under "#"
				if (friend.userName.length() > 0) {
    				// Example: "bob" gives "B", and "9lives" gives "#".
    				String liet = friend.userName.substring(0, 1);
    				liet = liet.toUpperCase();
    				if (liet.matches("[A-Z]")) {
    					friend.group = liet.toUpperCase();
    				} else {
    					friend.group = "#";
    				}
    			} else {
    				friend.group = "#";
    			}
    			
    			friends.add(friend);
			}
			cursor.close();
		}
		return friends;
	}
	
	public void deleteFriend(String userId) {
		db.delete(TABLE_NAME, USER_ID + " = ?", new String[]{userId});
	}
	
	public int getPush(String userId) {
		int push = 0;
		// Returns 0 when no row matches or the cursor is null.
		Cursor cursor = db.query(TABLE_NAME, new String[]{PUSH}, USER_ID + " = ?", new String[]{userId}, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				push = cursor.getInt(cursor.getColumnIndex(PUSH));
			}
			cursor.close();
		}
		return push;
	}
	
	public void setPush(String userId, int push) {
		ContentValues values = new ContentValues();
		values.put(PUSH, push);
		// Only updates: for a userId with no row, nothing is written and no row is created.
		db.update(TABLE_NAME, values, USER_ID + " = ?", new String[]{userId});
	}
}
