/*
 * Keeps local copies of corner-mark images, one per integer index, under a cornerMark folder in
 * the app's files directory, and maps each index to the path to show. At construction the map is
 * filled from the numeric folders already on disk. updateMarks takes the server's index-to-file
 * list and points each index at the remote path at once. It then deletes folders whose index is no
 * longer listed. For each listed entry it either reuses the file already stored under that name or
 * downloads it on an IO thread, after which the index points to the local file.
 */
package com.zallemex.story.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import timber.log.Timber;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.BitmapUtils;
import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.common.model.LocalFileInfo;
import com.zallemex.story.common.util.CommonUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class CornerMarkCache {
    private static CornerMarkCache instance = null;
    /**
     * Each index gets its own folder holding one image, e.g. .../cornerMark/3/mark.png for index
     * 3.
     */
    private static final String cachePath = BaseApplication.getApplication().getFilesDir().getPath() + "/cornerMark";

    private OkHttpClient client = new OkHttpClient();
    /**
     * Index to path: a local file path, or the remote path from updateMarks until a download
     * succeeds. Written through the synchronized updateMarks and putPath and read through the
     * synchronized getMarkPath.
     */
    private SparseArray<String> markPaths;

    public static CornerMarkCache getInstance() {
        if (instance == null) {
            instance = new CornerMarkCache();
        }
        return instance;
    }

    private CornerMarkCache() {
        markPaths = new SparseArray<>();
        // Folder names are parsed as ints, and the first listed file of each non-empty folder
        // becomes that index's path. Any exception, such as a folder name that is not a number,
        // ends the scan and keeps the entries added so far.
        loadCachedPaths();
    }

    private void loadCachedPaths() {
        try {
            File file = new File(cachePath);
            if (file.exists()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null && subFiles.length > 0) {
                    for (File subFile : subFiles) {
                        if (subFile.listFiles() != null && subFile.listFiles().length > 0) {
                            markPaths.append(Integer.valueOf(subFile.getName()), subFile.listFiles()[0].getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新角标信息
     *
     * @param indexPathArray 从服务器获取的最新角标信息
     */
    public synchronized void updateMarks(SparseArray<LocalFileInfo> indexPathArray) {
        for (int i = 0; i < indexPathArray.size(); i++) {
            int key = indexPathArray.keyAt(i);
            // 得到每一个 item
            if (null == indexPathArray.get(key))
                continue;
            // The remote path goes in first, so getMarkPath has a value for this index before its
            // download finishes. A later putPath replaces it with the local file; append
            // overwrites an existing key.
            markPaths.append(key, indexPathArray.get(key).getPath());
        }
        // syncMarks runs inside this synchronized method, but the downloads it starts finish later
        // on an IO thread and update the map through putPath.
        syncMarks(indexPathArray);
    }

    private void syncMarks(SparseArray<LocalFileInfo> indexPathArray) {
        try {
            File file = new File(cachePath);
            if (!file.exists()) {
                // mkdir creates only the last folder level; its parent is the app files directory.
                file.mkdir();
            }
            File[] subFiles = file.listFiles();
            // Runs before the per-entry preparation, so indexes the server dropped leave both disk
            // and map. Only folders with numeric names are considered; other files are left alone.
            removeStaleFiles(subFiles, indexPathArray);

            for (int i = 0; i < indexPathArray.size(); i++) {
                int key = indexPathArray.keyAt(i);
                if (null == indexPathArray.get(key))
                    continue;
                prepareMarkDir(file.getPath(), indexPathArray.get(key));
            }
        } catch (Exception e) {
        }
    }

    private void removeStaleFiles(File[] subFiles, SparseArray<LocalFileInfo> indexPathArray) {
        if (subFiles != null && subFiles.length > 0) {
            for (File subFile : subFiles) {
                String fileName = subFile.getName();
                //     以数字命名，如：0
                if (CommonUtils.isNumeric(fileName)) {
                    int index = Integer.valueOf(fileName);
                    //     如果本地文件夹的角标信息在远程角标信息里并不存在，则将其删除
                    if (indexPathArray.get(index) == null) {
                        FileUtils.deleteDir(subFile);
                        markPaths.delete(index);
                    }
                }
            }
        }
    }

    private void prepareMarkDir(String markRootPath, LocalFileInfo fileInfo) {
        //      自封装根目录下面每个index文件夹
        String fileDirPath = markRootPath + "/" + fileInfo.getIndex();
        //      自封装根目录下面每个index文件夹下载的文件路径
        String filePath = fileDirPath + "/" + fileInfo.getFileName();

        File fileDir = new File(fileDirPath);
        // Both paths are compared canonically. Example: index 3 with file name "../4/a.png"
        // resolves to .../cornerMark/4/a.png, which is not under .../cornerMark/3/. That entry is
        // skipped, and its map entry keeps the remote path.
        if (!isInsideDir(fileDir, new File(filePath))) {
            return;
        }
        if (fileDir.exists()) {
            // An existing folder whose single file already has the expected name is a cache hit;
            // anything else triggers a download.
            if (needsRedownload(fileDir, fileInfo.getFileName())) {
                //    需要重新下载
                downloadAsync(filePath, fileInfo);
            } else {
                //    这个是直接命中，不用再次请求网络下载数据了
                putPath(fileInfo.getIndex(), filePath);
            }
        } else {
            // A new index gets its folder created before the download writes into it.
            fileDir.mkdir();
            downloadAsync(filePath, fileInfo);
        }
    }

    private synchronized void putPath(int index, String filePath) {
        markPaths.append(index, filePath);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps folder .../cornerMark/1 from matching a file in
            // .../cornerMark/12, whose path shares the prefix "/cornerMark/1".
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the first listed file is inspected. A different name is deleted and a download
     * requested. An empty folder, or one listFiles cannot read (null), also asks for a download.
     */
    private boolean needsRedownload(File file, String name) {
        if (file.listFiles() != null && file.listFiles().length > 0) {
            //    由于只可能包含一个文件，因此取第一个即可
            File subFile = file.listFiles()[0];
            if (subFile.getName().equals(name)) {
                return false;
            } else {
                FileUtils.deleteDir(subFile);
            }
            return true;
        } else {
            return true;
        }
    }

    private void downloadAsync(final String filePath, final LocalFileInfo fileInfo) {
        // Subscribed on Schedulers.io(), so the blocking HTTP call runs off the caller's thread.
        // No observer is attached; the result arrives only through putPath.
        Observable.create(subscriber -> {
            downloadBitmap(fileInfo, filePath, subscriber);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void downloadBitmap(LocalFileInfo fileInfo, String filePath, Subscriber subscriber) {
        Request request = new Request.Builder().url(fileInfo.getPath()).build();
        try {
            // Synchronous OkHttp call; it runs on the IO thread.
            byte[] data = client.newCall(request).execute().body().bytes();
            if (data != null && data.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The image is re-encoded as PNG whatever its source format. The map is updated
                // only when the save succeeds; otherwise the index keeps pointing at the remote
                // path.
                if (BitmapUtils.saveBitmapToFile(bitmap, new File(filePath), Bitmap.CompressFormat.PNG)) {
                    bitmap.recycle();
                    putPath(fileInfo.getIndex(), filePath);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught and logged.
            Timber.e(e.getMessage());
        }
    }

    public synchronized String getMarkPath(int imageIndex) {
        // Returns null for an index with no entry.
        if (markPaths != null && markPaths.get(imageIndex) != null) {
            return markPaths.get(imageIndex);
        }
        return null;
    }
}
