package com.alvilin.core.task;

import android.content.Context;
import android.util.SparseArray;

import com.alvilin.queue.BoundedTaskQueue;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One pool per thread type (HttpRequest2's getThreadType). Each pool takes its newest task first
 * from a BoundedTaskQueue.
 */
public final class ThreadPoolManager {

    private static final int THREADS_PER_POOL = 3;

    private static final SparseArray<TaskThreadPool> pools = new SparseArray<TaskThreadPool>();

    public static void init(Context context) {
        // pools are made on first use, one per thread type
    }

    public static synchronized TaskThreadPool getExecutor(int threadType) {
        TaskThreadPool pool = pools.get(threadType);
        if (pool == null) {
            pool = new TaskThreadPool();
            pools.put(threadType, pool);
        }
        return pool;
    }

    public static final class TaskThreadPool extends ThreadPoolExecutor {

        TaskThreadPool() {
            super(THREADS_PER_POOL, THREADS_PER_POOL, 30, TimeUnit.SECONDS,
                    new BoundedTaskQueue<Runnable>());
        }

        /** Tasks waiting for a thread. */
        public int getTaskSize() {
            return getQueue().size();
        }
    }
}
