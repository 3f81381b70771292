/*
 * Base for database read tasks: subclasses implement run, and the two overrides supply the read
 * pool's key and build the BaseThreadPool for it.
 */
package com.m4399.framework.database;

import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.manager.threadpool.BaseThreadTask;

/**
 * 数据库读取任务，在数据库读线程池中执行
 */
public abstract class ReadThreadTask extends BaseThreadTask {

    @Override
    protected String getThreadPoolKey() {
        return "com.m4399.framework.database.read";
    }

    @Override
    protected BaseThreadPool buildThreadPool() {
        return new BaseThreadPool(1, 1, 5 * 1000, Integer.MAX_VALUE) {
        };
    }
}
