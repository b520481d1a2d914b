/*
 * Stores the current user's circles in the circle_mine SQLite table and reads them back as
 * CirCircleModel objects. createDao and upgradeDao build the table from the same buildColumns
 * list, and the context constructor opens the database used by the insert, query, delete and push
 * methods. isPush is handled apart from the circle data: insertCircles copies the stored value
 * forward, and setPush can create a row just to hold it. queryCircles also gives each circle an
 * index letter taken from its title.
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
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUserUtil;

import java.util.ArrayList;

public class MyCircleDao implements IDatabaseDao {
	private final static String TABLE_NAME = "circle_mine";
	private final static String CIRCLE_ID = "circleId";
	private final static String TITLE = "title";
	private final static String DESC = "desc";
	private final static String COVER = "cover";
	private final static String TAGS = "tags";
	private final static String ROLE_ID = "roleId";
	private final static String PUSH = "isPush";
	
	@Override
	public void createDao(SQLiteDatabase db) {
		DbTableUtils.createTable(db, TABLE_NAME, buildColumns());
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upward version change triggers the column upgrade; equal or lower versions leave
		// the table as it is.
		if (oldVersion < newVersion) {
			DBUtil.upgradeDB(db, TABLE_NAME, buildColumns());
		}
	}
	
	/**
	 * Shared by create and upgrade so both see the same seven columns; only the id column uses the
	 * five-argument DataColumn form.
	 */
	private ArrayList<DataColumn> buildColumns() {
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>(7);
		columns.add(new DataColumn(CIRCLE_ID, DataColumn.DataType.TEXT, null, false, true));
		columns.add(new DataColumn(TITLE, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(DESC, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COVER, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(TAGS, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(ROLE_ID, DataColumn.DataType.INTEGER, null, true));
		columns.add(new DataColumn(PUSH, DataColumn.DataType.INTEGER, null, true));
		return columns;
	}
	
	/**
	 * Set only by the context constructor. createDao and upgradeDao never read it and use the
	 * SQLiteDatabase passed to them instead.
	 */
	public DBUtil db;
	
	public MyCircleDao() {
	}
	
	public MyCircleDao(Context context) {
		// The current user id is read once, at construction, and passed to the factory together
		// with the application context.
		db = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, CircleUserUtil.getUserId());
	}
	
	public void insertCircles(ArrayList<CirCircleModel> circles) {
		if (null == circles || circles.size() == 0)
			return;
		
		// One transaction wraps the whole batch. An exception skips setTransactionSuccessful, is
		// printed and not rethrown, and endTransaction still runs in finally.
		db.beginTransaction();
		try {
			for (int i = 0; i < circles.size(); ++i) {
				ContentValues values = new ContentValues();
				values.put(CIRCLE_ID, circles.get(i).getCircleId());
				values.put(TITLE, circles.get(i).getTitle());
				values.put(DESC, circles.get(i).getDescription());
				values.put(COVER, circles.get(i).getCoverJson());
				values.put(TAGS, circles.get(i).getTagsJson());
				// isPush is carried over from the stored row. setPush is the only method that
				// changes it.
				values.put(ROLE_ID, circles.get(i).getRoleId());
				// getPush queries the same db while the transaction is open; a circle with no
				// stored row gets 0.
				values.put(PUSH, getPush(circles.get(i).getCircleId()));
				// If the new row conflicts with a stored one, replace removes that row and inserts
				// this one, which is why isPush has to be copied in above.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public ArrayList<CirCircleModel> queryCircles() {
		ArrayList<CirCircleModel> circles = null;
		// Rows come ordered by title, with no selection, so all of them are returned. A null
		// cursor yields null rather than an empty list.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, TITLE, null);
		if (cursor != null) {
			circles = new ArrayList<CirCircleModel>();
			while (cursor.moveToNext()) {
				CirCircleModel circle = new CirCircleModel();
				circle.setCircleId(cursor.getString(cursor.getColumnIndex(CIRCLE_ID)));
				circle.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
				circle.setDescription(cursor.getString(cursor.getColumnIndex(DESC)));
				circle.setCoverJson(cursor.getString(cursor.getColumnIndex(COVER)));
				circle.setTagsJson(cursor.getString(cursor.getColumnIndex(TAGS)));
				circle.setRoleId(cursor.getInt(cursor.getColumnIndex(ROLE_ID)));
				
				// Index letter for the alphabetical list; anything else goes under "#"
				String liet = circle.getTitle();
				// Example: title "apple" gives "A", "3D club" gives "#", and a null or empty title
				// also gives "#".
				if (liet != null && liet.length() > 0) {
    				liet = liet.substring(0, 1);
    				liet = liet.toUpperCase();
    				if (liet.matches("[A-Z]")) {
    					circle.group = liet.toUpperCase();
    				} else {
    					circle.group = "#";
    				}
    			} else {
    				circle.group = "#";
    			}
    			
    			circles.add(circle);
			}
			cursor.close();
		}
		return circles;
	}
	
	public void clearAll() {
		// Removes all rows in one statement, isPush values included.
		db.execSQL("delete from " + TABLE_NAME);
	}
	
	public void deleteCircle(String circleId) {
		db.delete(TABLE_NAME, CIRCLE_ID + " = ?", new String[]{circleId});
	}
	
	public int getPush(String circleId) {
		int push = 0;
		// Returns 0 when no row matches or the cursor is null.
		Cursor cursor = db.query(TABLE_NAME, new String[]{PUSH}, CIRCLE_ID + " = ?", new String[]{circleId}, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				push = cursor.getInt(cursor.getColumnIndex(PUSH));
			}
			cursor.close();
		}
		return push;
	}
	
	public void setPush(String circleId, int push) {
		// The insert supplies a row holding only the id when none is there, so the update that
		// follows has a row to change. For example, setPush("c1", 1) before c1 is ever saved
		// leaves a row with isPush 1, which insertCircles later carries forward.
		db.execSQL("insert or ignore into " + TABLE_NAME + " (" + CIRCLE_ID + ") values(?)", new Object[]{circleId});
		db.execSQL("update " + TABLE_NAME + " set " + PUSH + " = ? where " + CIRCLE_ID + " = ?", new Object[]{push, circleId});
	}
}
