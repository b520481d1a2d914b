package com.module.news.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stored news pushes (database "push_news", table push_news: content_id, title, receive_time,
 * read_state 0 unread / 1 read). Opening the message centre marks them all read; clearing the
 * cache in settings deletes them.
 */
public class PushNewsDao {

    private static final String TABLE = "push_news";

    private final SQLiteOpenHelper dbHelper;

    public PushNewsDao(Context context) {
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "push_news", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE + " (content_id text primary key, title text,"
                        + " receive_time integer, read_state integer default 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void updateReadState() {
        ContentValues values = new ContentValues();
        values.put("read_state", 1);
        dbHelper.getWritableDatabase().update(TABLE, values, "read_state = ?", new String[]{"0"});
    }

    public void deleteAll() {
        dbHelper.getWritableDatabase().delete(TABLE, null, null);
    }
}
