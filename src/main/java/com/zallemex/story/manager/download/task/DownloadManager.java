/*
 * Runs file downloads over OkHttp inside an RxJava chain and reports the outcome on RxBus.
 * startDownload cancels any call already held for the URL. Then, on an IO thread, it builds a
 * DownloadTask (asking the server for the content length), sizes any partial local file, and
 * streams the body into that file from the already-downloaded offset. The same task is emitted to
 * the observer on the main thread after every chunk. When the body ends, the file's md5 is
 * compared with the expected one, and either a success tag with the task or a failure tag with the
 * URL is posted. downloadCalls, keyed by URL, holds the in-flight calls shared by these steps and
 * cancelDownload.
 */
package com.zallemex.story.manager.download.task;

import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.manager.download.BookZipManager;
import com.zallemex.story.manager.download.IoUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import timber.log.Timber;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理类
 */
public class DownloadManager {
    /**
     * Type 0 files go to this directory, and every other type goes to updateDir.
     */
    private static File storageDir;
    private static File updateDir;
    private static DownloadManager instance;
    /**
     * Maps each URL to its running call; an entry is added just before a request executes and
     * removed after the body is read, in onDownloadFinished, or in cancelDownload.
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
     * Created once, lazily, with double-checked locking on the class.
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

    public void startDownload(String url, String md5, int storyId,
                              int type, DownloadObserver downloadObserver) {
        // Any call already running for this URL is cancelled and its entry removed, so the filter
        // below lets the new request through.
        if (downloadCalls.get(url) != null) {
            cancelDownload(url);
        }
        // subscribeOn puts every step, including the blocking content-length request, on the IO
        // scheduler, while observeOn delivers progress, errors and completion on the main thread.
        Observable.just(url)
                .filter(this::isNotDownloading)
                .flatMap((Function<String, ObservableSource<DownloadTask>>) s -> prepareDownload(md5, storyId, type, s))
                .map(this::checkLocalFile)
                .flatMap(this::createDownloadObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(downloadObserver);
    }

    private boolean isNotDownloading(String url) {
        return !downloadCalls.containsKey(url);
    }

    private ObservableSource<DownloadTask> prepareDownload(
            String md5, int storyId, int type, String s) {
        DownloadTask task = createTask(s, md5, storyId, type);
        return Observable.just(task);
    }

    private ObservableSource<DownloadTask> createDownloadObservable(DownloadTask task) {
        return Observable.create(new DownloadEmitter(task));
    }

    private DownloadTask createTask(String url, String md5, int storyId, int type) {
        DownloadTask task = new DownloadTask(url);
        task.setMd5(md5);
        task.setStoryId(storyId);
        task.setType(type);
        task.setExpectedSize(fetchContentLength(url));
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
            // A file at least as long as expected is treated as complete and deleted, so the
            // download restarts from zero; when the size is unknown (-1), any existing file
            // qualifies. A shorter file is kept and its length becomes the resume offset, e.g. 400
            // of 1000 bytes resumes at 400.
            if (downloadedSize >= expectedSize) {
                if (BookZipManager.delete(localFile.getPath())) {
                    Timber.w("已存在文件: 删除已存在文件成功 ");
                    downloadedSize = 0;
                } else {
                    Timber.w("已存在文件: 删除已存在文件失败 ");
                    // savePath is set first so that onDownloadFailed deletes this exact file.
                    task.setSavePath(localFile.getPath());
                    onDownloadFailed(task);
                }
            }
        }
        task.setDownloadedSize(downloadedSize);
        // Stores the bare name, e.g. "/b.zip" becomes "b.zip", which the emitter uses to rebuild
        // the same path.
        task.setFileName(localFile.getName());
        return task;
    }

    private class DownloadEmitter implements ObservableOnSubscribe<DownloadTask> {
        private DownloadTask task;

        public DownloadEmitter(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void subscribe(ObservableEmitter<DownloadTask> t) throws IOException {
            String url = task.getUrl();
            long downloadedSize = task.getDownloadedSize();
            long expectedSize = task.getExpectedSize();
            InputStream is = null;
            FileOutputStream fos = null;
            // The first emission carries the starting offset before any network work, so the
            // observer can show existing progress.
            t.onNext(task);
            // 从已下载的位置继续下载
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadedSize + "-" + expectedSize)
                    .url(url)
                    .build();
            Call call = httpClient.newCall(request);
            // Registered before execute so cancelDownload can reach the call while it blocks.
            downloadCalls.put(url, call);
            // This call blocks; an IOException, including one caused by cancellation, leaves
            // subscribe and reaches the observer's onError, skipping the md5 check.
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
                // Append mode places resumed bytes after those already on disk.
                fos = new FileOutputStream(localFile, true);
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    downloadedSize += len;
                    task.setDownloadedSize(downloadedSize);
                    // Progress is reported after each read of up to 2048 bytes, re-emitting the
                    // same task object.
                    t.onNext(task);
                }
                fos.flush();
                downloadCalls.remove(url);
            } finally {
                IoUtils.closeQuietly(is, fos);
            }

            // The md5 verdict is posted on RxBus before the observer gets onComplete.
            onDownloadFinished(task);
            t.onComplete();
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

    private void onDownloadFailed(DownloadTask downloadModel) {
        Timber.w("downloadFailHandle: 下载失败" + downloadModel.toString());
        // Removing the saved file means the next attempt starts from zero instead of resuming
        // corrupt data.
        if (BookZipManager.delete(downloadModel.getSavePath())) {
            Timber.w("downloadFailHandle: 删除失败文件成功 ");
        } else {
            Timber.w("downloadFailHandle: 删除失败文件失败 ");
        }
        RxBus.get().post("tag.download.normal.file.failure", downloadModel.getUrl());
    }

    /**
     * Cancelling also frees the URL key, letting a later startDownload for it proceed.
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
        // Uses a full GET and reads the body's declared length; an unsuccessful response, an
        // exception, or a length of 0 all yield -1.
        long contentLength = -1;
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                contentLength = response.body().contentLength();
                response.close();
            }
            return contentLength != 0 ? contentLength : -1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private boolean checkMd5(DownloadTask downloadTask) {
        String downloadMd5 = AppNativeHelper.getFileMd5(downloadTask.getSavePath());
        // A null result or any mismatch, compared case-sensitively with the task's md5, counts as
        // failure.
        if (downloadMd5 == null || !downloadMd5.equals(downloadTask.getMd5())) {
            Timber.w("compareDownloadNormalFileMD5 fail: downloadMd5:" + downloadMd5 + "model:" + downloadTask.toString());
            return false;
        }
        return true;
    }
}
