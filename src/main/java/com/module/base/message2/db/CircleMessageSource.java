/*
 * A process-wide singleton that stores push messages in the circle database and reads them back,
 * using CircleMessageDBHelper for access. Each save method turns one push payload into one row
 * with read_status 0 and returns the new row id, or -1 when its required input is null. Each get
 * method loads a whole table, unfiltered and unsorted, into a list of models. The read-status
 * updates change only rows whose status differs and refresh the app's unread count when a row
 * actually became 1. Each write opens the writable database and closes it after its statement.
 */
package com.module.base.message2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.core.log.LogFactory;
import com.module.base.application.BaseMainApplication;
import com.module.base.controller.MessageController;
import com.module.base.message2.db.CircleMessageContract.CirPostMessageTable;
import com.module.base.message2.db.CircleMessageContract.CircleMessageTable;
import com.module.base.message2.db.CircleMessageContract.CirclePostCommentReplyTable;
import com.module.base.models.NewsDetailComment;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushCircleData;
import com.module.base.push.gcm.model.PushCirclePostCommentReply;
import com.module.base.push.gcm.model.PushCirclePostData;
import com.module.base.push.gcm.model.PushPost;

import java.util.ArrayList;
import java.util.List;

public class CircleMessageSource {
	/**
	 * Created once in the constructor and never replaced, so all callers share one open helper.
	 */
	private CircleMessageDBHelper dbHelper;
	private static CircleMessageSource instance;

	private CircleMessageSource (Context context) {
		dbHelper = new CircleMessageDBHelper(context);
	}

	/**
	 * Lazy double-checked creation. Only the context from the first call reaches the helper;
	 * contexts passed on later calls are ignored.
	 */
	public static CircleMessageSource getInstance( Context context) {
		if (instance == null) {
			synchronized (CommentMessageSource.class) {
				if(instance == null){
					instance = new CircleMessageSource(context);
				}
			}
		}
		return instance;
	}
	
	/** 保存推送消息*/
	public long saveCirclePushMessage(PushCircleData pushCircleData, int cCode){
		// Returns -1 on missing input, the same value SQLiteDatabase.insert returns on failure, so
		// callers see a single failure value.
		if (pushCircleData == null || pushCircleData.report == null || pushCircleData.custData == null) {
			LogFactory.createLog("CircleMessageSource").e("CircleMessageSource#saveCirclePushMessage pushCircleData/pushCircleData.report/pushCircleData.custData is null");
			return -1;
		}
		ContentValues v = new ContentValues();
		v.put(CircleMessageTable.CPACK, pushCircleData.report.cpack);
		v.put(CircleMessageTable.UPACK, pushCircleData.report.upack);
		v.put(CircleMessageTable.CIRCLE_ISAPP, pushCircleData.custData.isApp);
		v.put(CircleMessageTable.CIRCLE_ISSYSTEM, pushCircleData.custData.isSystem);
		// New rows always start unread.
		v.put(CircleMessageTable.CIRCLE_READ_STATUS, 0);
		v.put(CircleMessageTable.CIRCLE_USERICON, pushCircleData.custData.userIcon);
		v.put(CircleMessageTable.CIRCLE_USERNAME, pushCircleData.custData.userName);
		v.put(CircleMessageTable.CIRCLEID, pushCircleData.custData.circleId);
		v.put(CircleMessageTable.CMD_CODE, cCode);
		v.put(CircleMessageTable.CIRCLE_CREATETIME, pushCircleData.custData.messageTime);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The returned row id is the _ID that updateCirclePushReadStatus later expects as a
		// string.
		long id = db.insert(CircleMessageTable.TABLE_NAME, null, v);
		db.close();
		return id;
	}
	/** 保存圈子帖子推送信息*/
	public long saveCirclePostPushMessage(PushCirclePostData pushCirclePostData,
			int cCode) {
		// Same guard as saveCirclePushMessage: a missing payload, report or custData returns -1
		// without touching the database.
		if (pushCirclePostData == null || pushCirclePostData.report == null || pushCirclePostData.custData == null) {
			LogFactory.createLog("CircleMessageSource").e("");
			return -1;
		}
		ContentValues v = new ContentValues();
		v.put(CirPostMessageTable.CPACK, pushCirclePostData.report.cpack);
		v.put(CirPostMessageTable.UPACK, pushCirclePostData.report.upack);
		v.put(CirPostMessageTable.ISAPP, pushCirclePostData.custData.isApp);
		v.put(CirPostMessageTable.ISSYSTEM, pushCirclePostData.custData.isSystem);
		v.put(CirPostMessageTable.READ_STATUS, 0);
		v.put(CirPostMessageTable.USERICON, pushCirclePostData.custData.userIcon);
		v.put(CirPostMessageTable.USERNAME, pushCirclePostData.custData.userName);
		v.put(CirPostMessageTable.POST_ID, pushCirclePostData.custData.postId);
		v.put(CirPostMessageTable.COMMCONTENT, pushCirclePostData.custData.commContent);
		v.put(CirPostMessageTable.CMD_CODE, cCode);
		v.put(CirPostMessageTable.CREATETIME, pushCirclePostData.custData.messageTime);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		long id = db.insert(CirPostMessageTable.TABLE_NAME, null, v);
		db.close();
		return id;
	}

	/** 保存圈子帖子评论回复推送信息*/
	public long saveCommentReply(PushCirclePostCommentReply commentReply){
		// Only the reply itself is checked. Callers must also supply comment and
		// comment.childComment, since both are dereferenced below.
		if(commentReply == null){
			return -1;
		}
		ContentValues v = new ContentValues();
		v.put(CirclePostCommentReplyTable.CIRCLE_ID, commentReply.circleId);
		v.put(CirclePostCommentReplyTable.POST_ID, commentReply.postId);
		NewsDetailComment comment = commentReply.comment;
		v.put(CirclePostCommentReplyTable.PARENT_COMMENT_ID, comment.commId);
		v.put(CirclePostCommentReplyTable.PARENT_COMMENT_CONTENT, comment.commContent);
		v.put(CirclePostCommentReplyTable.PARENT_COMMENT_UID, comment.uid);
		v.put(CirclePostCommentReplyTable.PARENT_COMMENT_USER_ID, comment.userId);
		v.put(CirclePostCommentReplyTable.PARENT_COMMENT_USER_NAME, comment.userName);
		v.put(CirclePostCommentReplyTable.PARENT_COMMENT_USER_PHOTO, comment.userPhoto);
		v.put(CirclePostCommentReplyTable.PARENT_COMMENT_INSERT_TIME, comment.commInsertTime);

		NewsDetailComment childComment = comment.childComment;
		v.put(CirclePostCommentReplyTable.CHILD_COMMENT_ID, childComment.commId);
		v.put(CirclePostCommentReplyTable.CHILD_COMMENT_CONTENT, childComment.commContent);
		v.put(CirclePostCommentReplyTable.CHILD_COMMENT_UID, childComment.uid);
		v.put(CirclePostCommentReplyTable.CHILD_COMMENT_USER_ID, childComment.userId);
		v.put(CirclePostCommentReplyTable.CHILD_COMMENT_USER_NAME, childComment.userName);
		v.put(CirclePostCommentReplyTable.CHILD_COMMENT_USER_PHOTO, childComment.userPhoto);
		v.put(CirclePostCommentReplyTable.CHILD_COMMENT_INSERT_TIME, childComment.commInsertTime);

		// Here cpack and upack come from the parent comment, not from a report object as in the
		// other two save methods.
		v.put(CirclePostCommentReplyTable.CPACK, comment.cpack);
		v.put(CirclePostCommentReplyTable.UPACK, comment.upack);

		v.put(CirclePostCommentReplyTable.READ_STATUS, 0);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = db.insert(CirclePostCommentReplyTable.TABLE_NAME, null, v);
		db.close();
		return id;
	}
	
	public List<PushCircle> getCirclePushMessages(){
		List<PushCircle> circles = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// There is no selection or ordering, so rows come back in whatever order SQLite returns
		// them.
		Cursor cursor = db.query(CircleMessageTable.TABLE_NAME, null, null, null, null, null, null);
		// On an empty table moveToFirst returns false and an empty list is returned.
		if(cursor.moveToFirst()){
			do {
				PushCircle circle = new PushCircle();
				circle.circleId = cursor.getString(cursor.getColumnIndex(CircleMessageTable.CIRCLEID));
				circle.isApp = cursor.getInt(cursor.getColumnIndex(CircleMessageTable.CIRCLE_ISAPP));
				circle.isSystem = cursor.getInt(cursor.getColumnIndex(CircleMessageTable.CIRCLE_ISSYSTEM));
				circle.userIcon = cursor.getString(cursor.getColumnIndex(CircleMessageTable.CIRCLE_USERICON));
				circle.userName = cursor.getString(cursor.getColumnIndex(CircleMessageTable.CIRCLE_USERNAME));
				circle.cCode = cursor.getInt(cursor.getColumnIndex(CircleMessageTable.CMD_CODE));
				// The createtime column is read back as a long.
				circle.messageTime = cursor.getLong(cursor.getColumnIndex(CircleMessageTable.CIRCLE_CREATETIME));
				circle._id = cursor.getInt(cursor.getColumnIndex(CircleMessageTable._ID));
				circle.readStatus = cursor.getInt(cursor.getColumnIndex(CircleMessageTable.CIRCLE_READ_STATUS));
				circles.add(circle);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return circles;
	}

	/** 获取圈子帖子推送消息*/
	public List<PushPost> getCirclePostPushMessages(){
		List<PushPost> posts = new ArrayList<PushPost>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(CirPostMessageTable.TABLE_NAME, null, null, null, null, null, null);
		if(cursor.moveToFirst()){
			do {
				PushPost post = new PushPost();
				post.postId = cursor.getString(cursor.getColumnIndex(CirPostMessageTable.POST_ID));
				post.isApp = cursor.getInt(cursor.getColumnIndex(CirPostMessageTable.ISAPP));
				post.isSystem = cursor.getInt(cursor.getColumnIndex(CirPostMessageTable.ISSYSTEM));
				post.userIcon = cursor.getString(cursor.getColumnIndex(CirPostMessageTable.USERICON));
				post.userName = cursor.getString(cursor.getColumnIndex(CirPostMessageTable.USERNAME));
				post.cCode = cursor.getInt(cursor.getColumnIndex(CirPostMessageTable.CMD_CODE));
				post.messageTime = cursor.getLong(cursor.getColumnIndex(CirPostMessageTable.CREATETIME));
				post._id = cursor.getInt(cursor.getColumnIndex(CirPostMessageTable._ID));
				post.readStatus = cursor.getInt(cursor.getColumnIndex(CirPostMessageTable.READ_STATUS));
				post.commContent = cursor.getString(cursor.getColumnIndex(CirPostMessageTable.COMMCONTENT));
				posts.add(post);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return posts;
	}

	public List<PushCirclePostCommentReply> getCommentReplies(){
		List<PushCirclePostCommentReply> replies = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads every reply row; each row is rebuilt into a parent comment with one nested child
		// comment.
		Cursor cursor = db.query(CirclePostCommentReplyTable.TABLE_NAME, null, null, null, null, null, null);
		if(cursor.moveToFirst()){
			do {
				PushCirclePostCommentReply reply = new PushCirclePostCommentReply();
				reply.circleId = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CIRCLE_ID));
				reply.postId = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.POST_ID));
				reply.comment = new NewsDetailComment();
				reply.comment.commId = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.PARENT_COMMENT_ID));
				reply.comment.commContent = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.PARENT_COMMENT_CONTENT));
				reply.comment.uid = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.PARENT_COMMENT_UID));
				reply.comment.userId = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.PARENT_COMMENT_USER_ID));
				reply.comment.userName = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.PARENT_COMMENT_USER_NAME));
				reply.comment.userPhoto = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.PARENT_COMMENT_USER_PHOTO));
				reply.comment.commInsertTime = cursor.getLong(cursor.getColumnIndex(CirclePostCommentReplyTable.PARENT_COMMENT_INSERT_TIME));

				reply.comment.childComment = new NewsDetailComment();
				reply.comment.childComment.commId = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CHILD_COMMENT_ID));
				reply.comment.childComment.commContent = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CHILD_COMMENT_CONTENT));
				reply.comment.childComment.uid = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CHILD_COMMENT_UID));
				reply.comment.childComment.userId = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CHILD_COMMENT_USER_ID));
				reply.comment.childComment.userName = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CHILD_COMMENT_USER_NAME));
				reply.comment.childComment.userPhoto = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CHILD_COMMENT_USER_PHOTO));
				reply.comment.childComment.commInsertTime = cursor.getLong(cursor.getColumnIndex(CirclePostCommentReplyTable.CHILD_COMMENT_INSERT_TIME));

				reply.comment.cpack = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.CPACK));
				reply.comment.upack = cursor.getString(cursor.getColumnIndex(CirclePostCommentReplyTable.UPACK));
				reply.readStatus = cursor.getInt(cursor.getColumnIndex(CirclePostCommentReplyTable.READ_STATUS));

				// A reply's messageTime is the child comment's insert time, which gives reply rows
				// a time field like the other two push types.
				reply.messageTime = reply.comment.childComment.commInsertTime;
				replies.add(reply);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return replies;
	}

	/** 更新推送消息状态*/
	public long updateCirclePushReadStatus(String _id, int readStatus){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The where clause matches the row only when its stored status differs from the target.
		// For example, row 7 at status 0 updated to 1 changes one row and refreshes the unread
		// count; repeating the call changes none and skips the refresh.
		String[] selectionArgs = new String[]{_id, readStatus+""};
		ContentValues v = new ContentValues();
		v.put(CircleMessageTable.CIRCLE_READ_STATUS, readStatus);
		long l = db.update(CircleMessageTable.TABLE_NAME, v, CircleMessageTable._ID + " = ? and " + CircleMessageTable.CIRCLE_READ_STATUS + " != ?", selectionArgs );
		db.close();
		
		// The unread count is refreshed only after marking read (1), and only if a row changed;
		// marking a row back to unread never triggers it.
		if (l > 0 && readStatus == 1) {
			MessageController.refreshUnreadCount(BaseMainApplication.getInstance());
		}
		return l;
	}

	/** 更新推送消息状态*/
	public long updateCirclePostReadStatus(String _id, int readStatus){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Same skip-if-unchanged rule as updateCirclePushReadStatus, applied to the post table.
		String[] selectionArgs = new String[]{_id, readStatus+""};
		ContentValues v = new ContentValues();
		v.put(CirPostMessageTable.READ_STATUS, readStatus);
		long l = db.update(CirPostMessageTable.TABLE_NAME, v, CirPostMessageTable._ID + " = ? and " + CirPostMessageTable.READ_STATUS + " != ?", selectionArgs );
		db.close();

		if (l > 0 && readStatus == 1) {
			MessageController.refreshUnreadCount(BaseMainApplication.getInstance());
		}
		return l;
	}

	/**
	 * Sets read_status to 1 on every reply row with this child comment id. It returns no count and
	 * does not refresh the unread count.
	 */
	public void markCommentReplyRead(String id){
		if(dbHelper == null){
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put(CirclePostCommentReplyTable.READ_STATUS, 1);
		db.update(CirclePostCommentReplyTable.TABLE_NAME, v, CirclePostCommentReplyTable.CHILD_COMMENT_ID + " = ? ", new String[]{id});
		db.close();
	}

	/** 删除圈子和帖子推送消息*/
	public void clearAll(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(CirPostMessageTable.TABLE_NAME, null, null);
		db.delete(CircleMessageTable.TABLE_NAME, null, null);
		db.close();
	}
}
