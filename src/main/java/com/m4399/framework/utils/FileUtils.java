/*
 * Reads and writes files and manages directories under a given root or the app path from
 * StorageManager. readFile decodes through StreamUtils.stream2String, which also closes the
 * stream. Writers create missing parent directories first and release streams with closeSilent.
 * getDir and getFile join root and path as plain strings, so path must begin with a separator.
 */
package com.m4399.framework.utils;

import android.text.TextUtils;

import com.m4399.framework.manager.storage.StorageManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 读取文件内容（UTF-8），文件不存在或读取失败时返回""
     */
    public static String readFile(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, and either case returns "".
        if (!file.isFile()) {
            return "";
        }
        try {
            // stream2String closes the FileInputStream itself, so no finally block is needed here.
            return StreamUtils.stream2String(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeToFile(File file, String content) throws IOException {
        writeToFile(file, content, false);
    }

    public static void writeToFile(File file, String content, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored. If the directory still cannot be created, the
            // failure shows up as an IOException from the FileOutputStream below.
            parent.mkdirs();
        }
        // With append false, an existing file is truncated before the write.
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Errors from the write still reach the caller; only errors from close are swallowed.
            closeSilent(out);
        }
    }

    public static void closeSilent(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            // Null entries are skipped, so callers can pass streams whose opening failed.
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 目录可写：能在其中创建并删除一个文件
     */
    public static boolean checkPathAllowWrite(File dir) {
        // The nanoTime suffix makes a clash with an existing file unlikely; createNewFile returns
        // false if the name is already taken.
        File probe = new File(dir, ".probe_" + System.nanoTime());
        try {
            // Both the create and the delete must succeed. If only the create works, the result is
            // false and the probe file stays behind.
            return probe.createNewFile() && probe.delete();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 让其他进程（如安装器）可以读取缓存目录
     */
    public static void chmodAppCacheFile(File file) {
        // Passing false for ownerOnly grants read and execute to all users, not only the owner.
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }

    public static boolean deleteFile(String path) {
        // File.delete removes only a file or an empty directory, so a non-empty directory returns
        // false here.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * 删除目录及其中的全部内容
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles returns null for a non-directory or on an I/O error. In that case the loop is
        // skipped and only dir itself is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Results from the child deletions are ignored. The return value reflects only
                    // dir.delete(), which fails if anything is left inside.
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * root 为空时在应用目录（StorageManager.getAppPath()）下；目录不存在时创建
     */
    public static File getDir(String root, String path) {
        // For example, root "/sdcard/app" with path "/cache" gives "/sdcard/app/cache". Without
        // the leading slash the two parts would run together.
        File dir = new File((TextUtils.isEmpty(root) ? StorageManager.getAppPath() : root) + path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * root 为空时在应用目录下；创建上级目录，不创建文件
     */
    public static File getFile(String root, String path) {
        File file = new File((TextUtils.isEmpty(root) ? StorageManager.getAppPath() : root) + path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }
}
