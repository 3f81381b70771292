/*
 * Downloads story resources into hidden app folders, a zip for type 0 and an mp3 for type 1,
 * resuming partial files. It then checks the MD5, unzips zips, saves the item to the story
 * database and posts success or failure on the RxBus. A start call claims the URL in callMap and
 * builds a DownloadModel with the remote size. It sets the resume offset from any file on disk,
 * then runs a DownloadEmitter that streams bytes and reports progress. Work runs on the io
 * scheduler and observer callbacks on the main thread; other methods look up saved files, delete
 * paths and refresh charge data.
 */
package com.zallemex.story.manager.download;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import log.util.Logger;

import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.database.StoryDatabase;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.ZipUtils;
import com.zallemex.story.helper.AuthHeaders;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.myresource.provider.TagChargeStatusProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    private static DownloadManager instance;
    /**
     * Maps a download URL to its running OkHttp call; removing the key frees the URL for a new
     * download.
     */
    private HashMap<String, Call> callMap = new HashMap<>();
    /**
     * Maps resource id to the emitter of its current transfer. The emitter constructor adds it and
     * completion removes it, so a second download of the same id replaces the entry.
     */
    private HashMap<String, DownloadEmitter> emitters = new HashMap<>();
    /**
     * One client shared by the size probe and every transfer.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().build();

    // Audio files + .nomedia -> name of md5 (encoded)
    private static File audioDir = FileUtils.getDir("", "/.nomedia/.audio/");

    // Book files -> name of resource_id
    private static File bookDir = FileUtils.getDir("", "/.nomedia/.book/");

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the second
     * null check stops two threads that both passed the first check from each creating one.
     */
    public static DownloadManager getInstance() {

        if (DownloadManager.instance == null) {

            synchronized (DownloadManager.class) {
                if (DownloadManager.instance == null)
                    DownloadManager.instance = new DownloadManager();
            }
        }

        return DownloadManager.instance;
    }

    private DownloadManager() {

    }

    /**
     * Downloads the item's sound URL. The observer gets the model once before any bytes and again
     * after each chunk. It returns with no observer call when the resource id is already in the
     * download list.
     */
    public void startDownload(final StoryListItemModel model,
                              final AbstractDownloadObserver observer) {

        model.setDownloadUrl(model.getSoundUrl());

        if (ConfigManager.getInstance().getDownloadStoryIds().contains(model.getResourceId())) {

            Logger.info("download: \u4e0b\u8f7d\u8d44\u6e90\u5df2\u5b58\u5728");
            return;
        }

        final DownloadManager manager = this;
        // A sound URL that already points into this app's own audio folder needs no transfer, so
        // the item is only written to the database and success or failure is posted.
        boolean audioDownloaded = (
                model.getDownloadUrl().contains("/.nomedia/.audio/") &&
                model.getDownloadUrl().contains(BunnyEarsStoryApplication.getInstance().getPackageName()));

        if (audioDownloaded) {

            final DownloadModel dModel = toDownloadModel(model);
            saveAndNotify(dModel);

        } else {

            updateTaskStatus(model.getResourceId());
            Observable.just(model.getDownloadUrl())
                    .filter(s -> manager.shouldDownload(s))
                    .flatMap((Function<String, ObservableSource<DownloadModel>>) s -> manager.createPathObservable(model, s))
                    .map(downloadModel -> manager.checkExistingFile(downloadModel))
                    .flatMap((Function<DownloadModel, ObservableSource<DownloadModel>>) downloadModel -> manager.createDownloadObservable(downloadModel))
                    .doOnError(e -> manager.removeCall(model.getDownloadUrl()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(observer);
        }
    }

    /**
     * Claims the URL under the callMap lock, so only the first of two concurrent starts for the
     * same URL proceeds; it returns false while a claim is held.
     */
    private boolean shouldDownload(final String url) {
        synchronized (callMap) {
            if (callMap.containsKey(url)) {
                return false;
            }
            // A null value marks the URL as in flight until the download stores its call.
            callMap.put(url, null);
            return true;
        }
    }

    private ObservableSource<DownloadModel> createPathObservable(final StoryListItemModel model,
                                                        final String path) {

        return Observable.just(toDownloadModel(model));
    }

    /**
     * Each subscription runs one DownloadEmitter, which registers itself in emitters when
     * constructed.
     */
    private ObservableSource<DownloadModel> createDownloadObservable(final DownloadModel model) {

        return Observable.create(new DownloadManager.DownloadEmitter(model));
    }

    public void startDownloadTo(final StoryListItemModel model,
                                final String path,
                                final AbstractDownloadObserver observer) {

        model.setDownloadUrl(path);

        if (ConfigManager.getInstance().getDownloadStoryIds().contains(model.getResourceId())) {

            Logger.info("download: \u4e0b\u8f7d\u8d44\u6e90\u5df2\u5b58\u5728");
            return;
        }

        final DownloadManager manager = this;
        updateTaskStatus(model.getResourceId());
        Observable.just(model.getDownloadUrl())
                .filter(s -> manager.shouldDownloadPath(s))
                .flatMap((Function<String, ObservableSource<DownloadModel>>) s -> manager.createPathObservableTo(model, s))
                .map(downloadModel -> manager.checkExistingFile(downloadModel))
                .flatMap((Function<DownloadModel, ObservableSource<DownloadModel>>) downloadModel -> manager.createDownloadObservableTo(downloadModel))
                .doOnError(e -> manager.removeCall(model.getDownloadUrl()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(observer);
    }

    /**
     * Uses the same claim map as shouldDownload, so a path and a URL with identical text block
     * each other.
     */
    private boolean shouldDownloadPath(final String path) {
        return shouldDownload(path);
    }

    private ObservableSource<DownloadModel> createPathObservableTo(final StoryListItemModel model,
                                                          final String path) {

        return Observable.just(toDownloadModel(model));
    }

    private ObservableSource<DownloadModel> createDownloadObservableTo(final DownloadModel model) {

        return Observable.create(new DownloadManager.DownloadEmitter(model));
    }

    private DownloadModel toDownloadModel(final StoryListItemModel model) {

        DownloadModel dModel = new DownloadModel(model);

        if (dModel.getType() == 0) {
            // for book, download a zip file.
            dModel.setFileLastSuffix(".zip");
            dModel.setFileName(dModel.getResourceId());

        } else if (dModel.getType() == 1) {
            // for audio, download a mp3 file.
            dModel.setFileLastSuffix(".mp3");
            dModel.setFileName(dModel.getMd5());
        }

        long fileLength = 0;
        if (!model.getDownloadUrl().startsWith("file://")) {

            fileLength = getRemoteFileSize(model.getDownloadUrl());
        }

        dModel.setFileSaveName(dModel.getFileName() + dModel.getFileLastSuffix());
        dModel.setTotal(fileLength);

        return dModel;
    }

    /**
     * Called after each transfer and on errors; removing an absent key does nothing.
     */
    public void removeCall(final String url) {

        synchronized (callMap) {
            callMap.remove(url);
        }
    }

    /**
     * Returns the live map itself, so callers see entries appear and vanish as downloads start and
     * finish.
     */
    public HashMap<String, DownloadEmitter> getEmitters() {
        return emitters;
    }

    public String getAudioUri(final String md5, final String def) {

        com.danikula.videocache.file.Md5FileNameGenerator encoder = new com.danikula.videocache.file.Md5FileNameGenerator();
        String path = encoder.generate(md5);

        File file = new File(audioDir, path);
        return file.exists() ? Uri.fromFile(file).toString() : def;
    }

    /**
     * Looks for resourceId plus .mp3 in the audio folder; an empty or null id returns def without
     * touching the disk.
     */
    public String getMp3Uri(final String resourceId, final String def) {

        if(TextUtils.isEmpty(resourceId)){
            return def;
        }

        File file = new File(audioDir, resourceId + ".mp3");
        return file.exists() ? Uri.fromFile(file).toString() : def;
    }

    /**
     * Looks in the per-resource subfolder of the book folder, where unzipModel extracts a type 0
     * archive, for the file whose name the generator derives from md5.
     */
    public String getBookUri(final String md5, final String resourceId, final String def) {

        File sub = FileUtils.getDir("", "/.nomedia/.book/" + resourceId);
        com.danikula.videocache.file.Md5FileNameGenerator encoder = new com.danikula.videocache.file.Md5FileNameGenerator();
        String path = encoder.generate(md5);

        File file = new File(sub, path);
        return file.exists() ? Uri.fromFile(file).toString() : def;
    }

    /**
     * Sets the resume offset from any file already saved under the save name. With total 1000 and
     * 400 bytes on disk, the download resumes at 400; with 1000 or more bytes, the file is deleted
     * and the download restarts at 0. A total of -1 or 0 makes every existing file count as
     * complete, so it is deleted.
     */
    private DownloadModel checkExistingFile(final DownloadModel model) {

        File dir = null;
        if (model.getType() == 0) {
            dir = bookDir;

        } else if (model.getType() == 1) {
            dir = audioDir;
        }

        long progress = 0;
        long total = model.getTotal();

        // fileInside may throw IllegalArgumentException here, which the stream delivers as
        // onError.
        File file = fileInside(dir, model.getFileSaveName());
        if (file.exists()) {

            progress = file.length();
            if (progress >= total) {

                // If the full file cannot be removed, a failure is posted for the UI, yet the
                // model still goes on with progress equal to the file length.
                if (this.deletePath(file.getPath())) {
                    Logger.debug("downloadFailHandle: \u5220\u9664\u5df2\u5b58\u5728\u6587\u4ef6\u6210\u529f ");
                    progress = 0;
                } else {
                    Logger.debug("downloadFailHandle: \u5220\u9664\u5df2\u5b58\u5728\u6587\u4ef6\u5931\u8d25 ");
                    //删除失败，通知UI更新数据
                    model.setFilePath(file.getPath());
                    onDownloadFailed(model);
                }
            }
        }

        model.setProgress(progress);
        return model;
    }

    /**
     * Throws IllegalArgumentException unless the canonical path of name under dir lies inside dir,
     * so a name like ../x is rejected. The added separator stops a sibling folder whose name
     * begins with dir's name. A null dir, from a type other than 0 or 1, returns the file
     * unchecked; an IOException while resolving also ends in the exception.
     */
    private static File fileInside(final File dir, final String name) {

        File file = new File(dir, name);
        if (dir == null) {
            return file;
        }
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("File name outside of directory: " + name);
    }

    /**
     * Sends a full GET with the auth headers, reads the length from the reply headers and closes
     * the reply. Returns -1 when the request throws, the reply is not 2xx, or the length is 0 or
     * unknown.
     */
    private long getRemoteFileSize(final String url) {

        long fileLength = -1;
        Map<String, String> headerMap = AuthHeaders.getHeaders();
        Request.Builder builder = new Request.Builder();

        // Null header values are skipped because OkHttp's builder rejects them.
        Iterator<String> iterator = headerMap.keySet().iterator();
        while (iterator.hasNext()) {

            String key = iterator.next();
            String value = headerMap.get(key);
            if (value != null) {
                builder.addHeader(key, value);
            }
        }

        Request request = builder.url(url).build();
        try {
            Response response = this.httpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                fileLength = response.body().contentLength();
            }
            if (response != null) {
                response.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileLength == 0 ? -1 : fileLength;
    }

    /**
     * Hashes the saved file and compares the result with the model's md5 by exact, case-sensitive
     * equality; a null hash fails.
     */
    private boolean verifyMd5(final DownloadModel model) {

        String downloadMd5 = AppNativeHelper.getFileMd5(model.getFilePath());
        boolean flag = downloadMd5 != null && downloadMd5.equals(model.getMd5());

        if (!flag) {
            Logger.debug("compareDownloadFileMD5 fail: " + "downloadMd5:" + downloadMd5 + "model:" + model.toString());
        }

        return flag;
    }

    /**
     * Runs on the transfer thread before the observer's onComplete. The emitter entry is dropped
     * first. A verified zip is unzipped and saved, and a verified mp3 is saved directly. A
     * mismatch deletes the file and posts failure, while a verified model of any other type posts
     * nothing.
     */
    private void onDownloadComplete(final DownloadModel model) {

        emitters.remove(model.getResourceId());
        if (this.verifyMd5(model)) {

            if (model != null && model.getType() == 0) {
                // for book, unzip zip file.
                unzipModel(model, new ThreadCallback() {
                    @Override
                    public void onCompleted(Object param) {
                        onResult((Integer)param);
                    }

                    // The unzip status is not read; reaching this point is what triggers the save.
                    public void onResult(Integer status) {
                        saveAndNotify(model);
                    }
                });

            } else if (model != null && model.getType() == 1) {
                // for audio, just save to db.
                saveAndNotify(model);
            }

        } else {

            onDownloadFailed(model);
        }
    }

    /**
     * Deletes whatever is at filePath, file or folder, then posts the resource id under the
     * failure tag whether or not the delete worked.
     */
    private void onDownloadFailed(final DownloadModel model) {

        Logger.debug("downloadFailHandle: \u4e0b\u8f7d\u5931\u8d25" + model.toString());
        //删除下载不完整的文件
        if (this.deletePath(model.getFilePath())) {
            Logger.debug("downloadFailHandle: \u5220\u9664\u5931\u8d25\u6587\u4ef6\u6210\u529f ");
        } else {
            Logger.debug("downloadFailHandle: \u5220\u9664\u5931\u8d25\u6587\u4ef6\u5931\u8d25 ");
        }
        //通知UI更新下载失败
        RxBus.get().post("tag.download.failure", model.getResourceId());
    }

    /**
     * Posts the resource id under the success tag for listeners on the bus.
     */
    private void onDownloadSuccess(final DownloadModel model) {

        Logger.debug("downloadSuccessHandle: \u4e0b\u8f7d\u6210\u529f" + model.toString());
        //通知UI更新下载成功
        RxBus.get().post("tag.download.success", model.getResourceId());
    }

    /**
     * A positive row id or row count posts success. Anything else, including 0 rows updated, posts
     * failure and deletes filePath.
     */
    private void saveAndNotify(final DownloadModel model) {

        DownloadManager.this.saveModelAndNotify(model, new ThreadCallback() {
            @Override
            public void onCompleted(Object param) {
                onResult((Integer)param);
            }

            public void onResult(Integer status) {

                if (status > 0) {

                    onDownloadSuccess(model);

                } else {

                    onDownloadFailed(model);
                }
            }
        });
    }

    /**
     * Inserts first, and when the insert reports row id -1, updates the row with the same resource
     * id instead. If the insert returns 7, the callback gets 7; if it returns -1 and the update
     * changes 1 row, the callback gets 1. The download id cache is refreshed after each database
     * step, so startDownload sees the new id.
     */
    private void saveModelAndNotify(final DownloadModel model,
                                    final ThreadCallback<Integer> callback) {

        this.insertModel(model, new ThreadCallback() {
            @Override
            public void onCompleted(Object param) {
                onResult((Long)param);
            }

            public void onResult(Long status) {
                Logger.info("saveStoryItemModelToSqlLite onCompleted param: " + status);
                ConfigManager.getInstance().refreshDownloadStoryIds();
                if (status == -1) {

                    updateModel(model, new ThreadCallback() {
                        @Override
                        public void onCompleted(Object param) {
                            onResult((Long)param);
                        }

                        public void onResult(Long status) {
                            Logger.info("updateStoryItemModelToSqlLite onCompleted param: " + status);
                            ConfigManager.getInstance().refreshDownloadStoryIds();
                            callback.onCompleted(status.intValue());
                        }
                    });

                } else {

                    callback.onCompleted(status.intValue());
                }
            }
        });
    }

    /**
     * Extracts the zip into a folder named fileName inside the book folder, after fileInside
     * checks that name; an escaping name posts failure without unzipping. The callback is called,
     * with 1, only when the unzip succeeds, after the zip is deleted. A failed unzip posts failure
     * instead.
     */
    private void unzipModel(final DownloadModel model,
                            final ThreadCallback<Integer> callback) {

        String outDir = bookDir + "/" + model.getFileName();
        try {
            fileInside(bookDir, model.getFileName());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onDownloadFailed(model);
            return;
        }
        ZipUtils.unzipAsync(model.getFilePath(),
            outDir, "", new ZipUtils.UnzipCallback() {
                @Override
                public void onSuccess() {
                    Logger.info("onUnZipComplete: ");
                    //删除下载成功的压缩文件
                    boolean deleteSuccess = DownloadManager.this.deletePath(model.getFilePath());
                    if (deleteSuccess) {
                        Logger.debug("downloadFailHandle: \u5220\u9664zip\u6587\u4ef6\u6210\u529f ");
                    } else {
                        Logger.debug("downloadFailHandle: \u5220\u9664zip\u6587\u4ef6\u5931\u8d25 ");
                    }

                    callback.onCompleted(1);
                }

                @Override
                public void onFailure() {
                    Logger.info("onUnZipError: ");
                    onDownloadFailed(model);
                }
            }
        );
    }

    /**
     * Inserts into the book table; saveModelAndNotify reads a result of -1 as a cue to update the
     * existing row.
     */
    public void insertModel(DownloadModel model, ThreadCallback<Long> callback) {

        Logger.info("saveStoryItemModel: " + model.toString());
        StoryDatabase.getInstance().insert(
                StoryDatabase.getInstance().bookUri,
                this.toContentValues(model),
                callback
        );
    }

    /**
     * Overwrites every column from toContentValues, create_time included, in the row matching the
     * resource id.
     */
    public void updateModel(DownloadModel model, ThreadCallback<Long> callback) {

        StoryDatabase.getInstance().update(
                StoryDatabase.getInstance().bookUri,
                this.toContentValues(model),
                "resource_id = ?",
                new String[] { model.getResourceId() }, callback);
    }

    /**
     * Updates only charge, chargeStatus and watch_num for each model's row. No callback is passed,
     * so results are not reported; an empty list does nothing.
     */
    public void updateChargeInfo(List<DownloadModel> list) {
        for( DownloadModel model : list ){
            ContentValues values = new ContentValues();
            values.put("charge", model.getCharge());
            values.put("chargeStatus", model.isChargeStatus());
            values.put("watch_num", model.getWatchNum());
            StoryDatabase.getInstance().update(
                    StoryDatabase.getInstance().bookUri,
                    values,
                    "resource_id = ?",
                    new String[] { model.getResourceId() }, null);
        }
    }

    /**
     * create_time is the save time in whole seconds, so 5,999 ms since the epoch is stored as 5.
     * Download-only fields such as progress and filePath are not stored.
     */
    private ContentValues toContentValues(DownloadModel model) {

        ContentValues values = new ContentValues();

        values.put("resource_id", model.getResourceId());
        values.put("name", model.getName());
        values.put("type", model.getType());
        values.put("image_url", model.getImageUrl());
        values.put("sound_url", model.getSoundUrl());
        values.put("time", model.getTime());
        values.put("watch_num", model.getWatchNum());
        values.put("sort", model.getSort());
        values.put("uploader", model.getUploader());
        values.put("create_time", System.currentTimeMillis() / 1000);
        values.put("charge", model.getCharge());
        values.put("chargeStatus", model.isChargeStatus());
        values.put("md5", model.getMd5());

        return values;
    }

    /**
     * Returns false when nothing exists at the path; otherwise it deletes a file directly or a
     * folder recursively.
     */
    public boolean deletePath(String path) {
        File file = new File(path);
        if (file.exists() == false) {
            return false;

        } else {
            if (file.isFile()) {
                return this.deleteFile(path);
            } else {
                return this.deleteDirectory(path);
            }
        }
    }

    /**
     * True only when the path is an existing regular file and the delete succeeds.
     */
    public boolean deleteFile(String path) {

        boolean flag = false;
        File file = new File(path);
        if ((file.isFile()) && (file.exists())) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Deletes the contents depth-first and stops at the first entry that cannot be deleted,
     * returning false and leaving the rest in place. The folder itself goes last, since a
     * non-empty folder cannot be deleted.
     */
    public boolean deleteDirectory(String dirPath) {

        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }

        File dirFile = new File(dirPath);
        if ((dirFile.exists() == false) || (dirFile.isDirectory() == false)) {
            return false;
        }

        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = this.deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                flag = this.deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }

        return dirFile.delete();
    }

    /**
     * Passes the resource id to the page navigator before each new transfer starts.
     */
    private void updateTaskStatus(final String resourceId) {

        PageNavigator.getInstance().open(resourceId, 3);
    }

    /**
     * Performs one transfer per subscription. It reports progress by emitting the same
     * DownloadModel instance after each chunk, so observers see its fields change in place.
     */
    public class DownloadEmitter implements ObservableOnSubscribe<DownloadModel> {

        private DownloadModel model;

        public DownloadEmitter(final DownloadModel model) {

            this.model = model;
            // Registering at stream assembly makes the download visible in emitters, keyed by
            // resource id, before any bytes move.
            DownloadManager.this.emitters.put(model.getResourceId(), this);
        }

        @Override
        public void subscribe(ObservableEmitter<DownloadModel> emitter) throws IOException {

            String url = this.model.getDownloadUrl();
            long progress = this.model.getProgress();
            long total = this.model.getTotal();
            // This first emission hands the observer the model with its resume offset before the
            // transfer begins.
            emitter.onNext(this.model);

            if (url.startsWith("file://")) {

                this.downloadFromLocal(emitter, url, progress);

            } else {

                this.downloadFromNetwork(emitter, url, progress, total);
            }
        }

        private void downloadFromNetwork(ObservableEmitter<DownloadModel> emitter,
                                         String url, long progress, long total) throws IOException {

            InputStream is = null;
            FileOutputStream fos = null;

            Map<String, String> headerMap = AuthHeaders.getHeaders();
            Request.Builder builder = new Request.Builder();

            Iterator<String> iterator = headerMap.keySet().iterator();
            while (iterator.hasNext()) {

                String key = iterator.next();
                String value = headerMap.get(key);
                if (value != null) {
                    builder.addHeader(key, value);
                }
            }

            // Asks for bytes from the saved offset to total; a partial-content reply is appended to the file.
            // Offset 400 with total 1000 sends "bytes=400-1000", continuing the partial file.
            Request request = builder.addHeader("RANGE", "bytes=" + progress + "-" + total)
                .url(url)
                .build();

            // Replacing the null claim with the real call keeps the URL claimed while the request
            // runs.
            Call call = DownloadManager.this.httpClient.newCall(request);
            synchronized (DownloadManager.this.callMap) {
                DownloadManager.this.callMap.put(url, call);
            }

            Response response;
            // A failed request frees the URL before the exception reaches the stream as onError.
            try {
                response = call.execute();
            } catch (IOException e) {
                DownloadManager.this.removeCall(url);
                throw e;
            }
            File dir = null;
            if (this.model.getType() == 0) {
                dir = bookDir;

            } else if (this.model.getType() == 1) {
                dir = audioDir;
            }

            // The folder follows the type. This path is what onDownloadComplete hashes, and what a
            // failure deletes.
            File file = fileInside(dir, this.model.getFileSaveName());
            this.model.setFilePath(file.getPath());

            try {
                // A non-2xx reply is closed and turned into an IOException; the finally block
                // still frees the URL.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected response code " + response.code());
                }
                // Only a partial-content reply continues the file; a full body replaces it.
                boolean append = response.code() == 206;
                if (!append) {
                    // With a full body, progress counts from the file's start. If a download asked
                    // for bytes from 400 and gets a 200 reply, progress ends at the body length,
                    // not at 400 plus it.
                    progress = 0;
                }
                is = response.body().byteStream();
                fos = new FileOutputStream(file, append);

                // Reads in 2048-byte chunks and emits after each one, so a 1,048,576-byte file
                // gives at least 512 progress events.
                byte[] buf = new byte[2048];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    progress += len;
                    this.model.setProgress(progress);
                    emitter.onNext(this.model);
                }
                fos.flush();

            } finally {

                // 下载完成
                DownloadManager.this.removeCall(url);
                // The URL is freed and both streams closed whether the copy finished or threw.
                IoUtils.closeQuietly(is, fos);
            }

            // Reached only when every byte was copied; an exception skips completion handling and
            // onComplete and surfaces as onError.
            DownloadManager.this.onDownloadComplete(this.model);
            emitter.onComplete();
        }

        // Copies a local file:// source into the audio directory, resuming at the given offset.
        private void downloadFromLocal(ObservableEmitter<DownloadModel> emitter,
                                       String url, long progress) throws IOException {

            // No HTTP call exists here, so the claim keeps a null value for the length of the
            // copy.
            synchronized (DownloadManager.this.callMap) {
                DownloadManager.this.callMap.put(url, null);
            }

            // The destination is the audio folder whatever the model's type.
            File dir = audioDir;
            File file = fileInside(dir, this.model.getFileSaveName());
            this.model.setFilePath(file.getPath());

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = new FileInputStream(url.replace("file://", ""));
                // Skipping the offset and appending continues the partial file: offset 400 of a
                // 1000-byte source copies bytes 400 to 999.
                is.skip(progress);
                fos = new FileOutputStream(file, true);

                byte[] buf = new byte[2048];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    progress += len;
                    this.model.setProgress(progress);
                    emitter.onNext(this.model);
                }
                fos.flush();

            } finally {

                // 下载完成
                DownloadManager.this.removeCall(url);
                IoUtils.closeQuietly(is, fos);
            }

            DownloadManager.this.onDownloadComplete(this.model);
            emitter.onComplete();
        }
    }

    /**
     * Loads charge status through TagChargeStatusProvider for every downloaded id, joined with
     * commas (ids a and b give "a,b"). Does nothing when offline or when no ids are stored.
     */
    public void refreshMyResource() {

        if (!NetworkStatusManager.checkIsAvalible()) {

            return;
        }

        if (ConfigManager.getInstance().getDownloadStoryIds() == null ||
            ConfigManager.getInstance().getDownloadStoryIds().isEmpty()) {

            return;
        }

        TagChargeStatusProvider tagChargeStatusProvider = new TagChargeStatusProvider();
        tagChargeStatusProvider.setIds(StringUtils2.join(ConfigManager.getInstance().getDownloadStoryIds(), ","));
        tagChargeStatusProvider.loadData(null);
    }
}
