/*
 * Uploads a file to a server unless a check by name and MD5 already succeeds. upload() hashes the
 * file off the main thread, then runs the existence check; a success reports the returned uri,
 * while one failure type starts a chunked upload. Each 1 MiB chunk becomes a task on a pool of
 * five threads, and once every chunk has reported in, a merge request asks the server to join them
 * and its uri goes to the callback. The single instance shares one callback, one HTTP client and
 * one list of uploaded chunk numbers.
 */
package com.zallemex.story.book.upload;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.application.BunnyEarsStoryApplication;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChunkUploader {
    private static ChunkUploader instance;
    private OkHttpClient client;
    private int threadCount = 5;
    private ExecutorService executor;
    private int chunkSize = 1024 * 1024;
    private List<String> pendingFiles;
    private List<Integer> uploadedChunks;
    private UploadCallback callback;

    private ChunkUploader() {
        initClient();
        executor = Executors.newFixedThreadPool(threadCount);
        pendingFiles = new ArrayList<>();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public static ChunkUploader getInstance() {
        // The class lock makes concurrent first calls create just one instance.
        synchronized (ChunkUploader.class) {
            if (instance == null) {
                instance = new ChunkUploader();
            }
        }
        return instance;
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        client = builder.build();
    }

    public void enqueue(UploadTask task) {
        if (task == null) {
            return;
        }
        task.setHttpClient(client);
        task.setStatus(1);
        executor.submit(task);
    }

    // Splits the file into chunks and queues one upload task per chunk.
    private void uploadFile(String path, String fileName) {
        int blobCount = ChunkFileUtils.countChunks(path, chunkSize);
        // Replaced on each chunked upload; every task reports into whichever list is current
        // through taskListener.
        uploadedChunks = new ArrayList<>();
        for (int i = 0; i < blobCount; i++) {
            UploadTask.Builder builder = new UploadTask.Builder();
            builder.setFilePath(path);
            builder.setFileName(fileName);
            builder.setUploadUrl(buildUrl("app/android/v1.1/file/PatchUpload.html"));
            // Blob numbers run from 1 to blobCount, not from 0.
            builder.setBlobNum(i + 1);
            builder.setTotalBlobNum(blobCount);
            builder.setChunkSize(chunkSize);
            builder.setListener(taskListener);
            enqueue(builder.build());
        }
        // The path is recorded only after its tasks are queued, so upload() skips it from here
        // until removeFile() is called. A zero-length file queues no tasks, so no merge or
        // callback follows.
        pendingFiles.add(path);
    }

    public void removeFile(String path) {
        pendingFiles.remove(path);
    }

    private String buildUrl(String uri) {
        // Joins the API host and the relative path with a slash, giving
        // host/app/android/v1.1/file/PatchUpload.html for the chunk endpoint.
        return String.format(Locale.CHINA, "%s/%s", BaseApplication.getApplication().getServerHostManager().getApiServerHost(3), uri);
    }

    public void upload(final String path, final String fileName) {
        if (pendingFiles.contains(path)) {
            return;
        }
        final ChunkUploader that = this;

        // The MD5 is computed on the io scheduler and checkExist runs on the main thread; a
        // hashing error goes to notifyFailure.
        Observable.just(path)
                .map(ChunkUploader::md5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(md5 -> {
                    that.checkExist(fileName, path, md5);
                }, error -> that.notifyFailure(error));
    }

    private static String md5(String p) {
        return AppNativeHelper.getFileMd5(p);
    }

    private void checkExist(String fileName, String path, String md5) {
        final FileExistCheck check = new FileExistCheck();
        check.setFileName(fileName);
        check.setFileMd5(md5);
        check.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // A success from the existence check ends the flow with the server's uri, and
                    // no chunk is sent.
                    callback.onSuccess(check.getUri());
                }
            }

            @Override
            public void onFailure(Throwable error, int type, String content, int code, JSONObject info) {
                // Type 99 starts the chunked upload of the file.
                if (type == 99) {
                    uploadFile(path, fileName);
                } else if (callback != null) {
                    callback.onFailure(HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), error, type, content));
                }
            }

            @Override
            public void onBefore() {

            }
        });
    }

    private void notifyFailure(Throwable error) {
        if (callback != null) {
            // Only the throwable's message is passed on, and that message may be null.
            callback.onFailure(error.getMessage());
        }
    }

    private UploadListener taskListener = new UploadListener() {
        @Override
        public void onStatusChanged(UploadTask uploadTask, int i, String err) {
            if (callback != null) {
                callback.onFailure(err);
            }
        }

        @Override
        public void onBlobUploaded(UploadTask uploadTask, int chunk) {
            Logger.log("chunk = %s, mLoadingTasks = %s", chunk, uploadedChunks);
            uploadedChunks.add(chunk);
            // Completion is counted, not checked by number: with 3 chunks the merge starts on the
            // third report, whichever chunk it is.
            if (uploadedChunks.size() ==  uploadTask.getTotalBlobNum()) {
                Logger.log( "所有文件上传完毕.....");
                mergeChunks(uploadTask);
            }
        }

        @Override
        public void onUploadSuccess(UploadTask uploadTask, String uri) {

        }
    };

    private void mergeChunks(UploadTask task) {
        final FileMergeRequest request = new FileMergeRequest();
        request.setFileName(task.getFileName());
        // Name and count come from the task that completed the set; they are the same for every
        // task of one file.
        request.setBlobCount(task.getTotalBlobNum());
        request.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // The uri from the merge response is the final result of the chunked path.
                    callback.onSuccess(request.getUri());
                }
            }

            @Override
            public void onFailure(Throwable error, int type, String content, int code, JSONObject info) {
                if (callback != null) {
                    callback.onFailure(HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), error, type, content));
                }
            }

            @Override
            public void onBefore() {

            }
        });
    }
}
