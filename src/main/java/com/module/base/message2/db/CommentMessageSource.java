/*
 * Persists two kinds of comment notifications in a local SQLite database reached through
 * CommentMessageDBHelper: reply pushes in the comment_push table and like counts in the
 * comment_like_new table. Callers share one instance from getInstance, and every method opens its
 * own database handle and closes it before returning, so no connection is kept between calls.
 * Replies are stored by flattening a parent comment, its child reply and its article info into one
 * row, then rebuilt into the same nested objects when read. Likes are kept one row per comment id,
 * with a counter raised on each repeat like and a read_status of "no" or "yes" that the
 * read-marking methods change.
 */
package com.module.base.message2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.message2.model.CommentLike;
import com.module.base.models.NewsDetailComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论回复数据库工具
 *
 */

public class CommentMessageSource {


    /**
     * Shared instance created on the first getInstance call; later calls return it whatever
     * Context they pass.
     */
    private static CommentMessageSource instance = null;
    /**
     * Built once in the constructor and reused by every method to open a fresh readable or
     * writable database.
     */
    private CommentMessageDBHelper dbHelper;

    private CommentMessageSource(Context context) {
        dbHelper = new CommentMessageDBHelper(context);
    }

    /**
     * 单例模式
     */
    public static CommentMessageSource getInstance(Context context) {

        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (instance == null) {
            synchronized (CommentMessageSource.class) {
                if (instance == null)
                    instance = new CommentMessageSource(context);
            }
        }

        return instance;
    }

    /**
     * 保存推过回复信息
     */
    public void saveCommentReply(NewsDetailComment comment) {
        // Logs the calling thread id so the threads that reach the database can be compared with
        // the other methods' log lines.
        LogFactory.createLog("@@").i("saveCommentReply thread = " + Thread.currentThread().getId());
        //创建ContentValues包装数据
        ContentValues values = new ContentValues();

        // The article info, the parent comment and the child reply go into one flat row, so
        // comment.flowNewsinfo and comment.childComment must be non-null or the field reads below
        // throw a NullPointerException.
        FlowNewsinfo flowNewsinfo = comment.flowNewsinfo;
        values.put("content_id", flowNewsinfo.content_id);
        values.put("link_type", flowNewsinfo.linkType);
        values.put("display", flowNewsinfo.displayStr);
        values.put("title", flowNewsinfo.title);
        values.put("link", flowNewsinfo.link);
        values.put("contentType", flowNewsinfo.content_type);

        // Parent columns carry the parent_ prefix and child columns the child_ prefix, because
        // both comments share one row and the same field names.
        values.put("parent_comment_id", comment.commId);
        values.put("parent_comment_content", comment.commContent);
        values.put("parent_comment_uid", comment.uid);
        values.put("parent_comment_user_id", comment.userId);
        values.put("parent_comment_user_name", comment.userName);
        values.put("parent_comment_user_photo", comment.userPhoto);
        values.put("parent_comment_insert_time", comment.commInsertTime);

        NewsDetailComment childComment = comment.childComment;
        values.put("child_comment_id", childComment.commId);
        values.put("child_comment_content", childComment.commContent);
        values.put("child_comment_uid", childComment.uid);
        values.put("child_comment_user_id", childComment.userId);
        values.put("child_comment_user_name", childComment.userName);
        values.put("child_comment_user_photo", childComment.userPhoto);
        values.put("child_comment_insert_time", childComment.commInsertTime);

        // read_status is not written here, so a new row gets whatever value the table itself
        // supplies.
        values.put("cpack", comment.cpack);
        values.put("upack", comment.upack);

        //创建数据库处理者
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //使用数据库处理者向数据库中插入数据
        db.insert("comment_push", null, values);
        //关闭数据库连接
        db.close();

    }

    /**
     * 获得所有评论回复
     */
    public List<NewsDetailComment> getCommentReplyList() {
        LogFactory.createLog("@@").i("getCommentReplyList thread = " + Thread.currentThread().getId());
        // Stays empty when the table has no rows, so callers get an empty list rather than null.
        List<NewsDetailComment> result = new ArrayList<>();

        //创建数据库处理者
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // All null arguments read every column of every row, with no filter and no ordering.
        Cursor cursor = db.query("comment_push", null, null, null, null, null, null);

        //查询返回游标判断是否为空，并根据相应属性关键字获取相应值的索引
        if (cursor != null && cursor.getCount() > 0) {
            // Column indexes are looked up once, before the loop, and reused for each row.
            int content_id_index = cursor.getColumnIndex("content_id");
            int link_type_index = cursor.getColumnIndex("link_type");
            int display_index = cursor.getColumnIndex("display");
            int title_index = cursor.getColumnIndex("title");
            int link_index = cursor.getColumnIndex("link");
            int content_type_index = cursor.getColumnIndex("contentType");

            int parentCommentId_index = cursor.getColumnIndex("parent_comment_id");
            int parentCommentContent_index = cursor.getColumnIndex("parent_comment_content");
            int parentCommentUid_index = cursor.getColumnIndex("parent_comment_uid");
            int parentCommentUserId_index = cursor.getColumnIndex("parent_comment_user_id");
            int parentCommentUserName_index = cursor.getColumnIndex("parent_comment_user_name");
            int parentCommentUserPhoto_index = cursor.getColumnIndex("parent_comment_user_photo");
            int parentCommentInsertTime_index = cursor.getColumnIndex("parent_comment_insert_time");

            int childCommentId_index = cursor.getColumnIndex("child_comment_id");
            int childCommentContent_index = cursor.getColumnIndex("child_comment_content");
            int childCommentUid_index = cursor.getColumnIndex("child_comment_uid");
            int childCommentUserId_index = cursor.getColumnIndex("child_comment_user_id");
            int childCommentUserName_index = cursor.getColumnIndex("child_comment_user_name");
            int childCommentUserPhoto_index = cursor.getColumnIndex("child_comment_user_photo");
            int childCommentInsertTime_index = cursor.getColumnIndex("child_comment_insert_time");

            int cpack_index = cursor.getColumnIndex("cpack");
            int upack_index = cursor.getColumnIndex("upack");
            int read_status_index = cursor.getColumnIndex("read_status");

            // moveToFirst then isAfterLast drives the loop, so each row is read exactly once.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                FlowNewsinfo flowNewsinfo = new FlowNewsinfo();
                flowNewsinfo.content_id = cursor.getString(content_id_index);
                flowNewsinfo.linkType = cursor.getString(link_type_index);
                flowNewsinfo.displayStr = cursor.getString(display_index);
                flowNewsinfo.title = cursor.getString(title_index);
                flowNewsinfo.link = cursor.getString(link_index);
                flowNewsinfo.content_type = cursor.getInt(content_type_index);
                // Only the string forms displayStr and linkType are stored, so the int fields
                // display and link_type are derived again from those strings on each read.
                flowNewsinfo.display = FlowNewsinfo.Parser.parseHexInt(flowNewsinfo.displayStr);
                flowNewsinfo.link_type = FlowNewsinfo.Parser.parseHexInt(flowNewsinfo.linkType);

                NewsDetailComment comment = new NewsDetailComment();
                comment.flowNewsinfo = flowNewsinfo;
                comment.commId = cursor.getString(parentCommentId_index);
                comment.commContent = cursor.getString(parentCommentContent_index);
                comment.uid = cursor.getString(parentCommentUid_index);
                comment.userId = cursor.getString(parentCommentUserId_index);
                comment.userName = cursor.getString(parentCommentUserName_index);
                comment.userPhoto = cursor.getString(parentCommentUserPhoto_index);
                comment.commInsertTime = cursor.getLong(parentCommentInsertTime_index);

                NewsDetailComment childComment = new NewsDetailComment();
                childComment.commId = cursor.getString(childCommentId_index);
                childComment.commContent = cursor.getString(childCommentContent_index);
                childComment.uid = cursor.getString(childCommentUid_index);
                childComment.userId = cursor.getString(childCommentUserId_index);
                childComment.userName = cursor.getString(childCommentUserName_index);
                childComment.userPhoto = cursor.getString(childCommentUserPhoto_index);
                childComment.commInsertTime = cursor.getLong(childCommentInsertTime_index);

                comment.childComment = childComment;
                comment.cpack = cursor.getString(cpack_index);
                comment.upack = cursor.getString(upack_index);

                // readStatus is read back here even though saveCommentReply never writes it;
                // markCommentReplyRead is what sets it to "yes".
                comment.readStatus = cursor.getString(read_status_index);

                result.add(comment);


                cursor.moveToNext();
            }
        }

        // The cursor and the database are closed on both the empty and the non-empty path before
        // the list is returned.
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }

    /**
     * 点赞数加一，不存在则插入新记录
     */
    public ArrayList<CommentLike> updateCommentLike(CommentLike like) {
        // Reads the current count and writes the new one inside a single transaction, so the read
        // and the write happen as one unit.
        LogFactory.createLog("@@").i("updateCommentLike thread = " + Thread.currentThread().getId());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<CommentLike> list = new ArrayList<>();
        // Starts at 1 so the value matches the insert branch, where a first like stores a count of
        // 1.
        int like_count = 1;
        try {
            long start = SystemClock.elapsedRealtime();
            db.beginTransaction();
            // Selects only likes_count for rows whose comment_id equals the incoming like's
            // comment id.
            Cursor cursor = db.query("comment_like_new", new String[]{"likes_count"},
                    "comment_id = ? ", new String[]{like.getCommentId()}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int likes_count_index = cursor.getColumnIndex("likes_count");
                cursor.moveToFirst();
                // Takes the count from the first matching row; for example a stored 4 gives
                // like_count 5, and the update then writes 5 to every row with that comment id.
                int count = cursor.getInt(likes_count_index);
                like_count = count + 1;
                ContentValues values = new ContentValues();
                values.put("likes_count", like_count);
                // A new like always resets the row to unread, even if it had been marked "yes"
                // before.
                values.put("read_status", "no");
                db.update("comment_like_new", values, "comment_id = ? ", new String[]{like.getCommentId()});

            } else {
                //创建ContentValues包装数据
                ContentValues values = new ContentValues();
                values.put("content_id", like.getContentId());
                values.put("comment_id", like.getCommentId());
                values.put("comment_content", like.getCommentContent());
                values.put("like_time", like.getLikeTime());
                values.put("parent_comment_id", like.getParentCommentId());
                values.put("likes_count", 1);
                values.put("read_status", "no");
                // No row for this comment yet, so a new one is inserted with count 1 and unread
                // status.
                db.insert("comment_like_new", null, values);

            }
            if (cursor != null) {
                cursor.close();
            }
            // Marking the transaction successful before endTransaction is what commits the update
            // or insert.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            long time = SystemClock.elapsedRealtime() - start;
            LogFactory.createLog("@@").i("time = " + time);
        } catch (Exception e) {
            e.printStackTrace();
            // Reaching here means setTransactionSuccessful may not have run, so endTransaction
            // discards any pending change.
            db.endTransaction();
            db.close();
            // On failure the like is still returned in the list, but without setLikesCount, so it
            // keeps whatever count it arrived with.
            list.add(like);
            return list;
        }
        // Only the success path stores the new count on the like, for example 5 after a stored 4,
        // or 1 for a first like.
        like.setLikesCount(like_count);
        list.add(like);
        return list;
    }


    /**
     * Returns every stored like row as a CommentLike, or an empty list when the table has none.
     */
    public List<CommentLike> getCommentLikeList() {
        LogFactory.createLog("@@").i("getCommentLikeList thread = " + Thread.currentThread().getId());
        List<CommentLike> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads every column of every row in comment_like_new, with no filter and no ordering.
        Cursor cursor = db.query("comment_like_new", null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            int content_id_index = cursor.getColumnIndex("content_id");
            int comment_id_index = cursor.getColumnIndex("comment_id");
            int comment_content_index = cursor.getColumnIndex("comment_content");
            int like_time_index = cursor.getColumnIndex("like_time");
            int parent_comment_id_index = cursor.getColumnIndex("parent_comment_id");
            int likes_count_index = cursor.getColumnIndex("likes_count");
            int read_status_index = cursor.getColumnIndex("read_status");

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                String contentId = cursor.getString(content_id_index);
                String commentId = cursor.getString(comment_id_index);
                String commentContent = cursor.getString(comment_content_index);
                String parentCommentId = cursor.getString(parent_comment_id_index);
                long likeTime = cursor.getLong(like_time_index);
                int count = cursor.getInt(likes_count_index);
                String readStatus = cursor.getString(read_status_index);
                // The constructor takes parentCommentId before commentId, which differs from the
                // order the columns are read in above.
                CommentLike commentLike = new CommentLike(contentId, parentCommentId, commentId, commentContent,
                        likeTime, count, readStatus);
                list.add(commentLike);
                cursor.moveToNext();
            }

        }

        // The cursor and the database are closed whether or not any rows were found.
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return list;
    }


    /**
     * 标记评论回复为已读
     *
     * @param commentId 评论id
     */
    public void markCommentReplyRead(String commentId) {
        // Returns quietly without touching the database when no helper is present.
        if (dbHelper == null) {
            return ;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("read_status", "yes");

        // Matches on child_comment_id, so the id passed in is the reply's id, not the parent
        // comment's; every row with that id is set to "yes".
        db.update("comment_push", values, "child_comment_id = ? ", new String[]{commentId});
        db.close();
    }

    /**
     * Writes whatever read status the given like carries, for example "yes" once viewed or "no" to
     * mark it unread again, to each row with its comment id.
     */
    public void setCommentLikeReadStatus(CommentLike like) {
        if (dbHelper == null) {
            return ;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("read_status", like.getReadStatus());
        db.update("comment_like_new", values, "comment_id = ? ", new String[]{like.getCommentId()});
        db.close();
    }

    /**
     * Deletes every like row, so the next updateCommentLike for any comment inserts a fresh row
     * with count 1.
     */
    public void clearCommentLikes() {
        if (dbHelper == null) {
            return ;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause with no arguments deletes all rows of the table.
        db.delete("comment_like_new", null, null);
        db.close();
    }
}
