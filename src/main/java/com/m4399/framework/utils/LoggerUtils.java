/*
 * Appends one line per call, a timestamp down to the second, two spaces and then the message, to
 * log/debug.log under the app path, creating the directory when needed.
 */
package com.m4399.framework.utils;

import com.m4399.framework.manager.storage.StorageManager;

import java.io.File;
import java.io.IOException;

/**
 * 调试日志：追加写入应用目录下的 log/debug.log
 */
public class LoggerUtils {

    public static void writeDebugLog(String message) {
        try {
            String line = DateUtils.getFormateDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "  " + message + "\n";
            // Append mode keeps earlier lines. I/O failures are printed and never reach the
            // caller.
            FileUtils.writeToFile(new File(StorageManager.getAppPath() + "/log/debug.log"), line, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
