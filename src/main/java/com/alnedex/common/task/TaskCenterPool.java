package com.alnedex.common.task;

import android.os.Handler;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs (database reads and writes) off the main thread and hands each result to its
 * callback on the pool's handler (set by the caller, usually one on the main looper).
 */
public class TaskCenterPool {

    private static TaskCenterPool instance;

    // One thread: the callers queue a delete, a save and a load and expect them in that order.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler;

    public static synchronized TaskCenterPool getInstance() {
        if (instance == null) {
            instance = new TaskCenterPool();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void post(Runnable runnable) {
        Handler h = handler;
        if (h != null) {
            h.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The work of one task; its return value goes to the task's callback.
     */
    public interface TaskExecutor<T> {
        T execute();
    }

    /**
     * One job: an executor and an optional callback, started on a pool.
     */
    public static class Task {
        private TaskExecutor executor;
        private OnDataLoadCallBack callBack;

        public Task setExecutor(TaskExecutor executor) {
            this.executor = executor;
            return this;
        }

        public Task setCallBack(OnDataLoadCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        @SuppressWarnings("unchecked")
        public void start(final TaskCenterPool pool) {
            final TaskExecutor work = executor;
            final OnDataLoadCallBack back = callBack;
            pool.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Object result = work.execute();
                        if (back != null) {
                            pool.post(new Runnable() {
                                @Override
                                public void run() {
                                    back.onSuccess(result);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        if (back != null) {
                            pool.post(new Runnable() {
                                @Override
                                public void run() {
                                    back.onFailure(-1, null, String.valueOf(e.getMessage()));
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
