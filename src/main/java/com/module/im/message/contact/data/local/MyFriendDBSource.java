/*
 * Gives callers an asynchronous API over MyFriendDao. Each write or list load becomes a
 * TaskCenterPool task, and the callback, when one is given, runs on the main looper. getPush alone
 * reads directly on the calling thread. Every method goes through the single dao created in the
 * constructor.
 */
package com.module.im.message.contact.data.local;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.daoImpl.MyFriendDao;

import java.util.ArrayList;

/**
 * Wraps MyFriendDao so each write or list load runs as a TaskCenterPool task, with the result
 * posted on the main looper.
 */
public class MyFriendDBSource {
	MyFriendDao dao;

	public MyFriendDBSource(Context context) {
		dao = new MyFriendDao(context);
	}

	/**
	 * The pool is shared. Each call sets its handler to the main looper again before a task
	 * starts, so results from these tasks are delivered on the UI thread.
	 */
	private static TaskCenterPool pool() {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		return taskCenterPool;
	}

	/**
	 * Runs without a callback: the caller is not told when the insert ends.
	 */
	public void saveFriends(final ArrayList<Friend> friends) {
		saveFriends(friends, null);
	}

	public void saveFriends(final ArrayList<Friend> friends, OnDataLoadCallBack<Boolean> callBack) {
		new TaskCenterPool.Task().setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
			@Override
			public Boolean execute() {
				// The executor always returns true once the insert call returns; the callback does
				// not report what the insert changed.
				dao.insertFriends(friends);
				return true;
			}
		}).setCallBack(callBack).start(pool());
	}

	public void removeFriends(final ArrayList<Friend> friends) {
		removeFriends(friends, null);
	}

	/**
	 * Deletes the rows of the given friends (by userId).
	 */
	public void removeFriends(final ArrayList<Friend> friends, OnDataLoadCallBack<Boolean> callBack) {
		new TaskCenterPool.Task().setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
			@Override
			public Boolean execute() {
				// A null list deletes nothing and still reports true.
				if (friends != null) {
					for (Friend friend : friends) {
						dao.deleteFriend(friend.userId);
					}
				}
				return true;
			}
		}).setCallBack(callBack).start(pool());
	}

	public void loadFriends(OnDataLoadCallBack<ArrayList<Friend>> callBack) {
		new TaskCenterPool.Task().setExecutor(new TaskCenterPool.TaskExecutor<ArrayList<Friend>>() {
			@Override
			public ArrayList<Friend> execute() {
				// Whatever the dao returns, including null, is passed on to the callback;
				// ContactFragment treats null as an empty list.
				return dao.queryFriends();
			}
		}).setCallBack(callBack).start(pool());
	}

	/**
	 * Runs with no callback, so the caller cannot wait for the row to be gone.
	 */
	public void deleteFriend(final String userId) {
		new TaskCenterPool.Task().setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
			@Override
			public Boolean execute() {
				dao.deleteFriend(userId);
				return true;
			}
		}).start(pool());
	}

	/**
	 * Reads on the caller's thread and gives 0 when the friend has no row.
	 */
	public int getPush(String userId) {
		return dao.getPush(userId);
	}

	/**
	 * Writes the push flag for one friend's row on a pool thread and reports true to the callback.
	 */
	public void setPush(final String userId, final int push, OnDataLoadCallBack<Boolean> callBack) {
		new TaskCenterPool.Task().setExecutor(new TaskCenterPool.TaskExecutor<Boolean>() {
			@Override
			public Boolean execute() {
				dao.setPush(userId, push);
				return true;
			}
		}).setCallBack(callBack).start(pool());
	}
}
