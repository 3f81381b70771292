/*
 * A ThreadPoolExecutor base whose subclasses fix pool sizes, keep-alive time in milliseconds and a
 * bounded deque backlog. When the backlog is full and all threads are busy, CallerRunsPolicy runs
 * the task on the submitting thread.
 */
package com.m4399.framework.manager.threadpool;

import android.os.Build;

import com.m4399.framework.utils.RefInvoker;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseThreadPool extends ThreadPoolExecutor {

    public BaseThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, int backLogSize) {
        super(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(backLogSize),
                new CallerRunsPolicy());
        // Above API 10, idle core threads also end after keepAliveTime, so an unused pool can
        // shrink to zero threads.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            //允许线程池中的核心线程也会由于keepAliveTime时间过期而销毁
            this.allowCoreThreadTimeOut(true);
        }

        ThreadFactory tf = this.getThreadFactory();
        // This reads the default JDK factory's private namePrefix field by reflection. A subclass
        // named ImagePool turns "pool-1-thread-" into "ImagePool-pool-1-thread-". If the field is
        // not found, the name is left alone.
        String namePrefix = (String)RefInvoker.getFieldValue(tf, "namePrefix");
        if (namePrefix != null) {
            RefInvoker.setFieldValue(tf, "namePrefix", getClass().getSimpleName() + "-" + namePrefix);
        }
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }
}
