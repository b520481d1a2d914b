/*
 * Keeps the current user's joined circles in the local table and does the work off the caller's
 * thread. Each write or list method wraps one MyCircleDao call in a TaskCenterPool task and passes
 * the result to the given OnDataLoadCallBack. saveAttentionCircles drops circles not marked as
 * attention before storing them, and loadCircles re-sorts what the DAO reads. getPush is the one
 * method that calls the DAO directly on the calling thread.
 */
package com.module.im.message.contact.data.local;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.im.message.contact.data.local.daoImpl.MyCircleDao;

import java.util.ArrayList;
import java.util.Collections;

public class MyCircleDBSource {
	/**
	 * Created once in the constructor, so every task this source starts shares the same DAO and
	 * the database that the DAO constructor picked.
	 */
	MyCircleDao dao;
	
	public MyCircleDBSource(Context context) {
		dao = new MyCircleDao(context);
	}
	
	public void clearAll(OnDataLoadCallBack<Boolean> callBack) {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		// The pool is one shared instance, so each call replaces its handler with a new one bound
		// to the application's main Looper before the task starts.
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public Boolean work() {

						// Wipes every row, including isPush values saved through setPush; the task
						// then reports true without checking what the DAO did.
						dao.clearAll();
						
						return true;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
	
	public void saveAttentionCircles(final ArrayList<CirCircleModel> circles, final OnDataLoadCallBack<Boolean> callBack) {
		// Null or empty input fails at once, on the caller's thread, with code -1, and no task is
		// started.
		if (null == circles || circles.size() == 0) {
			if (null != callBack)
				callBack.onFailure(-1, null, "");
			return;
		}
		
		final ArrayList<CirCircleModel> attention = new ArrayList<CirCircleModel>();
		// Keeps only attention circles. For example, three circles of which one is isAttention()
		// store just that one; if none qualify, the result is the same -1 failure as for empty
		// input.
		for (int i = 0; i < circles.size(); ++i) {
			if (circles.get(i).isAttention())
				attention.add(circles.get(i));
		}
		if (attention.size() == 0) {
			if (null != callBack)
				callBack.onFailure(-1, null, "");
			return;
		}
		
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public Boolean work() {

						// insertCircles catches its own exceptions, so this true only means the
						// task ran.
						dao.insertCircles(attention);
						
						return true;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}

	public void loadCircles(OnDataLoadCallBack<ArrayList<CirCircleModel>> callBack) {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(
				new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public ArrayList<CirCircleModel> work() {
						ArrayList<CirCircleModel> users = dao.queryCircles();
						// Sorting is skipped for null or single-item lists. Otherwise the models'
						// own compareTo sets the final order, replacing the title order from the
						// SQL query.
						if ((users != null) && (1 < users.size())) {
							Collections.sort(users);
						}

						return users;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
	
	public void deleteCircle(final String circleId, OnDataLoadCallBack<Boolean> callBack) {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public Boolean work() {

						dao.deleteCircle(circleId);
						
						return true;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
	
	public int getPush(String circleId) {
		// Not wrapped in a task: the query runs on whatever thread calls this, and an unknown
		// circleId gives 0.
		return dao.getPush(circleId);
	}
	
	public void setPush(final String circleId, final int push, OnDataLoadCallBack<Boolean> callBack) {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public Boolean work() {

						// For a circle with no row yet, the DAO first creates one holding only the
						// id, so the flag is already stored when the circle is saved later.
						dao.setPush(circleId, push);
						
						return true;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
}
