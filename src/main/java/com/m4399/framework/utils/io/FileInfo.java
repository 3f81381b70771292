/*
 * Records one stream's path, the stack where it was built, and when and how long its close took.
 * startClose must run before endClose so the duration has a start time. toString shows the
 * construction stack only while endClose has not run.
 */
package com.m4399.framework.utils.io;

import android.util.Log;

import java.io.File;

/**
 * Stack info for File.close()
 */
public class FileInfo {
    private String path;
    private long closeTime;
    private String closeInfo;
    private String closeStack;

    public FileInfo() {
        // Taken at construction, so the stack shows where the stream was opened, not where it is
        // closed.
        Throwable throwable = new Throwable("close stack ");
        closeStack = Log.getStackTraceString(throwable);
    }

    public void startClose() {
        closeTime = System.currentTimeMillis();
    }

    public void endClose() {
        // For example, a startClose at 1000 ms and an endClose at 1015 ms give "duration 15ms,
        // 1000".
        long closePauseDuration = System.currentTimeMillis() - closeTime;
        closeInfo = "had called close(), duration " + closePauseDuration + "ms, " + closeTime + "\n ";
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPath(File file) {

        if (file != null) {
            this.path = file.getAbsolutePath();
        } else {
            this.path = "file is null";
        }
    }

    public String toString() {
        return "FileInfo{" +
                "path='" + path + '\'' +
                ", closeInfo='" + closeInfo + '\'' +
                '}' + ((closeInfo == null) ? closeStack : "");
    }
}
