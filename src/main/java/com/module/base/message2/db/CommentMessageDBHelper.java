/*
 * Opens the SQLite database comment_message at schema version 5 and defines its two tables:
 * comment_push, whose columns describe a parent and a child comment, and comment_like_new for
 * likes. onCreate builds both tables from the column lists. onUpgrade drops an older comment_like
 * table and passes the same lists to DBUtil.upgradeDB, so each table has one column definition for
 * both paths.
 */
package com.module.base.message2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;

import java.util.ArrayList;

public class CommentMessageDBHelper extends SQLiteOpenHelper {
    public CommentMessageDBHelper(Context context) {
        // SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version
        // is lower than 5.
        super(context, "comment_message", null, 5);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates both tables from the same column lists that onUpgrade uses.
        DbTableUtils.createTable(db, "comment_push", commentPushColumns());
        DbTableUtils.createTable(db,"comment_like_new", commentLikeColumns());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases at version 2 or later get comment_like dropped; a version 1 database
        // keeps it. "if exists" keeps the drop from failing when the table is absent.
        if (oldVersion >= 2) {
            db.execSQL("drop table if exists comment_like");
        }
        // SQLiteOpenHelper calls onUpgrade only when oldVersion is below newVersion, so this test
        // holds on every upgrade and both tables go through DBUtil.upgradeDB each time.
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(db,"comment_push", commentPushColumns());
            DBUtil.upgradeDB(db,"comment_like_new", commentLikeColumns());
        }
    }

    private ArrayList<DataColumn> commentPushColumns() {
        // Capacity 23 matches the 23 columns added below; contentType is the only INTEGER column,
        // and read_status is TEXT.
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(23);
        columns.add(new DataColumn("content_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("link_type", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("display", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("title", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("link", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("contentType", DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn("parent_comment_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("parent_comment_content", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("parent_comment_uid", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("parent_comment_user_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("parent_comment_user_name", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("parent_comment_user_photo", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("parent_comment_insert_time", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("child_comment_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("child_comment_content", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("child_comment_uid", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("child_comment_user_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("child_comment_user_name", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("child_comment_user_photo", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("child_comment_insert_time", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("cpack", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("upack", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("read_status",DataColumn.DataType.TEXT,null,true));
        return columns;
    }

    private ArrayList<DataColumn> commentLikeColumns() {
        // Capacity 7 matches the 7 columns added below; likes_count is the only INTEGER column.
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(7);
        columns.add(new DataColumn("content_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("comment_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("comment_content", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("like_time", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("parent_comment_id", DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn("likes_count", DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn("read_status",DataColumn.DataType.TEXT,null,true));
        return columns;
    }
}
