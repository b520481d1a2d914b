/*
 * Defines the table and column names of the circle push database as constants shared by the
 * helper, which builds the schema, and the source, which reads and writes rows. Each of the three
 * tables extends BaseColumns, so each has an _ID column. The comment-reply table flattens a parent
 * comment and one child reply into a single row, using parent_ and child_ column prefixes.
 */
package com.module.base.message2.db;

import android.provider.BaseColumns;

public interface CircleMessageContract {
	
	/**
	 * Rows of circle-level pushes. Because onUpgrade touches only the comment-reply table,
	 * renaming a column here changes newly created databases but not existing ones.
	 */
	public static interface CircleMessageTable extends BaseColumns{
		public static final String TABLE_NAME = "tb_circle_push";
		/**
		 * CPACK and UPACK are filled from the push's report object when a row is saved.
		 */
		public static final String CPACK = "cpack";
		public static final String UPACK = "upack";
		public static final String CIRCLEID = "circle_id";
		public static final String CMD_CODE = "cmd_code";
		public static final String CIRCLE_CREATETIME = "createtime";
		public static final String CIRCLE_USERNAME = "userName";
		public static final String CIRCLE_USERICON = "userIcon";
		public static final String CIRCLE_ISAPP = "isApp";
		public static final String CIRCLE_ISSYSTEM = "isSystem";
		/**
		 * Saved as 0; the source's update method sets it to the caller's value, and an
		 * unread-count refresh follows only when that value is 1 and a row actually changed.
		 */
		public static final String CIRCLE_READ_STATUS = "read_status";
	}

	public static interface CirPostMessageTable extends BaseColumns {
		/**
		 * Rows of post-level pushes. The columns mirror the circle table, with a post id instead
		 * of a circle id plus the comment text.
		 */
		public static final String TABLE_NAME = "tb_cirpost_push";
		public static final String CPACK = "cpack";
		public static final String UPACK = "upack";
		public static final String POST_ID = "post_id";
		public static final String CMD_CODE = "cmd_code";
		public static final String CREATETIME = "createtime";
		public static final String USERNAME = "userName";
		public static final String USERICON = "userIcon";
		public static final String COMMCONTENT = "commContent";
		public static final String ISAPP = "isApp";
		public static final String ISSYSTEM = "isSystem";
		public static final String READ_STATUS = "read_status";
	}

	/** 圈子评论回复*/
	public static interface CirclePostCommentReplyTable extends BaseColumns {
		/**
		 * Unlike the two tables above, this table is created from a column list, and that list is
		 * also replayed on upgrade.
		 */
		public static final String TABLE_NAME = "tb_circle_comment_reply";
		/** 圈子ID*/
		public static final String CIRCLE_ID = "circleId";
		/** 帖子ID*/
		public static final String POST_ID = "postId";
		public static final String CPACK = "cpack";
		public static final String UPACK = "upack";
		public static final String READ_STATUS = "read_status";

		/**
		 * The seven parent_ columns hold the comment that was replied to.
		 */
		public static final String PARENT_COMMENT_ID = "parent_comment_id";
		public static final String PARENT_COMMENT_CONTENT = "parent_comment_content";
		public static final String PARENT_COMMENT_INSERT_TIME = "parent_comment_insert_time";
		public static final String PARENT_COMMENT_UID = "parent_comment_uid";
		public static final String PARENT_COMMENT_USER_ID = "parent_comment_user_id";
		public static final String PARENT_COMMENT_USER_NAME = "parent_comment_user_name";
		public static final String PARENT_COMMENT_USER_PHOTO = "parent_comment_user_photo";

		/**
		 * The seven child_ columns hold the reply itself. child_comment_id is the key used when
		 * marking a reply read, and child_comment_insert_time becomes the reply's messageTime when
		 * rows are read back.
		 */
		public static final String CHILD_COMMENT_ID = "child_comment_id";
		public static final String CHILD_COMMENT_CONTENT = "child_comment_content";
		public static final String CHILD_COMMENT_INSERT_TIME = "child_comment_insert_time";
		public static final String CHILD_COMMENT_UID = "child_comment_uid";
		public static final String CHILD_COMMENT_USER_ID = "child_comment_user_id";
		public static final String CHILD_COMMENT_USER_NAME = "child_comment_user_name";
		public static final String CHILD_COMMENT_USER_PHOTO = "child_comment_user_photo";
	}
}
