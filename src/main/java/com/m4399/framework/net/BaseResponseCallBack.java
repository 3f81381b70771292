package com.m4399.framework.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 回调基类：post 将回调切换到主线程执行
 */
public abstract class BaseResponseCallBack implements ICallBack {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when already on the main thread, otherwise queues it there.
     */
    protected void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
