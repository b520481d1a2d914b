package com.module.news.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseMainApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The feed's news kept on the device: every news the lists receive (saveNews), with the ones a
 * reset removed before they were seen marked unread (saveUnread). When the server has nothing
 * (or can't be reached) a list takes unread news of its scenario from here (loadNews). All work
 * runs on ObjectSaveUtils' background thread.
 */
public class OfflineDBSource {

    private static final String DB_NAME = "offline_news.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "news";
    /**
     * At most this many news are kept per scenario; the oldest go first.
     */
    private static final int MAX_PER_SCENARIO = 200;

    private static OfflineDBSource instance;

    private final Helper helper;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (scenario TEXT NOT NULL, content_id TEXT NOT NULL,"
                    + " unread INTEGER NOT NULL DEFAULT 0, saved_at INTEGER NOT NULL, data BLOB NOT NULL,"
                    + " PRIMARY KEY (scenario, content_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private OfflineDBSource(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public static synchronized OfflineDBSource getInstance() {
        if (instance == null) {
            instance = new OfflineDBSource(BaseMainApplication.getInstance());
        }
        return instance;
    }

    /**
     * Keeps news the list received (already seen ones stay read).
     */
    public void saveNews(ArrayList<FlowNewsinfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final ArrayList<FlowNewsinfo> copy = new ArrayList<FlowNewsinfo>(list);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                write(copy, false);
            }
        });
    }

    /**
     * Keeps news of scenario that were dropped unseen, for loadNews to hand out again.
     */
    public void saveUnread(final String scenario, ArrayList<FlowNewsinfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final ArrayList<FlowNewsinfo> copy = new ArrayList<FlowNewsinfo>(list);
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                for (FlowNewsinfo info : copy) {
                    if (info != null && info.scenario == null) {
                        info.scenario = scenario;
                    }
                }
                write(copy, true);
            }
        });
    }

    /**
     * Takes up to count unread news of scenario (newest first); they count as read afterwards.
     */
    public void loadNews(final String scenario, final int count, final IOfflineDBCallback callback) {
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                ArrayList<FlowNewsinfo> out = new ArrayList<FlowNewsinfo>();
                try {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    Cursor cursor = db.query(TABLE, new String[]{"content_id", "data"},
                            "scenario = ? AND unread = 1", new String[]{scenario}, null, null,
                            "saved_at DESC", String.valueOf(Math.max(count, 0)));
                    try {
                        while (cursor.moveToNext()) {
                            FlowNewsinfo info = fromBytes(cursor.getBlob(1));
                            if (info != null) {
                                info.displayCount = 0;
                                out.add(info);
                            }
                            ContentValues values = new ContentValues();
                            values.put("unread", 0);
                            db.update(TABLE, values, "scenario = ? AND content_id = ?",
                                    new String[]{scenario, cursor.getString(0)});
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onLoaded(out);
                }
            }
        });
    }

    /**
     * Drops every kept news.
     */
    public void clear() {
        ObjectSaveUtils.asyncTask(new Runnable() {
            @Override
            public void run() {
                helper.getWritableDatabase().delete(TABLE, null, null);
            }
        });
    }

    private void write(ArrayList<FlowNewsinfo> list, boolean unread) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ArrayList<String> scenarios = new ArrayList<String>();
            long now = System.currentTimeMillis();
            for (FlowNewsinfo info : list) {
                if (info == null || info.scenario == null || info.content_id == null) {
                    continue;
                }
                byte[] data = toBytes(info);
                if (data == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("scenario", info.scenario);
                values.put("content_id", info.content_id);
                values.put("unread", unread ? 1 : 0);
                values.put("saved_at", now++);
                values.put("data", data);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (!scenarios.contains(info.scenario)) {
                    scenarios.add(info.scenario);
                }
            }
            for (String scenario : scenarios) {
                db.execSQL("DELETE FROM " + TABLE + " WHERE scenario = ? AND content_id NOT IN (SELECT content_id FROM "
                                + TABLE + " WHERE scenario = ? ORDER BY saved_at DESC LIMIT ?)",
                        new Object[]{scenario, scenario, MAX_PER_SCENARIO});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static byte[] toBytes(FlowNewsinfo info) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(info);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static FlowNewsinfo fromBytes(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return (FlowNewsinfo) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
