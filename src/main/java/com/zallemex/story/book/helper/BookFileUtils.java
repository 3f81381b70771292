/*
 * Works out where a book's files live on disk and how a book resource is addressed.
 * getCacheRootPath chooses a cache root: the app's external cache dir when external storage is
 * mounted (falling back to the external storage root), otherwise the internal cache dir.
 * getBookDirectory and getBookInfoPath build paths under that root and create the book folder as a
 * side effect. getBookResourceUrl looks for a local copy of a resource by its last path segment,
 * and falls back to a remote URL when none exists. writeTextToFile, deleteFile and isFileExisting
 * are small file helpers that the other methods build on.
 */
package com.zallemex.story.book.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.application.ApiServerHostManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Book相关FileUtils类
 */
public class BookFileUtils {
    /**
     * 获取故事书根目录
     */
    public static File getBookDirectory(Context context, String bookId) {
        // Resolves to <cacheRoot>/books/<bookId> and creates any missing folders, so callers get
        // the directory already in place.
        return createDirectory(getCacheRootPath(context) + File.separator + "books" + File.separator + bookId);
    }

    public static String getCacheRootPath(Context context){
        String cacheDirPath = "";
        String status = Environment.getExternalStorageState();
        // getExternalStorageState is null-checked before the compare, so only a mounted external
        // volume takes this branch.
        if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cacheDirPath = externalCacheDir.getAbsolutePath();
            }
            // getExternalCacheDir can return null, for example while storage is busy; the external
            // storage root is used instead.
            if (TextUtils.isEmpty(cacheDirPath)) {
                cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } else {
            // When storage is not mounted the internal cache dir is used; if that is also null the
            // method returns an empty string.
            if (context.getCacheDir() != null) {
                cacheDirPath = context.getCacheDir().getAbsolutePath();
            }
        }
        return cacheDirPath;
    }

    /**
     * 创建目录
     *
     * @param dir 目录地址
     * @return 创建的目录
     */
    public static File createDirectory(final String dir) {
        // Returns null for an empty path; a failed mkdirs is not reported.
        File file = null;
        if (dir.length() > 0) {
            file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * 将内容写入到文件中
     *
     * @param content  待写入的字符串
     * @param filePath 需要写入文件的全路径
     */
    public static void writeTextToFile(final String content, final String filePath){
        // The old file is removed first because opening with "rw" does not truncate, so a shorter
        // new text would otherwise leave old bytes at the end.
        deleteFile(filePath);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "rw");
            // Write failures are only printed, not thrown, so callers cannot tell whether the file
            // was written.
            raf.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (raf != null){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExisting(final String filePath) {
        // An empty path returns false without touching the file system; a null path throws
        // NullPointerException here.
        if (filePath.length() > 0) {
            File file = new File(filePath);
            return file.exists();
        }
        return false;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath) {
        if (filePath.length() > 0 && isFileExisting(filePath)) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * 获取故事详情（内部数据）文件路径
     */
    public static String getBookInfoPath(Context context, String bookId){
        // Calling this creates the book directory if it is missing, through getBookDirectory.
        return getBookDirectory(context, bookId).getAbsolutePath() + File.separator + "bookInfo.dat";
    }

    public static File getBookInfoJsonFile(String bookId) {
        return FileUtils.getFile("", "/.nomedia/.book/" + bookId + "/info.json");
    }

    /**
     * 获取故事书资源
     */
    public static String getBookResourceUrl(String bookId, String resourceUrl){
        String fileRelativePath;
        // Keeps only the last path segment, e.g. "images/cover.png" becomes "cover.png" when the
        // separator is "/", so local copies are looked up by file name alone.
        int position = resourceUrl.lastIndexOf(File.separator);
        if (position != -1){
            fileRelativePath = resourceUrl.substring(position + 1, resourceUrl.length());
        } else {
            fileRelativePath = resourceUrl;
        }

        File file = FileUtils.getFile("", "/.nomedia/.book/" + bookId + "/" + fileRelativePath);
        return (file.exists()) ? Uri.fromFile(file).toString() : !(resourceUrl.startsWith("http://") || resourceUrl.startsWith("https://")) ? ApiServerHostManager.getInstance().getResourceHost() + resourceUrl : resourceUrl;
    }
}
