/*
 * Thread pool that passes fixed construction settings to BaseThreadPool.
 */
package com.m4399.framework.storage;

import com.m4399.framework.manager.threadpool.BaseThreadPool;

/**
 * 文件储存池
 */

public class WirteStoragePool extends BaseThreadPool{
    public WirteStoragePool() {
        super(1, 1, 5L, 1000);
    }
}
