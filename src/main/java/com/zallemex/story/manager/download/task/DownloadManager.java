package com.zallemex.story.manager.download.task;

import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.manager.download.BookZipManager;
import com.zallemex.story.manager.download.IoUtils;

import io.b.d.g;
import io.b.f_2;
import io.b.g_2;
import io.b.h_2;
import io.b.i_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import c.a.d;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理类
 */
public class DownloadManager {
    /**
     * Type 0 downloads go to storageDir, every other type to updateDir.
     */
    private static File storageDir;
    private static File updateDir;
    private static DownloadManager instance;
    /**
     * Keyed by url. An entry means a request for that url has been registered and not yet removed.
     */
    private HashMap<String, Call> downloadCalls;
    private OkHttpClient httpClient;

    public HashMap<String, Call> getDownloadCalls() {
        return downloadCalls;
    }

    static {
        updateDir = com.m4399.framework.utils.FileUtils.getDir("",
                "/.nomedia/file/update/");
        storageDir = com.m4399.framework.utils.FileUtils.getDir("",
                "/.nomedia/file/");
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        downloadCalls = new HashMap<>();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        httpClient = builder.build();
    }

    /**
     * The chain skips urls still in downloadCalls, builds the task, checks the partial file, then
     * streams. Every progress update reaches downloadObserver.
     */
    public void startDownload(String url, String md5, int storyId,
                              int type, DownloadObserver downloadObserver) {
        // Cancelling removes the url from downloadCalls, so isNotDownloading lets the new request
        // through.
        if (downloadCalls.get(url) != null) {
            cancelDownload(url);
        }
        f_2.b(url)
                .a((g<String>) this::isNotDownloading)
                .a((io.b.d.e) ((io.b.d.e<String, i_2>) s -> prepareDownload(md5, storyId, type, s)))
                .b((io.b.d.e<DownloadTask, DownloadTask>) this::checkLocalFile)
                .a((io.b.d.e) ((io.b.d.e<DownloadTask, i_2>) this::createDownloadObservable))
                .a(io.b.a.b.a_2.a())
                .b(io.b.h.a_2.b())
                .a(downloadObserver);
    }

    private boolean isNotDownloading(String url) {
        return !downloadCalls.containsKey(url);
    }

    private i_2 prepareDownload(
            String md5, int storyId, int type, String s) {
        DownloadTask task = createTask(s, md5, storyId, type);
        return f_2.b(task);
    }

    private i_2 createDownloadObservable(DownloadTask task) {
        return f_2.a(new DownloadEmitter(task));
    }

    private DownloadTask createTask(String url, String md5, int storyId, int type) {
        DownloadTask task = new DownloadTask(url);
        task.setMd5(md5);
        task.setStoryId(storyId);
        task.setType(type);
        // Makes a blocking request just for the size. The result is -1 when the size is unknown,
        // zero or the request failed.
        task.setExpectedSize(fetchContentLength(url));
        // Keeps the leading slash, so ".../a/b.zip" gives "/b.zip". new File(dir, "/b.zip") still
        // resolves inside dir, and checkLocalFile later stores the bare name.
        task.setFileName(url.substring(url.lastIndexOf("/")));
        return task;
    }

    /**
     * 检查已下载文件的有效性
     */
    private DownloadTask checkLocalFile(DownloadTask task) {
        String fileName = task.getFileName();
        long expectedSize = task.getExpectedSize();
        long downloadedSize = 0;
        File localFile;
        if (task.getType() == 0) {
            localFile = new File(storageDir, fileName);
        } else {
            localFile = new File(updateDir, fileName);
        }
        if (localFile.exists()) {
            downloadedSize = localFile.length();
            // A file at or above the expected size is deleted so the download restarts from zero.
            // A smaller file is resumed from its length. With an expected size of -1, any existing
            // file meets this test.
            if (downloadedSize >= expectedSize) {
                if (BookZipManager.deleteFile(localFile.getPath())) {
                    d.d("已存在文件: 删除已存在文件成功 ");
                    downloadedSize = 0;
                } else {
                    d.d("已存在文件: 删除已存在文件失败 ");
                    task.setSavePath(localFile.getPath());
                    onDownloadFailed(task);
                }
            }
        }
        task.setDownloadedSize(downloadedSize);
        task.setFileName(localFile.getName());
        return task;
    }

    private class DownloadEmitter implements h_2<DownloadTask> {
        private DownloadTask task;

        public DownloadEmitter(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void a(g_2<DownloadTask> t) throws IOException {
            String url = task.getUrl();
            long downloadedSize = task.getDownloadedSize();
            long expectedSize = task.getExpectedSize();
            InputStream is = null;
            FileOutputStream fos = null;
            t.a(task);
            // 从已下载的位置继续下载
            Request request = new Request.Builder()
                    .b("RANGE", "bytes=" + downloadedSize + "-" + expectedSize)
                    .a(url)
                    .build();
            // Registering the call lets cancelDownload abort it. With 1000 of 5000 bytes on disk,
            // the range sent is bytes=1000-5000.
            Call call = httpClient.newCall(request);
            downloadCalls.put(url, call);
            // OkHttp's execute blocks the current thread until headers arrive.
            Response response = call.execute();
            File localFile;
            if (task.getType() == 0) {
                localFile = new File(storageDir, task.getFileName());
            } else {
                localFile = new File(updateDir, task.getFileName());
            }

            task.setSavePath(localFile.getPath());
            try {
                is = response.body().byteStream();
                // Append mode keeps the bytes already on disk, so resumed data lands after them.
                fos = new FileOutputStream(localFile, true);
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    downloadedSize += len;
                    task.setDownloadedSize(downloadedSize);
                    t.a(task);
                }
                fos.flush();
                // Removed on normal end of stream. onDownloadFinished removes it again, which is
                // harmless.
                downloadCalls.remove(url);
            } finally {
                IoUtils.closeStreams(is, fos);
            }

            // The md5 of the whole file decides the outcome. On a mismatch the file is deleted and
            // a failure is posted.
            onDownloadFinished(task);
            t.s_();
        }
    }

    private void onDownloadFinished(DownloadTask task) {
        getDownloadCalls().remove(task.getUrl());
        if (checkMd5(task)) {
            onDownloadSuccess(task);
        } else {
            onDownloadFailed(task);
        }
    }

    private void onDownloadSuccess(DownloadTask downloadModel) {
        RxBus.get().post("tag.download.normal.file.success", downloadModel);
    }

    /**
     * Failure posts only the url, while success posts the whole task.
     */
    private void onDownloadFailed(DownloadTask downloadModel) {
        d.d("downloadFailHandle: 下载失败" + downloadModel.toString());
        if (BookZipManager.deleteFile(downloadModel.getSavePath())) {
            d.d("downloadFailHandle: 删除失败文件成功 ");
        } else {
            d.d("downloadFailHandle: 删除失败文件失败 ");
        }
        RxBus.get().post("tag.download.normal.file.failure", downloadModel.getUrl());
    }

    /**
     * The entry is removed even when no call was stored.
     */
    public void cancelDownload(String url) {
        Call call = downloadCalls.get(url);
        if (call != null) {
            call.cancel();
        }
        downloadCalls.remove(url);
    }

    /**
     * 获取目标文件大小
     */
    private long fetchContentLength(String url) {
        long contentLength = -1;
        Request request = new Request.Builder()
                .a(url)
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response != null && response.c()) {
                contentLength = response.body().contentLength();
                response.close();
            }
            // A zero length is reported as -1, the same as an unknown size or an error.
            return contentLength != 0 ? contentLength : -1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private boolean checkMd5(DownloadTask downloadTask) {
        String downloadMd5 = AppNativeHelper.getFileMd5(downloadTask.getSavePath());
        // A null computed md5, or any mismatch including a null expected md5, counts as failure.
        if (downloadMd5 == null || !downloadMd5.equals(downloadTask.getMd5())) {
            d.d("compareDownloadNormalFileMD5 fail: downloadMd5:" + downloadMd5 + "model:" + downloadTask.toString());
            return false;
        }
        return true;
    }
}
