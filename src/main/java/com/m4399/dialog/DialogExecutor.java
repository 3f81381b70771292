/*
 * Single-thread pool that runs ShowWaiter tasks one at a time, so queued dialogs appear one after
 * another. Its queue holds up to 1000 tasks and puts High-priority waiters at the front and the
 * rest at the back. When the queue is full, the submitting thread runs the task itself.
 * getInstance lazily creates one shared instance under a class lock.
 */
package com.m4399.dialog;

import android.os.Build;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 对话框执行线程池
 *
 */
public class DialogExecutor extends ThreadPoolExecutor
{
    private static DialogExecutor instance;

    private DialogExecutor()
    {
        super(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1000) {
            @Override
            public boolean offer(Runnable runnable)
            {
                return offerByPriority(runnable);
            }

            /**
             * 高优先级的对话框排到队首
             */
            public boolean offerByPriority(Runnable runnable)
            {
                // Casts every task to ShowWaiter, so only ShowWaiter instances may be submitted.
                ShowWaiter waiter = (ShowWaiter) runnable;
                if (waiter != null && waiter.getDialog().getPriority() == Priority.High)
                    return super.offerFirst(runnable);
                else
                    return super.offer(runnable);
            }
        }, new CallerRunsPolicy());
        if (Build.VERSION.SDK_INT > 10)
            allowCoreThreadTimeOut(true);
    }

    public static DialogExecutor getInstance()
    {
        synchronized (DialogExecutor.class)
        {
            if (instance == null)
                instance = new DialogExecutor();
            return instance;
        }
    }

}
