/*
 * Thread pool for IO work. By default it has one core thread, at most one thread, a 5000 ms
 * keep-alive and a queue size of Integer.MAX_VALUE. IoThreadTask ties its subclasses to this pool
 * type under one fixed key.
 */
package com.zallemex.story.manager.threadpool;

import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.manager.threadpool.BaseThreadTask;

/**
 * IO线程池,一般用于IO操作
 */
public class IoThreadPool extends BaseThreadPool {
    public IoThreadPool() {
        this(1, 1, 5 * 1000, Integer.MAX_VALUE);
    }

    public IoThreadPool(int coreSize, int maximumSize, long keepAliveMills, int queueSize) {
        super(coreSize, maximumSize, keepAliveMills, queueSize);
    }

    /**
     * IO线程任务
     *
     */
    public static abstract class IoThreadTask extends BaseThreadTask {

        @Override
        protected BaseThreadPool buildThreadPool() {
            // Each call returns a new pool with the default sizes, while getThreadPoolKey returns
            // the same key for every IO task.
            return new IoThreadPool();
        }

        @Override
        protected String getThreadPoolKey() {
            return "com.zallemex.story.thread.io";
        }
    }

}
