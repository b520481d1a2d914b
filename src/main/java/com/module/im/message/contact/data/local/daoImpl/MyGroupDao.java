/*
 * Holds the current user's groups in the group_mine SQLite table and turns its rows back into
 * Group objects. Create and upgrade share the buildColumns layout, and the context constructor
 * opens the database used by the other methods. A group's icon list is flattened into one
 * ';'-joined text column on insert and split back on read. queryGroups also gives each group an
 * index letter from its name, and setPush changes only rows that already exist.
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
import com.alnedex.core.utils.ListUtils;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;
import com.module.base.circle.util.CircleUserUtil;
import com.module.im.message.contact.bean.Group;

import java.util.ArrayList;

public class MyGroupDao implements IDatabaseDao {
	private final static String TABLE_NAME = "group_mine";
	private final static String GROUP_ID = "groupId";
	private final static String GROUP_NAME = "groupName";
	private final static String ICON_LIST = "iconList";
	private final static String ROLE_ID = "roleId";
	private final static String USER_COUNT = "userCount";
	private final static String PUSH = "isPush";
	
	@Override
	public void createDao(SQLiteDatabase db) {
		DbTableUtils.createTable(db, TABLE_NAME, buildColumns());
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No upgrade work happens unless the version goes up.
		if (oldVersion < newVersion) {
			DBUtil.upgradeDB(db, TABLE_NAME, buildColumns());
		}
	}
	
	private ArrayList<DataColumn> buildColumns() {
		// Six columns used by both createDao and upgradeDao; the icon list lives in one text
		// column, not in a table of its own.
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>(6);
		columns.add(new DataColumn(GROUP_ID, DataColumn.DataType.TEXT, null, false, true));
		columns.add(new DataColumn(GROUP_NAME, DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn(ICON_LIST, DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn(ROLE_ID, DataColumn.DataType.INTEGER, null, false));
		columns.add(new DataColumn(USER_COUNT, DataColumn.DataType.INTEGER, null, false));
		columns.add(new DataColumn(PUSH, DataColumn.DataType.INTEGER, null, true));
		return columns;
	}
	
	/**
	 * Set only by the context constructor; the no-argument one leaves it null. Only the two table
	 * hooks work without it, since they use their SQLiteDatabase argument.
	 */
	public DBUtil db;
	
	public MyGroupDao() {
	}
	
	public MyGroupDao(Context context) {
		// The current user id is read once, here, and passed to the factory.
		db = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, CircleUserUtil.getUserId());
	}
	
	public void insertGroups(ArrayList<Group> groups) {
		if (null == groups || groups.size() == 0)
			return;
		
		// The whole list is written in one transaction. An exception is printed and not rethrown,
		// setTransactionSuccessful is skipped, and finally ends the transaction either way.
		db.beginTransaction();
		try {
			for (int i = 0; i < groups.size(); ++i) {
				ContentValues values = new ContentValues();
				values.put(GROUP_ID, groups.get(i).groupId);
				values.put(GROUP_NAME, groups.get(i).groupName);
				// Example: icons ["a.png", "b.png"] are stored as "a.png;b.png".
				values.put(ICON_LIST, ListUtils.join(groups.get(i).iconList, ";"));
				values.put(ROLE_ID, groups.get(i).roleId);
				values.put(USER_COUNT, groups.get(i).userCount);
				// isPush comes from the Group object itself, not from the stored row, so replace
				// writes whatever value the caller's object holds.
				values.put(PUSH, groups.get(i).isPush);
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public ArrayList<Group> queryGroups() {
		ArrayList<Group> groups = null;
		// All rows ordered by groupName; null, not an empty list, when the cursor is null.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, GROUP_NAME, null);
		if (cursor != null) {
			groups = new ArrayList<Group>();
			while (cursor.moveToNext()) {
				Group group = new Group();
				group.groupId = cursor.getString(cursor.getColumnIndex(GROUP_ID));
				group.groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME));
				// Splits the stored text on ';' and copies the pieces into a new ArrayList, so
				// each group gets its own mutable iconList.
				group.iconList = new ArrayList<String>(ListUtils.split(cursor.getString(cursor.getColumnIndex(ICON_LIST)), ";"));
				group.roleId = cursor.getInt(cursor.getColumnIndex(ROLE_ID));
				group.userCount = cursor.getInt(cursor.getColumnIndex(USER_COUNT));
				group.isPush = cursor.getInt(cursor.getColumnIndex(PUSH));

				// Index letter for the alphabetical list; anything else goes under "#"
				if (group.groupName.length() > 0) {
    				// Example: "Chess" gives "C", and a name starting with a digit gives "#".
    				String liet = group.groupName.substring(0, 1);
    				liet = liet.toUpperCase();
    				if (liet.matches("[A-Z]")) {
    					group.group = liet.toUpperCase();
    				} else {
    					group.group = "#";
    				}
    			} else {
    				group.group = "#";
    			}
    			
    			groups.add(group);
			}
			cursor.close();
		}
		return groups;
	}
	
	public void deleteGroup(String groupId) {
		// Removes the row for this groupId; MyGroupDBSource calls it once per id for removals.
		db.delete(TABLE_NAME, GROUP_ID + " = ?", new String[]{groupId});
	}
	
	public int getPush(String groupId) {
		int push = 0;
		// Returns 0 when no row matches or the cursor is null.
		Cursor cursor = db.query(TABLE_NAME, new String[]{PUSH}, GROUP_ID + " = ?", new String[]{groupId}, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				push = cursor.getInt(cursor.getColumnIndex(PUSH));
			}
			cursor.close();
		}
		return push;
	}
	
	public void setPush(String groupId, int push) {
		ContentValues values = new ContentValues();
		values.put(PUSH, push);
		// Only rows already present are updated, so a push value for a group not yet inserted is
		// not kept.
		db.update(TABLE_NAME, values, GROUP_ID + " = ?", new String[]{groupId});
	}
}
