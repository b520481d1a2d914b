/*
 * Opens the db_circle SQLite database at version 2 and defines its three tables. The circle and
 * post tables are created with raw SQL in onCreate only. The comment-reply table is built from a
 * single column list, used by both onCreate and onUpgrade, so new and upgraded databases get the
 * same reply schema.
 */
package com.module.base.message2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.module.base.message2.db.CircleMessageContract.CirPostMessageTable;
import com.module.base.message2.db.CircleMessageContract.CircleMessageTable;
import com.module.base.message2.db.CircleMessageContract.CirclePostCommentReplyTable;

import java.util.ArrayList;

public class CircleMessageDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "db_circle";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; only the
	 * comment-reply table is reconciled there.
	 */
	private static final int DB_VERSION = 2;

	public CircleMessageDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The AUTOINCREMENT _ID is the row id that insert returns, and the source's read-status
		// updates use it as their key.
		db.execSQL("CREATE TABLE "+ CircleMessageTable.TABLE_NAME +" ("
				+ CircleMessageTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CircleMessageTable.CIRCLEID + " TEXT, "
				+ CircleMessageTable.CIRCLE_CREATETIME +" TEXT, "
				+ CircleMessageTable.CMD_CODE + " INTEGER, "
				+ CircleMessageTable.CIRCLE_USERNAME + " TEXT, "
				+ CircleMessageTable.CIRCLE_USERICON + " TEXT, "
				+ CircleMessageTable.CIRCLE_ISAPP + " INTEGER, "
				+ CircleMessageTable.CIRCLE_ISSYSTEM + " INTEGER, "
				+ CircleMessageTable.CPACK + " TEXT, "
				+ CircleMessageTable.UPACK + " TEXT, "
				+ CircleMessageTable.CIRCLE_READ_STATUS + " TEXT"
				+ " )");
		db.execSQL("CREATE TABLE "+ CirPostMessageTable.TABLE_NAME +" ("
				+ CirPostMessageTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CirPostMessageTable.POST_ID + " TEXT, "
				+ CirPostMessageTable.CREATETIME +" TEXT, "
				+ CirPostMessageTable.CMD_CODE + " INTEGER, "
				+ CirPostMessageTable.USERNAME + " TEXT, "
				+ CirPostMessageTable.USERICON + " TEXT, "
				+ CirPostMessageTable.COMMCONTENT + " TEXT, "
				+ CirPostMessageTable.ISAPP + " INTEGER, "
				+ CirPostMessageTable.ISSYSTEM + " INTEGER, "
				+ CirPostMessageTable.CPACK + " TEXT, "
				+ CirPostMessageTable.UPACK + " TEXT, "
				+ CirPostMessageTable.READ_STATUS + " TEXT"
				+ " )");

		// Built from the same list as onUpgrade, so the two paths cannot disagree on the reply
		// columns.
		DbTableUtils.createTable(db, CirclePostCommentReplyTable.TABLE_NAME, createCommentReplyColumns());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Runs on every upgrade, so the reply table exists before upgradeDB applies the column
		// list to it.
		DbTableUtils.createTable(db, CirclePostCommentReplyTable.TABLE_NAME, createCommentReplyColumns());
		if(oldVersion < newVersion){
			DBUtil.upgradeDB(db, CirclePostCommentReplyTable.TABLE_NAME, createCommentReplyColumns());
		}
	}

	/**
	 * Returns a new list of 19 columns, matching the initial capacity: 2 ids, 7 parent, 7 child,
	 * plus cpack, upack and read_status. The two insert-time columns are INTEGER, matching the
	 * getLong reads in the source; all the rest are TEXT.
	 */
	private ArrayList<DataColumn> createCommentReplyColumns(){
		ArrayList<DataColumn> columns = new ArrayList<>(19);
		columns.add(new DataColumn(CirclePostCommentReplyTable.CIRCLE_ID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.POST_ID, DataColumn.DataType.TEXT, null, true));

		columns.add(new DataColumn(CirclePostCommentReplyTable.PARENT_COMMENT_CONTENT, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.PARENT_COMMENT_ID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.PARENT_COMMENT_UID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.PARENT_COMMENT_USER_ID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.PARENT_COMMENT_USER_NAME, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.PARENT_COMMENT_USER_PHOTO, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.PARENT_COMMENT_INSERT_TIME, DataColumn.DataType.INTEGER, null, true));

		columns.add(new DataColumn(CirclePostCommentReplyTable.CHILD_COMMENT_CONTENT, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.CHILD_COMMENT_ID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.CHILD_COMMENT_UID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.CHILD_COMMENT_USER_ID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.CHILD_COMMENT_USER_NAME, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.CHILD_COMMENT_USER_PHOTO, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.CHILD_COMMENT_INSERT_TIME, DataColumn.DataType.INTEGER, null, true));

		columns.add(new DataColumn(CirclePostCommentReplyTable.CPACK, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.UPACK, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(CirclePostCommentReplyTable.READ_STATUS, DataColumn.DataType.TEXT, null, true));
		return columns;
	}
}
