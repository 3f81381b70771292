/*
 * Thread task that gives BaseThreadTask a pool key built from a name the caller supplies, plus a
 * factory for WirteStoragePool instances.
 */
package com.m4399.framework.storage;

import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.manager.threadpool.BaseThreadTask;

/**
 * 储存任务
 */

public class WriteStorageTask extends BaseThreadTask{
    private String poolName = "";

    public WriteStorageTask(String poolName){
        this.poolName = poolName;
    }

    @Override
    protected String getThreadPoolKey() {
        // For example, poolName "config" yields "config_WirteStoragePool".
        return poolName + "_WirteStoragePool";
    }

    @Override
    protected BaseThreadPool buildThreadPool() {
        return new WirteStoragePool();
    }

    @Override
    public void run() {

    }

}
