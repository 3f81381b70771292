package com.m4399.framework.utils;

import android.util.Log;

import com.m4399.framework.BaseApplication;

/**
 * 异常工具
 */
public class ExceptionUtils {

    public static String buildStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Rethrows (as unchecked) when the startup config says debug, so faults show during
     * development; otherwise only prints the trace.
     */
    public static void throwActualException(Throwable throwable) {
        BaseApplication app = BaseApplication.getApplication();
        if (app != null && app.getStartupConfig() != null && app.getStartupConfig().isDebug()) {
            throw throwable instanceof RuntimeException ? (RuntimeException) throwable : new RuntimeException(throwable);
        }
        throwable.printStackTrace();
    }
}
