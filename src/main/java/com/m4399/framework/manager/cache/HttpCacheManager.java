/*
 * Caches response text on disk, one file per key inside the application cache directory, with the
 * file name derived from the key by CipherHelper.encodeByMD5. getCache reads the raw text.
 * syncGetJsonCache parses that text on the calling thread and passes it to a callback.
 * asyncSaveCache hands the write to the RxJava IO scheduler, which calls syncSaveCacheBy.
 * clearCache removes the whole directory and every entry with it.
 */
package com.m4399.framework.manager.cache;

import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.net.CipherHelper;
import com.m4399.framework.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 接口返回数据的缓存：每个key一个文件，放在应用缓存目录的 http_cache 下
 */
public class HttpCacheManager {

    public interface IGetCacheCallback {
        /**
         * @param json 缓存解析出的对象，无缓存或不是JSON对象时为null
         * @param data 缓存的原文
         */
        void onCache(String key, JSONObject json, String data);
    }

    private static HttpCacheManager instance;

    /**
     * Creates the shared instance lazily; synchronized, so two threads calling at the same time
     * cannot create two instances.
     */
    public static synchronized HttpCacheManager getInstance() {
        if (instance == null) {
            instance = new HttpCacheManager();
        }
        return instance;
    }

    private File getDir() {
        return new File(BaseApplication.getApplication().getCacheDir(), "http_cache");
    }

    private File getFile(String key) {
        return new File(getDir(), CipherHelper.encodeByMD5(key));
    }

    /**
     * 缓存原文，没有时返回""
     */
    public String getCache(String key) {
        // A null or empty key returns the empty string without touching the disk.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return FileUtils.readFile(getFile(key).getAbsolutePath());
    }

    /**
     * 在当前线程读取缓存并回调
     */
    public void syncGetJsonCache(String key, IGetCacheCallback callback) {
        String data = getCache(key);
        JSONObject json = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                json = new JSONObject(data);
            } catch (Exception ignored) {
            }
        }
        // The callback runs on the calling thread in every case, including when nothing was
        // cached, and gets the raw text next to a json that may be null.
        callback.onCache(key, json, data);
    }

    public void syncSaveCacheBy(String key, String data) {
        // A null or empty key, or null data, is ignored; empty data is still written.
        if (TextUtils.isEmpty(key) || data == null) {
            return;
        }
        try {
            FileUtils.writeToFile(getFile(key), data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在IO线程保存
     */
    public void asyncSaveCache(final String key, final String data) {
        // observeOn moves the subscriber's call onto an IO thread, so this method returns before
        // the file is written. The key travels through the stream and the data is captured by the
        // closure.
        Observable.just(key).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String k) {
                syncSaveCacheBy(k, data);
            }
        });
    }

    public void clearCache() {
        // Removing the http_cache directory deletes every entry at once.
        FileUtils.deleteDir(getDir());
    }
}
