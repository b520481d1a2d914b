/*
 * Keeps reading history in a local SQLite table with one row per content id. addHistory turns the
 * item into Parcel bytes on the caller's thread and writes them on a single-thread executor,
 * replacing any earlier row for that id. getHistory reads on the same executor, rebuilds each item
 * from its bytes and posts the list to the main thread. Because one thread runs both, a read
 * queued after a write sees that write.
 */
package com.module.news.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reading history: each item opened in a detail screen is stored (database "news_history", one row
 * per content id, the latest open time wins). Items opened from search scenarios are stored with
 * noDisplay set and are left out of the history list. Work runs on one background thread; results
 * come back on the main thread.
 */
public class HistoryNewsSource {

    private static final String TABLE = "history";

    /**
     * Created lazily by getInstance from the application; the method is synchronized so concurrent
     * first calls build one instance.
     */
    private static HistoryNewsSource instance;

    private final SQLiteOpenHelper dbHelper;
    /**
     * A single worker runs every database job in the order the jobs were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HistoryNewsSource getInstance() {
        if (instance == null) {
            instance = new HistoryNewsSource(BaseMainApplication.getInstance());
        }
        return instance;
    }

    private HistoryNewsSource(Context context) {
        // Opening at version 1 runs onCreate once to build the table; onUpgrade has nothing to
        // migrate.
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "news_history", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // content_id is the primary key, which the replace-on-conflict insert relies on to
                // keep one row per item.
                db.execSQL("create table " + TABLE + " (content_id text primary key, no_display integer,"
                        + " read_time integer, info blob)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the item as read now. callback (may be null) gets true once it is stored.
     */
    public void addHistory(final FlowNewsinfo info, final boolean noDisplay, final OnDataLoadCallBack<Boolean> callback) {
        // An item without a content id can't be keyed, so it is dropped and the callback is not
        // called.
        if (info == null || info.content_id == null) {
            return;
        }
        // The item is marshalled here on the caller's thread, so the stored bytes match the item
        // as it is at call time. The Parcel is recycled before the job runs.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        final byte[] bytes = parcel.marshall();
        parcel.recycle();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("content_id", info.content_id);
                values.put("no_display", noDisplay ? 1 : 0);
                values.put("read_time", System.currentTimeMillis());
                values.put("info", bytes);
                // CONFLICT_REPLACE swaps out any row with the same content id, so read_time and
                // no_display take the newest values. The insert returns -1 on failure, which gives
                // the callback false.
                final boolean ok = dbHelper.getWritableDatabase()
                        .insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ok);
                        }
                    });
                }
            }
        });
    }

    /**
     * The shown history, latest first.
     */
    public void getHistory(final OnDataLoadCallBack<ArrayList<FlowNewsinfo>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FlowNewsinfo> list = new ArrayList<>();
                // Only rows stored with noDisplay false (0) are read, newest read_time first.
                Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{"info"},
                        "no_display = ?", new String[]{"0"}, null, null, "read_time desc");
                try {
                    while (cursor.moveToNext()) {
                        byte[] bytes = cursor.getBlob(0);
                        Parcel parcel = Parcel.obtain();
                        parcel.unmarshall(bytes, 0, bytes.length);
                        // unmarshall leaves the position at the end of the data, so it is reset to
                        // 0 before CREATOR reads the item back.
                        parcel.setDataPosition(0);
                        list.add(FlowNewsinfo.CREATOR.createFromParcel(parcel));
                        parcel.recycle();
                    }
                } finally {
                    // The close sits in finally so the cursor is released even if a row fails to
                    // rebuild.
                    cursor.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread with the list, which is empty when no shown
                        // history exists.
                        callback.onSuccess(list);
                    }
                });
            }
        });
    }
}
