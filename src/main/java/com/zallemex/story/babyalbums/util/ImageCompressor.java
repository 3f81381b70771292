/*
 * Compresses a list of image files off the main thread and reports the compressed files through a
 * CompressCallback on the main thread. compressAll runs getCompressedFile for each path on the
 * RxJava io scheduler. getCompressedFile checks a per-instance cache mapping source path to
 * compressed path before it calls compressFile. Subclasses override compressFile to change the
 * compression settings.
 */
package com.zallemex.story.babyalbums.util;

import android.content.Context;
import android.text.TextUtils;

import com.zallemex.story.vendor.imagecompress.DefaultSampleSizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片压缩基类
 */
public class ImageCompressor {
    protected Context context;
    private CompressCallback callback;
    /**
     * 内存缓存
     */
    private Map<String, String> compressedCache = new android.support.v4.util.ArrayMap<>(32);

    public ImageCompressor(Context context) {
        this.context = context;
    }

    /**
     * 压缩图片
     */
    public void compressAll(List<String> path) {
        io.reactivex.Observable.just(path).map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) {
                // Output keeps the input order with one entry per path; a failed image adds null
                // rather than stopping the batch.
                return compressToFiles((List<String>) o);
            }

            public List<File> compressToFiles(List<String> photos) {
                List<File> result = new ArrayList<>();
                for (String photo : photos) {
                    result.add(getCompressedFile(photo));
                }
                return result;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) {
                        // The callback is read when results arrive, so setCallback may follow
                        // compressAll as long as it runs before delivery.
                        if (ImageCompressor.this.callback != null) {
                            ImageCompressor.this.callback.onSuccess(files);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (ImageCompressor.this.callback != null) {
                            ImageCompressor.this.callback.onError(throwable);
                        }
                    }
                });
    }

    public File getCompressedFile(String photo) {
        File file = null;
        try {
            // A missing or empty cache entry means the file has not been compressed yet.
            String path = compressedCache.get(photo);
            if (TextUtils.isEmpty(path)) {
                file = compressFile(photo);
                if (file != null) {
                    compressedCache.put(photo, file.getAbsolutePath());
                }
            } else {
                file = new File(path);
            }

        } catch (IOException e) {
            // Errors are logged and the method returns null, so callers must allow for a null
            // file.
            timber.log.Timber.e("ImageCompressor compress error: %s", e.getMessage());

        } catch (Exception e) {
            timber.log.Timber.e("ImageCompressor compress error: %s", e.getMessage());
        }
        return file;
    }

    protected File compressFile(String photo) throws IOException {
        // Uses a threshold of 50, quality 60 and the default sample sizing, and leaves the output
        // format to the builder.
        return com.zallemex.story.vendor.imagecompress.ImageCompressor.newBuilder(context)
                .setThreshold(50)
                .setSampleSizeStrategy(new DefaultSampleSizer())
                .setQuality(60)
                .compress(photo);
    }

    public ImageCompressor setCallback(CompressCallback callback) {
        this.callback = callback;
        return this;
    }


    public interface CompressCallback {
        void onSuccess(List<File> files);

        void onError(Throwable throwable);
    }
}
