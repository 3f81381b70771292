package com.m4399.b.upload;

import com.m4399.report.CrashCatcher;

/**
 * Catches the exceptions no thread handles: the error listener gets each one first, then the
 * handler that was installed before takes over.
 */
public class Dispatcher implements Thread.UncaughtExceptionHandler {
    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
        CrashCatcher.getInstance().install(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        } catch (Throwable ignored) {
            // the crash itself goes on to the previous handler
        }
        CrashCatcher.getInstance().passOn(thread, e);
    }
}
