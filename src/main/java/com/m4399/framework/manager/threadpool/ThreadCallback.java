/*
 * Callback that receives the result of an asynchronous operation once it finishes.
 */
package com.m4399.framework.manager.threadpool;

/**
 * 异步操作完成的回调
 */
public interface ThreadCallback<T> {

    void onCompleted(T data);
}
