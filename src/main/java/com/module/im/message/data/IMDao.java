/*
 * Stores chat sessions and per-conversation message tables in SQLite through the dbUtil field,
 * which initDatabase must set before any method that reads or writes rows. All sessions share one
 * table, tb_im_session, built from sessionColumns by createDao and widened by upgradeDao. Messages
 * go into a table named by the caller and built from messageColumns by createMessageTable. A
 * session row is matched by user_id for chat type 3, by session_id plus type 4 for type 4, and by
 * session_id otherwise, and type-3 rows keep session_id equal to user_id. Message saves skip
 * duplicates by msgId and by token, and message reads come back sorted by send time, then msgId.
 */
package com.module.im.message.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DataColumn.DataType;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.core.utils.JsonUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.share.ShareCircle;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;
import com.module.im.message.im.model.IMLocalSessionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements IDatabaseDao through createDao and upgradeDao, which work on a SQLiteDatabase passed
 * in by the caller; every other public method is this class's own API.
 */
public class IMDao implements IDatabaseDao {

    /**
     * Null until initDatabase runs, and every query, insert, update and delete below dereferences
     * it.
     */
    private DBUtil dbUtil;
    /**
     * Set only by the one-argument constructor; initDatabase reads it, so an instance built
     * without a context can still build column lists but cannot open a DBUtil.
     */
    private Context context;

    public IMDao(Context context) {
        this.context = context;
    }

    /**
     * Leaves both context and dbUtil null.
     */
    public IMDao() {

    }

    @Override
    public void createDao(SQLiteDatabase db) {
        // Creates only the session table; message tables are created one conversation at a time by
        // createMessageTable.
        DbTableUtils.createTable(db, "tb_im_session", sessionColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int currentVersion) {
        // Runs only on a real upgrade; an equal or lower oldVersion leaves the table untouched.
        if (oldVersion < currentVersion) {
            // 为旧表加列
            DBUtil.upgradeDB(db, "tb_im_session", sessionColumns());

            // 更新冗余数据
            try {
                // loadSessions returns only rows with is_view = 1 and has already replaced a
                // type-3 session's id with its user id in memory, so the loop below writes that
                // value into the session_id column.
                List<IMLocalSessionEntity> oldSessions = loadSessions();
                if (oldSessions != null && oldSessions.size() > 0) {
                    dbUtil.beginTransaction();
                    for (IMLocalSessionEntity session : oldSessions) {
                        // Type-3 rows get session_id set to user_id, the same rule saveSession and
                        // saveSessions apply, so later lookups by session_id find these old rows.
                        if (session.getChatType() == 3) {
                            if (session.getUserId() != null) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("session_id", session.getUserId());
                                // Keyed by user_id, so every row of that user gets the new
                                // session_id, not just the one loaded.
                                dbUtil.update("tb_im_session", contentValues, "user_id = ?", new String[]{session.getUserId()});
                            }
                        }
                    }
                    dbUtil.setTransactionSuccessful();
                    dbUtil.endTransaction();
                }
            } catch (Exception e) {
                // Failures are printed and swallowed, so the schema upgrade above still stands
                // even if the data backfill fails.
                e.printStackTrace();
            }

        }
    }

    /**
     * Obtains the DBUtil from DBUtilFactory using the application context and the given string;
     * all row-level methods of this class depend on this call having run.
     */
    public void initDatabase(String tableName) {
        dbUtil = DBUtilFactory.getDBUtil(context.getApplicationContext(), XiaoZhiDatabaseFactory.class, tableName);
    }

    /**
     * Schema of tb_im_session: each DataColumn gives a name, a type, a default and a flag.
     * upgradeDao passes the same list to DBUtil.upgradeDB, so a column added here reaches existing
     * tables on the next version bump.
     */
    public ArrayList<DataColumn> sessionColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn("session_id", DataType.TEXT, null, true));
        columns.add(new DataColumn("type", DataType.INTEGER, null, true));
        columns.add(new DataColumn("session_name", DataType.TEXT, null, true));
        columns.add(new DataColumn("session_message_count", DataType.INTEGER, 0, false));
        columns.add(new DataColumn("session_icon", DataType.TEXT, null, true));
        columns.add(new DataColumn("create_time", DataType.TIMESTAMP, 0, false));
        columns.add(new DataColumn("lastest_msg", DataType.TEXT, null, true));
        columns.add(new DataColumn("push_time", DataType.TIMESTAMP, null, true));
        columns.add(new DataColumn("person_num", DataType.INTEGER, null, true));
        // Defaults to -1 for rows written without a role.
        columns.add(new DataColumn("role_id", DataType.INTEGER, -1, false));
        columns.add(new DataColumn("user_id", DataType.TEXT, null, true));
        // Defaults to 1, the only value loadSessions lists; every write path in this class also
        // sets it to 1.
        columns.add(new DataColumn("is_view", DataType.INTEGER, 1, false));
        columns.add(new DataColumn("push_name", DataType.INTEGER, 0, false));
        columns.add(new DataColumn("cover_icon", DataType.TEXT, null, true));
        columns.add(new DataColumn("state", DataType.INTEGER, null, true));
        return columns;
    }

    /**
     * Schema shared by every per-conversation message table; saveMessage dedupes on msgId and
     * token, and queryMessages decodes media and share by msg_type.
     */
    public ArrayList<DataColumn> messageColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn("msgId", DataType.INTEGER, null, false));
        columns.add(new DataColumn("icon", DataType.TEXT, null, true));
        columns.add(new DataColumn("isSelf", DataType.INTEGER, null, true));
        columns.add(new DataColumn("media", DataType.TEXT, null, true));
        columns.add(new DataColumn("content", DataType.TEXT, null, true));
        columns.add(new DataColumn("send_time", DataType.TIMESTAMP, null, true));
        columns.add(new DataColumn("state", DataType.INTEGER, null, true));
        columns.add(new DataColumn("user_id", DataType.TEXT, null, true));
        columns.add(new DataColumn("username", DataType.TEXT, null, true));
        columns.add(new DataColumn("msg_type", DataType.INTEGER, 1, false));
        columns.add(new DataColumn("roleId", DataType.INTEGER, -1, true));
        // Declared with default -1, but insertMessage always writes this column, using an empty
        // string when the message carries no share object.
        columns.add(new DataColumn("share", DataType.TEXT, -1, false));
        columns.add(new DataColumn("token", DataType.INTEGER, -1, false));
        columns.add(new DataColumn("oppsids", DataType.TEXT, null, true));
        return columns;
    }

    /**
     * Lists visible sessions (is_view = 1), newest push_time first. The table's _ID becomes the
     * entity tag. Returns an empty list, never null, when no row matches or the cursor is null.
     */
    public List<IMLocalSessionEntity> loadSessions() {
        List<IMLocalSessionEntity> sessions = new ArrayList<>();
        Cursor cursor = dbUtil.query("tb_im_session", null, "is_view = ?", new String[]{"1"}, null, null, "push_time desc ", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                IMLocalSessionEntity session = new IMLocalSessionEntity();
                session.setTag(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));
                session.setAvatarUrl(cursor.getString(cursor.getColumnIndex("session_icon")));
                session.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                session.setMsgCount(cursor.getInt(cursor.getColumnIndex("session_message_count")));
                session.setUserName(cursor.getString(cursor.getColumnIndex("session_name")));
                session.setChatType(cursor.getInt(cursor.getColumnIndex("type")));
                session.setMessage(cursor.getString(cursor.getColumnIndex("lastest_msg")));
                session.setPushDataTime(cursor.getLong(cursor.getColumnIndex("push_time")));
                session.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                session.setPersonNum(cursor.getInt(cursor.getColumnIndex("person_num")));
                session.setRoleId(cursor.getInt(cursor.getColumnIndex("role_id")));
                session.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                session.setCoverIcon(cursor.getString(cursor.getColumnIndex("cover_icon")));
                // state has no setter here and is assigned straight to the field.
                session.state = cursor.getInt(cursor.getColumnIndex("state"));
                // Type-3 sessions are keyed by user, so their session id is forced to the user id,
                // matching what saveSession stores.
                if (session.getChatType() == 3) {
                    session.setSessionId(session.getUserId());
                }
                sessions.add(session);
            }
            cursor.close();
        }
        return sessions;
    }

    /**
     * Inserts or updates one session row and returns what dbUtil.insert or dbUtil.update returns.
     * Example: type 3, userId "u1", sessionId "x": sessionId becomes "u1",
     * hasSessionByUserId("u1") is checked, and if a row exists it is updated where user_id = "u1".
     */
    public long saveSession(IMLocalSessionEntity session) {
        // Done before the existence check and before building values, so both the lookup and the
        // stored session_id use the user id.
        if (session.getChatType() == 3) {
            session.setSessionId(session.getUserId());
        }
        // Start time for the elapsed-time log line at the end.
        long startMills = System.currentTimeMillis();
        boolean hasSession = false;
        switch (session.getChatType()) {
            case 3:
                hasSession = hasSessionByUserId(session.getUserId());
                break;
            case 4:
                hasSession = hasGroupSession(session.getSessionId());
                break;
            default:
                hasSession = hasSessionById(session.getSessionId());
        }
        long result;
        ContentValues contentValues = new ContentValues();
        contentValues.put("session_icon", session.getAvatarUrl());
        contentValues.put("session_message_count", session.getMsgCount());
        contentValues.put("session_name", session.getUserName());
        contentValues.put("type", session.getChatType());
        contentValues.put("lastest_msg", session.getMessage());
        contentValues.put("push_time", session.getPushDataTime());
        contentValues.put("person_num", session.getPersonNum());
        contentValues.put("role_id", session.getRoleId());
        contentValues.put("user_id", session.getUserId());
        contentValues.put("session_id", session.getSessionId());
        // Forces the saved session to be visible in loadSessions.
        contentValues.put("is_view", 1);
        contentValues.put("cover_icon", session.getCoverIcon());
        // A new row gets only the columns set here; create_time and push_name are not written.
        if (!hasSession) {
            result = dbUtil.insert("tb_im_session", null, contentValues);
        } else {
            // The identifiers are dropped so an update never rewrites the key columns it is
            // matched on.
            contentValues.remove("session_id");
            contentValues.remove("user_id");
            switch (session.getChatType()) {
                case 3:
                    result = dbUtil.update("tb_im_session", contentValues, "user_id = ?", new String[]{session.getUserId()});
                    break;
                case 4:
                    // The type = 4 filter keeps a non-group row that shares the same session_id
                    // from being overwritten.
                    result = dbUtil.update("tb_im_session", contentValues, "session_id = ? and type = 4", new String[]{session.getSessionId()});
                    break;
                default:
                    result = dbUtil.update("tb_im_session", contentValues, "session_id = ?", new String[]{session.getSessionId()});
                    break;
            }
        }
        // Elapsed milliseconds for the whole lookup and write, logged under the "@Dao" tag.
        long usedMills = System.currentTimeMillis() - startMills;
        LogFactory.createLog("@Dao").i("save cost %s ms", usedMills);
        return result;
    }

    /**
     * Returns the first row with this user_id or null; an empty or null userId returns null
     * without querying. Unlike loadSessions it ignores is_view and does not read cover_icon or
     * state.
     */
    public IMLocalSessionEntity findSessionByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        IMLocalSessionEntity session = null;
        Cursor cursor = dbUtil.rawQuery("SELECT * FROM tb_im_session where user_id = ?",
                new String[]{userId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                session = new IMLocalSessionEntity();
                session.setTag(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));
                session.setAvatarUrl(cursor.getString(cursor.getColumnIndex("session_icon")));
                session.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                session.setMsgCount(cursor.getInt(cursor.getColumnIndex("session_message_count")));
                session.setUserName(cursor.getString(cursor.getColumnIndex("session_name")));
                session.setChatType(cursor.getInt(cursor.getColumnIndex("type")));
                session.setMessage(cursor.getString(cursor.getColumnIndex("lastest_msg")));
                session.setPushDataTime(cursor.getLong(cursor.getColumnIndex("push_time")));
                session.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                session.setPersonNum(cursor.getInt(cursor.getColumnIndex("person_num")));
                session.setRoleId(cursor.getInt(cursor.getColumnIndex("role_id")));
                session.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                if (session.getChatType() == 3) {
                    session.setSessionId(session.getUserId());
                }
            }
            cursor.close();
        }
        return session;
    }

    /**
     * Used by saveSessionMessage only as an existence check by user id; returns null when no row
     * is found.
     */
    private IMSession findIMSession(String userId) {
        IMLocalSessionEntity localSession = findSessionByUserId(userId);
        if (localSession != null) {
            return IMLocalSessionEntity.Mapper.toSession(localSession);
        }
        return null;
    }

    /**
     * True when at least one row has this session_id, whatever its type or is_view; an empty or
     * null id gives false. Once moveToFirst succeeds the count is at least 1, so the count check
     * then always yields true.
     */
    public boolean hasSessionById(String sessionId) {
        boolean hasSession = false;
        if (TextUtils.isEmpty(sessionId)) {
            return hasSession;
        }
        Cursor cursor = dbUtil.rawQuery("SELECT * FROM tb_im_session where session_id = ?",
                new String[]{sessionId});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            hasSession = count > 0 ? true : false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasSession;
    }

    /**
     * Same check as hasSessionById, restricted to group rows of type 4.
     */
    public boolean hasGroupSession(String sessionId) {
        boolean hasSession = false;
        if (TextUtils.isEmpty(sessionId)) {
            return hasSession;
        }
        Cursor cursor = dbUtil.rawQuery("SELECT * FROM tb_im_session where session_id = ? and type = 4",
                new String[]{sessionId});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            hasSession = count > 0 ? true : false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasSession;
    }

    /**
     * True when any row has this user_id; an empty or null user id gives false without querying.
     */
    public boolean hasSessionByUserId(String userId) {
        boolean hasSession = false;
        if (TextUtils.isEmpty(userId)) {
            return hasSession;
        }
        Cursor cursor = dbUtil.rawQuery("SELECT * FROM tb_im_session where user_id = ?", new String[]{userId});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            hasSession = count > 0 ? true : false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasSession;
    }

    /**
     * tableName is put into the SQL text rather than bound, so it must name a table created by
     * createMessageTable; msgId is bound as a decimal string.
     */
    public boolean hasMessage(String tableName, String msgId) {
        boolean hasMessage = false;
        Cursor cursor = dbUtil.rawQuery("SELECT * FROM " + tableName + " where msgId = ?", new String[]{msgId});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            hasMessage = count > 0 ? true : false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasMessage;
    }

    /**
     * Counts only rows with state = 1 carrying this token; rows with the same token in another
     * state are ignored.
     */
    public boolean hasToken(String tableName, long token) {
        boolean has = false;
        Cursor cursor = dbUtil.rawQuery("SELECT * FROM " + tableName + " where token = ? and state = 1", new String[]{token + ""});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            has = count > 0 ? true : false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return has;
    }

    /**
     * Removes every row with this token, whatever its state.
     */
    public void deleteByToken(String tableName, long token) {
        dbUtil.delete(tableName, "token = ? ", new String[]{token + ""});
    }

    /**
     * Creates a message table with the messageColumns schema; the first argument is passed through
     * to dbUtil.createTable.
     */
    public void createMessageTable(String tableName) {
        dbUtil.createTable(true, tableName, messageColumns());
    }

    /**
     * Wraps all saves in one transaction so the whole batch commits at once; an empty list just
     * opens and commits an empty transaction.
     */
    public void saveMessages(String tableName, List<MessageEntity> messages) {
        dbUtil.beginTransaction();
        for (MessageEntity message : messages) {
            saveMessage(tableName, message);
        }
        dbUtil.setTransactionSuccessful();
        dbUtil.endTransaction();
    }

    /**
     * Dedupes before inserting. With a non-zero msgId nothing happens if that msgId is stored;
     * otherwise any token row is removed first. Example: a row with token 42, state 1 and msgId 0
     * exists; saving msgId 900 with token 42 deletes it and inserts the msgId-900 row. A message
     * with msgId 0 is inserted only when no state-1 row has its token.
     */
    public void saveMessage(String tableName, MessageEntity message) {
        if (message.getMsgId() != 0) {
            if (!hasMessage(tableName, message.getMsgId() + "")) {
                // The check counts only state-1 rows, but deleteByToken then removes rows with
                // that token in any state.
                if (hasToken(tableName, message.token)) {
                    deleteByToken(tableName, message.token);
                }
                insertMessage(tableName, message);
            }
        } else {
            if (!hasToken(tableName, message.token)) {
                insertMessage(tableName, message);
            }
        }
    }

    /**
     * Builds one message row. A send time of 0 is replaced by the current time in seconds, for
     * example 1,234,567,890 ms becomes 1,234,567 s, matching the seconds stored elsewhere.
     */
    private void insertMessage(String tableName, MessageEntity message) {
        ContentValues values = new ContentValues();
        values.put("icon", message.getIcon());
        values.put("isSelf", message.getIsSelf());
        values.put("content", message.getText());
        values.put("msgId", message.getMsgId());
        values.put("send_time", message.getSendTime() == 0 ? System.currentTimeMillis() / 1000 : message.getSendTime());
        values.put("state", message.getState());
        values.put("user_id", message.getUserId());
        values.put("username", message.getUserName());
        values.put("msg_type", message.getMsgType());
        values.put("oppsids", message.getOpposingIds());
        values.put("token", message.token);
        // Takes the first non-null of shareNews, sharePost, shareCircle, serialized with Gson; an
        // empty string when none is set.
        String shareJson = "";
        if (message.shareNews != null) {
            shareJson = new Gson().toJson(message.shareNews);
        } else if (message.sharePost != null) {
            shareJson = new Gson().toJson(message.sharePost);
        } else if (message.shareCircle != null) {
            shareJson = new Gson().toJson(message.shareCircle);
        }
        values.put("share", shareJson);
        // Only msg types 2, 3 and 5 carry media; for every other type the media column is not
        // written.
        switch (message.getMsgType()) {
            case 2:
                values.put("media", JsonUtil.toJson(message.getImage()));
                break;
            case 3:
                values.put("media", JsonUtil.toJson(message.getVideo()));
                break;
            case 5:
                values.put("media", JsonUtil.toJson(message.getAcMessageObject()));
                break;
        }
        values.put("roleId", message.getRoleId());
        dbUtil.insert(tableName, null, values);
    }

    /**
     * Matches by session_id only; type-3 sessions are reached because their session_id is kept
     * equal to user_id.
     */
    public void updateSessionLatest(String sessionId, MessageEntity message) {
        ContentValues values = new ContentValues();
        values.put("push_time", message.getSendTime());
        values.put("lastest_msg", message.getText());
        values.put("state", message.getState());
        dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId});
    }

    /**
     * Updates the session's latest message, time and state, or inserts the whole session if it is
     * missing. Returns true when no exception occurs and false otherwise, so a null session or
     * message also gives false.
     */
    public Boolean saveSessionMessage(String tableName, MessageEntity messageEntity, IMSession session) {
        try {
            if (session.chatType == 3 && !TextUtils.isEmpty(session.userId)) {
                // Type-3 sessions with a user id are looked up by user_id, the same key
                // saveSession uses for them.
                if (findIMSession(session.userId) != null) {
                    ContentValues values = new ContentValues();
                    values.put("push_time", messageEntity.getSendTime());
                    values.put("lastest_msg", messageEntity.getText());
                    values.put("state", messageEntity.getState());
                    dbUtil.update("tb_im_session", values, "user_id = ?",
                            new String[]{session.userId});
                } else {
                    // The inserted row takes push_time and lastest_msg from the session object,
                    // not from messageEntity.
                    ContentValues values = new ContentValues();
                    values.put("session_id", session.id);
                    values.put("session_icon", session.avatarUrl);
                    values.put("person_num", session.personNum);
                    values.put("session_message_count", session.msgCount);
                    values.put("type", session.chatType);
                    values.put("session_name", session.userName);
                    values.put("push_time", session.pushDataTime);
                    values.put("lastest_msg", session.message);
                    values.put("is_view", 1);
                    values.put("user_id", session.userId);
                    values.put("role_id", session.roleId);
                    values.put("cover_icon", session.coverIcon);
                    values.put("state", session.state);
                    dbUtil.insert("tb_im_session", null, values);
                }
            } else {
                // Here the message table name serves as the session id for the lookup and update,
                // while the insert below stores session.id, so later calls reach the update branch
                // only when the two are equal.
                if (hasSessionById(tableName)) {
                    ContentValues values = new ContentValues();
                    values.put("push_time", messageEntity.getSendTime());
                    values.put("lastest_msg", messageEntity.getText());
                    values.put("state", messageEntity.getState());
                    dbUtil.update("tb_im_session", values, "session_id = ?",
                            new String[]{tableName});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("session_id", session.id);
                    values.put("session_icon", session.avatarUrl);
                    values.put("person_num", session.personNum);
                    values.put("session_message_count", session.msgCount);
                    values.put("type", session.chatType);
                    values.put("session_name", session.userName);
                    values.put("push_time", session.pushDataTime);
                    values.put("lastest_msg", session.message);
                    values.put("is_view", 1);
                    values.put("user_id", session.userId);
                    values.put("role_id", session.roleId);
                    values.put("cover_icon", session.coverIcon);
                    values.put("state", session.state);
                    dbUtil.insert("tb_im_session", null, values);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Renames every row with this session_id, whatever its type.
     */
    public void updateSessionName(String sessionId, String newName) {
        ContentValues values = new ContentValues();
        values.put("session_name", newName);
        dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId});
    }

    /**
     * Runs raw SQL and maps each row to a MessageEntity, decoding media for types 2, 3 and 5 and
     * share JSON for types 6, 7 and 8. The list is then re-sorted in memory, so any ORDER BY in
     * the SQL does not decide the final order.
     */
    private List<MessageEntity> queryMessages(String sql) {
        List<MessageEntity> messages = new ArrayList<>();
        Cursor cursor = dbUtil.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MessageEntity messageEntity = new MessageEntity();
                    messageEntity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    messageEntity.setMsgType(msgType);
                    switch (msgType) {
                        case 2:
                            messageEntity.setImage(JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("media")), MessageEntity.ImageModel.class));
                            break;
                        case 3:
                            messageEntity.setVideo(JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("media")), MessageEntity.VideoModel.class));
                            break;
                        case 5:
                            messageEntity.setAcMessageObject(JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("media")), MessageEntity.AcMessageObject.class));
                            break;
                    }
                    messageEntity.setIsSelf(cursor.getInt(cursor.getColumnIndex("isSelf")));
                    messageEntity.setMsgId(cursor.getLong(cursor.getColumnIndex("msgId")));
                    messageEntity.setRoleId(cursor.getInt(cursor.getColumnIndex("roleId")));
                    messageEntity.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
                    messageEntity.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    messageEntity.setText(cursor.getString(cursor.getColumnIndex("content")));
                    // user_id is stored as TEXT but read back as a long.
                    messageEntity.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
                    messageEntity.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    messageEntity.setOpposingIds(cursor.getString(cursor.getColumnIndex("oppsids")));
                    messageEntity.token = cursor.getLong(cursor.getColumnIndex("token"));

                    // A share column that is empty or not valid JSON is printed and skipped; the
                    // message is still added without its share object.
                    try {
                        if (msgType == 6) {
                            String shareJson = cursor.getString(cursor.getColumnIndex("share"));
                            JSONObject jsonObject = new JSONObject(shareJson);
                            messageEntity.shareNews = ShareNews.parse(jsonObject);
                        } else if (msgType == 7) {
                            String shareJson = cursor.getString(cursor.getColumnIndex("share"));
                            JSONObject jsonObject = new JSONObject(shareJson);
                            messageEntity.sharePost = SharePost.parse(jsonObject);
                        } else if (msgType == 8) {
                            String shareJson = cursor.getString(cursor.getColumnIndex("share"));
                            JSONObject jsonObject = new JSONObject(shareJson);
                            messageEntity.shareCircle = ShareCircle.parse(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    messages.add(messageEntity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Final order is ascending send_time, with msgId breaking ties: two messages at time 100
        // with msgIds 7 and 5 come out as 5 then 7.
        Collections.sort(messages, new Comparator<MessageEntity>() {
            @Override
            public int compare(MessageEntity lhs, MessageEntity rhs) {
                // The send-time difference is cast to int before its sign is used.
                int diff = (int) (lhs.getSendTime() - rhs.getSendTime());
                if (diff == 0) {
                    //seconds precision was used in database,add some msg at same time
                    diff = lhs.getMsgId() < rhs.getMsgId() ? -1 : (lhs.getMsgId() == rhs.getMsgId() ? 0 : 1);
                }
                return diff;
            }
        });
        return messages;
    }

    /**
     * The SQL orders by msgId, but queryMessages re-sorts the result by send_time, then msgId.
     */
    public List<MessageEntity> getAllMessages(String tableName) {
        String sql = "select * from " + tableName + " order by msgId ASC";
        return queryMessages(sql);
    }

    /**
     * pageNum is zero-based: pageNum 2, pageSize 20 gives LIMIT 20 OFFSET 40, the 41st to 60th
     * newest rows by send_time, which queryMessages then returns oldest first.
     */
    public List<MessageEntity> getMessagePage(String tableName, int pageNum, int pageSize) {
        String sql = String.format("select * from %s order by send_time desc limit %s offset %s",
                tableName, pageSize, pageNum * pageSize);
        return queryMessages(sql);
    }

    /**
     * True only when exactly one row was deleted; no match or several matches give false, though
     * in the latter case the rows are still gone.
     */
    public boolean deleteSession(String sessionId) {
        int result = dbUtil.delete("tb_im_session", "session_id = ?",
                new String[]{sessionId});
        return result == 1;
    }

    /**
     * Same result rule as deleteSession, matched on user_id; saveSessions calls it to clear a
     * user's rows before rewriting them.
     */
    public Boolean deleteSessionByUserId(String userId) {
        int result = dbUtil.delete("tb_im_session", "user_id = ?",
                new String[]{userId});
        return result == 1;
    }

    /**
     * Rewrites session_id on every row of this user.
     */
    public void updateSessionIdByUserId(String userId, String newId) {
        ContentValues values = new ContentValues();
        values.put("session_id", newId);
        dbUtil.update("tb_im_session", values, "user_id= ?", new String[]{userId});
    }

    /**
     * Returns create_time of the first matching row, or 0 when no row matches.
     */
    public long getSessionCreateTime(String sessionId) {
        Long createTime = 0L;
        Cursor cursor = dbUtil.query("tb_im_session", null, "session_id = ?",
                new String[]{sessionId}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return createTime;
    }

    /**
     * A null where-clause deletes every row; the table itself remains.
     */
    public void clearTable(String tableName) {
        dbUtil.delete(tableName, null, null);
    }

    /**
     * Only touches an existing session; true when exactly one row was updated.
     */
    public Boolean resetMessageCount(String sessionId) {
        Boolean result = false;
        if (hasSessionById(sessionId)) {
            ContentValues values = new ContentValues();
            values.put("session_message_count", 0);
            result = dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId}) == 1 ? true : false;
        }
        return result;
    }

    /**
     * Writes a batch of sessions in one transaction. Type-3 sessions first have all their user's
     * rows deleted and their id set to the user id, mutating the passed object, so they are
     * usually re-inserted fresh. lastest_msg and state are not written here. Returns false when
     * any write throws.
     */
    public Boolean saveSessions(List<IMSession> sessions) {
        dbUtil.beginTransaction();
        try {
            for (IMSession session : sessions) {
                ContentValues values = new ContentValues();
                values.put("session_icon", session.avatarUrl);
                values.put("person_num", session.personNum);
                values.put("session_message_count", session.msgCount);
                values.put("type", session.chatType);
                values.put("session_name", session.userName);
                values.put("push_time", session.pushDataTime);
                values.put("is_view", 1);
                values.put("user_id", session.userId);
                values.put("role_id", session.roleId);
                values.put("cover_icon", session.coverIcon);
                // Keeps the type-3 rule that session_id equals user_id.
                if (session.chatType == 3) {
                    deleteSessionByUserId(session.userId);
                    session.id = session.userId;
                }
                // The update leaves session_id out of the values, since it is the match key.
                if (hasSessionById(session.id)) {
                    dbUtil.update("tb_im_session", values, "session_id = ?",
                            new String[]{session.id});
                } else {
                    values.put("session_id", session.id);
                    dbUtil.insert("tb_im_session", null, values);
                }
            }
            dbUtil.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the transaction ends without setTransactionSuccessful having been
            // reached, and false is returned.
            dbUtil.endTransaction();
            return false;
        }
        dbUtil.endTransaction();
        return true;
    }

    /**
     * Sets is_view to 1 on an existing session; true when exactly one row changed.
     */
    public Boolean markSessionViewed(String sessionId) {
        Boolean result = false;
        if (hasSessionById(sessionId)) {
            ContentValues values = new ContentValues();
            values.put("is_view", 1);
            result = dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId}) == 1 ? true : false;
        }
        return result;
    }

    /**
     * Writes role_id on an existing session; true when exactly one row changed.
     */
    public Boolean updateRoleId(String sessionId, int roleId) {
        Boolean result = false;
        if (hasSessionById(sessionId)) {
            ContentValues values = new ContentValues();
            values.put("role_id", roleId);
            result = dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId}) == 1 ? true : false;
        }
        return result;
    }

    /**
     * create_time is written from an int here and read back as a long by getSessionCreateTime.
     */
    public Boolean updateCreateTime(String sessionId, int cdate) {
        Boolean result = false;
        if (hasSessionById(sessionId)) {
            ContentValues values = new ContentValues();
            values.put("create_time", cdate);
            result = dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId}) == 1 ? true : false;
        }
        return result;
    }

    /**
     * Writes person_num on an existing session; true when exactly one row changed.
     */
    public Boolean updatePersonNum(String sessionId, int personNum) {
        Boolean result = false;
        if (hasSessionById(sessionId)) {
            ContentValues values = new ContentValues();
            values.put("person_num", personNum);
            result = dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId}) == 1 ? true : false;
        }
        return result;
    }

    /**
     * Returns push_name from the first row with this session_id, or 0 when there is no such
     * session.
     */
    public Integer getPushName(String sessionId) {
        int push_name = 0;
        if (hasSessionById(sessionId)) {
            Cursor cursor = dbUtil.query("tb_im_session", null, "session_id = ?",
                    new String[]{sessionId}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                push_name = cursor.getInt(cursor.getColumnIndex("push_name"));
                cursor.close();
            }
        }
        return push_name;
    }

    /**
     * Writes push_name on an existing session; true when exactly one row changed.
     */
    public Boolean updatePushName(String sessionId, int pushName) {
        Boolean result = false;
        if (hasSessionById(sessionId)) {
            ContentValues values = new ContentValues();
            values.put("push_name", pushName);
            result = dbUtil.update("tb_im_session", values, "session_id = ?", new String[]{sessionId}) == 1 ? true : false;
        }
        return result;
    }

    /**
     * Deletes only group rows of type 4 with this id; true when exactly one row was removed.
     */
    public Boolean deleteGroupSession(String sessionId) {
        int delResult = dbUtil.delete("tb_im_session", "session_id = ? and type = 4",
                new String[]{sessionId});
        return delResult == 1;
    }
}
