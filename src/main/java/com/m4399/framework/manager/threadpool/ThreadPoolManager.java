/*
 * Keeps one BaseThreadPool per key taken from each task. The pool is built by the first task that
 * carries that key, and later tasks with the same key reuse it. All map access goes through the
 * pools lock.
 */
package com.m4399.framework.manager.threadpool;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 线程池管理器
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    /**
     * A lazy singleton; creation is guarded by the class lock.
     */
    public static ThreadPoolManager getInstance() {
        synchronized (ThreadPoolManager.class) {
            if (instance == null) {
                instance = new ThreadPoolManager();
            }
        }
        return instance;
    }
    private final HashMap<String, BaseThreadPool> pools = new HashMap<>();

    public void addTask(BaseThreadTask task) {
        if (task == null) {
            return;
        }
        // Lookup, creation and execute all run under one lock, so two tasks with the same key
        // never build two pools. If the pool is saturated, CallerRunsPolicy runs the task here
        // while the lock is still held.
        synchronized (pools) {
            BaseThreadPool threadPool = pools.get(task.getThreadPoolKey());
            if (threadPool == null) {
                threadPool = task.buildThreadPool();
                pools.put(task.getThreadPoolKey(), threadPool);
            }
            threadPool.execute(task);
        }
    }

    public boolean removeTask(BaseThreadTask task) {
        BaseThreadPool threadPool;
        synchronized (pools) {
            threadPool = pools.get(task.getThreadPoolKey());
        }
        if (threadPool != null) {
            // ThreadPoolExecutor.remove only drops a task that is still queued. A task that is
            // already running, or that was run by the caller, returns false.
            return threadPool.remove(task);
        }
        return false;
    }

    /**
     * 销毁所有线程池
     */
    public void stopAllTask() {
        synchronized (pools) {
            if (pools != null) {
                Set<Map.Entry<String, BaseThreadPool>> entrys = pools.entrySet();
                for (Map.Entry<String, BaseThreadPool> entry : entrys) {
                    BaseThreadPool threadPool = entry.getValue();
                    if (threadPool != null) {
                        // shutdownNow interrupts running workers and discards queued tasks.
                        threadPool.shutdownNow();
                    }
                }
                // Clearing the map means the next addTask builds fresh pools, because a shut-down
                // pool cannot accept work.
                pools.clear();
            }
        }
    }

}
