/*
 * Wraps MyGroupDao reads and writes of the current user's group table in TaskCenterPool tasks and
 * reports results through OnDataLoadCallBack. roleId decides what happens to each group: saves
 * keep groups with a non-zero roleId, and removals delete only the ids of groups whose roleId is
 * 0. Because of this split, the same list can be passed to both calls. The plain saveGroups and
 * removeGroups forms pass a null callback. getPush alone reads on the caller's thread.
 */
package com.module.im.message.contact.data.local;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.contact.data.local.daoImpl.MyGroupDao;

import java.util.ArrayList;
import java.util.Collections;

public class MyGroupDBSource {
	/**
	 * Shared by every task this source starts; built from the context given to the constructor.
	 */
	MyGroupDao dao;
	
	public MyGroupDBSource(Context context) {
		dao = new MyGroupDao(context);
	}
	
	public void saveGroups(final ArrayList<Group> groups) {
		// With no callback, empty input or input where every roleId is 0 just returns without any
		// notice.
		saveGroupsWithCallback(groups, null);
	}
	
	public void saveGroupsWithCallback(final ArrayList<Group> groups, OnDataLoadCallBack<Boolean> callBack) {
		if (null == groups || groups.size() == 0) {
			if (null != callBack)
				callBack.onFailure(-1, null, "");
			return;
		}
		
		final ArrayList<Group> state0 = new ArrayList<Group>();
		for (int i = 0; i < groups.size(); ++i) {
			// Example: roleIds [0, 2, 1] store the last two groups, while [0, 0] stores nothing
			// and reports -1.
			if (groups.get(i).roleId != 0)
				state0.add(groups.get(i));
		}
		if (state0.size() == 0) {
			if (null != callBack)
				callBack.onFailure(-1, null, "");
			return;
		}
		
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		// Like every task-starting method here, this resets the shared pool's handler to one on
		// the main Looper.
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public Boolean work() {

						dao.insertGroups(state0);
						
						return true;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
	
	public void loadGroups(OnDataLoadCallBack<ArrayList<Group>> callBack) {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(
				new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public ArrayList<Group> work() {
						// Rows arrive ordered by groupName from SQL. With two or more,
						// Collections.sort then applies Group's own ordering.
						ArrayList<Group> users = dao.queryGroups();
						if ((users != null) && (1 < users.size())) {
							Collections.sort(users);
						}

						return users;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
	
	/**
	 * Nothing is reported back: no callback is set, and work returns null rather than true.
	 */
	public void deleteGroup(final String groupId) {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public Boolean work() {

						dao.deleteGroup(groupId);
						
						return null;
					}

				}).setCallBack((OnDataLoadCallBack<Boolean>)null).start(taskCenterPool);
	}
	
	public void removeGroups(final ArrayList<Group> groups) {
		removeGroupsWithCallback(groups, null);
	}
	
	/**
	 * Example: roleIds [0, 2, 0] delete the first and third groups by groupId and leave the
	 * second. If no roleId is 0, nothing is deleted and -1 is reported.
	 */
	public void removeGroupsWithCallback(final ArrayList<Group> groups, OnDataLoadCallBack<Boolean> callBack) {
		final ArrayList<String> groupIds = new ArrayList<String>();
		for (int i = 0; i < groups.size(); ++i) {
			if (groups.get(i).roleId == 0)
				groupIds.add(groups.get(i).groupId);
		}
		if (groupIds.size() == 0) {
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

						// Deletes run one id at a time in list order, each as its own DAO call
						// with no shared transaction.
						for (int i = 0; i < groupIds.size(); ++i)
							dao.deleteGroup(groupIds.get(i));
						
						return true;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
	
	public int getPush(String groupId) {
		// Runs the query on the caller's thread; a groupId without a row gives 0.
		return dao.getPush(groupId);
	}
	
	public void setPush(final String groupId, final int push, OnDataLoadCallBack<Boolean> callBack) {
		TaskCenterPool taskCenterPool = TaskCenterPool.getInstance();
		taskCenterPool.setHandler(new Handler(BaseMainApplication.getInstance().getMainLooper()));
		(new TaskCenterPool.Task()).setExecutor(new TaskCenterPool.TaskExecutor() {
					@Override
					public Object execute() {

						return this.work();
					}

					public Boolean work() {

						// The DAO only updates an existing row, so for a group not yet stored this
						// changes nothing but still reports true.
						dao.setPush(groupId, push);
						
						return true;
					}

				}).setCallBack(callBack).start(taskCenterPool);
	}
}
