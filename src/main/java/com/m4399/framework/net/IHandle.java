/*
 * Lets callers cancel an issued request and ask whether it finished or was cancelled.
 */
package com.m4399.framework.net;

/**
 * 接口调用，请求句柄
 */
public interface IHandle {
    boolean cancel(boolean mayInterruptIfRunning);
    boolean isCancelled();
    boolean isFinished();
    void cancel();
}
