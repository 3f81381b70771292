/*
 * Measures and clears on-disk caches by queuing work on the shared ThreadPoolManager. measureCache
 * sums the byte size of the Glide disk cache folder under the app cache directory plus the media
 * and books folders under BookFileUtils' cache root. clearCache empties the Glide disk cache, the
 * HTTP cache and the contents of the same two folders. Both report through the nested callback
 * interfaces from inside the queued task, so results arrive asynchronously, and getDirectorySize
 * and deleteFiles do the recursive walking for them.
 */
package com.zallemex.story.mycenter.controllers;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.m4399.framework.manager.cache.HttpCacheManager;
import com.m4399.framework.manager.threadpool.ThreadPoolManager;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.book.helper.BookFileUtils;
import com.zallemex.story.manager.threadpool.IoThreadPool;

import java.io.File;

/**
 * 缓存清理任务。
 */
public class CacheCleaner {

    private ThreadPoolManager threadPool;

    public CacheCleaner() {
        threadPool = ThreadPoolManager.getInstance();
    }

    public void measureCache(final SizeCallback callback) {
        threadPool.addTask(new IoThreadPool.IoThreadTask() {

            @Override
            public void run() {
                // Accumulates across the three folders; if one step throws, the finally block
                // still delivers whatever was summed before it.
                long size = 0;

                try {
                    // image_manager_disk_cache is the folder name Glide uses by default for its
                    // disk cache inside the app cache directory.
                    String cachePath = BunnyEarsStoryApplication.getInstance()
                            .getCacheDir() + "/image_manager_disk_cache";
                    size += getDirectorySize(new File(cachePath));

                    size += getDirectorySize(new File(BookFileUtils
                            .getCacheRootPath(BunnyEarsStoryApplication.getInstance()) + File.separator + "media"));
                    size += getDirectorySize(new File(BookFileUtils
                            .getCacheRootPath(BunnyEarsStoryApplication.getInstance()) + File.separator + "books"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onSizeResult(size);
                }
            }
        });
    }

    /**
     * Clears the Glide disk cache, the HTTP cache, and then the contents of media and books. A throw in
     * any step skips the later steps, but onClearFinish still runs.
     */
    public void clearCache(final ClearCallback callback) {
        threadPool.addTask(new IoThreadPool.IoThreadTask() {

            @Override
            public void run() {

                // Called before the try, so an exception thrown here escapes the task and
                // onClearFinish is never reached.
                callback.onClearStart();
                BunnyEarsStoryApplication application = BunnyEarsStoryApplication.getInstance();

                try {
                    // Glide rejects clearDiskCache on the main thread; such a throw would be
                    // caught below and skip every later step.
                    Glide.get(application).clearDiskCache();
                    HttpCacheManager.getInstance().clearCache();
                    // deleteSelf false keeps the media and books folders themselves and removes
                    // only what is inside them.
                    deleteFiles(BookFileUtils.getCacheRootPath
                            (BunnyEarsStoryApplication.getInstance()) + File.separator + "media",false);
                    deleteFiles(BookFileUtils.getCacheRootPath
                            (BunnyEarsStoryApplication.getInstance()) + File.separator + "books",false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.onClearFinish();
            }
        });
    }

    /**
     * Calculate the directory size in bytes.
     */
    private long getDirectorySize(File file) {
        // listFiles returns null for a missing path or a non-directory, which counts as 0 bytes.
        // Example: a folder holding a 100-byte file and a subfolder with a 50-byte file yields
        // 150.
        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }

        long size = 0;
        for (File item : files) {
            if (item.isDirectory()) {
                size += getDirectorySize(item);
            } else {
                size += item.length();
            }
        }

        return size;
    }

    /**
     * Delete files in directory.
     */
    private void deleteFiles(String path, boolean deleteSelf) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File item : files) {
                    deleteFiles(item.getAbsolutePath(), true);
                }
            }

            // Nested entries are passed true; a directory is removed only once it is empty, so a
            // child that failed to delete keeps its parent in place.
            if (deleteSelf) {
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            }
        }
    }

    /******************************************************************************************
     * 缓存清理回调
     *
     *********************************************************************************************/

    public static interface ClearCallback {
        /**
         * onClearStart fires from the clearCache task before any deletion, and onClearFinish from
         * the same task after the clearing steps.
         */
        void onClearStart();
        void onClearFinish();
    }

    /**
     * size is the byte total of the regular files found by recursion, which is partial if
     * measurement threw midway.
     */
    public static interface SizeCallback {
        void onSizeResult(long size);
    }
}
