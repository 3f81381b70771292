package com.m4399.framework.manager.threadpool;

/**
 * 线程池任务：由 ThreadPoolManager 放入 getThreadPoolKey 对应的线程池执行
 */
public abstract class BaseThreadTask implements Runnable {

    /**
     * 同一个key的任务共用一个线程池
     */
    protected abstract String getThreadPoolKey();

    /**
     * 该key的线程池还不存在时用于创建它
     */
    protected abstract BaseThreadPool buildThreadPool();
}
