/*
 * Compresses an image file only when it is larger than a size threshold, using settings held by a
 * Builder. Builder.compress builds a fresh ImageCompressor from the current settings and runs
 * compressPath. compressPath either returns the source file unchanged or hands a CompressTask a
 * new output file in the cache directory. The defaults are a 100 KB threshold, quality 75 and
 * DefaultSampleSizer. With no format set, the output format follows the source MIME type.
 */
package com.zallemex.story.vendor.imagecompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressor {
    private long maxSizeKb;
    private int quality;
    private SampleSizer sampleSizer;
    private Bitmap.CompressFormat format;

    private String cacheDir;

    List<String> sourcePaths;

    private ImageCompressor(Builder builder) {
        sourcePaths = builder.sourcePaths;
        maxSizeKb = builder.maxSizeKb;
        quality = builder.quality;
        sampleSizer = builder.sampleSizer;
        format = builder.format;
        cacheDir = builder.cacheDir;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private List<String> sourcePaths = new ArrayList<>();
        private long maxSizeKb = 100;
        private SampleSizer sampleSizer = new DefaultSampleSizer();
        private int quality = 75;
        /**
         * Null means CompressTask picks the format from the source MIME type.
         */
        private Bitmap.CompressFormat format = null;
        private String cacheDir = null;

        private Context context;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * The threshold is in kilobytes. Zero or a negative value turns off the size check, so
         * every file goes through compression.
         */
        public Builder setThreshold(int maxSize) {
            this.maxSizeKb = maxSize;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder setSampleSizeStrategy(SampleSizer sampleSizer) {
            this.sampleSizer = sampleSizer;
            return this;
        }

        /**
         * Each call builds a new ImageCompressor, so a setting changed later only affects later
         * calls.
         */
        public File compress(String path) throws IOException {
            return build().compressPath(context, path);
        }

        private ImageCompressor build() {
            return new ImageCompressor(this);
        }
    }

    private CompressTask compressFile(Context context, File file) {
        return new CompressTask(
                file,
                createOutputFile(context, BitmapUtils2.getExtension(file.getAbsolutePath())),
                sampleSizer,
                quality,
                format);
    }

    private File compressPath(Context context, String path) throws IOException {
        File file = new File(path);
        // maxSizeKb << 10 converts kilobytes to bytes, so 100 gives 102400. With a threshold set,
        // a missing file is returned as is. With no threshold, a missing file reaches decoding and
        // fails with IOException.
        if (maxSizeKb > 0 && (!file.exists() || file.length() <= (maxSizeKb << 10))) {
            return file;
        }
        return compressFile(context, file).compress();
    }

    /**
     * Returns null, not an empty list, for null or empty input. The first path that fails ends the
     * loop with IOException.
     */
    private List<File> compressAll(Context context, List<String> paths) throws IOException {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (String p : paths) {
            files.add(compressPath(context, p));
        }
        return files;

    }

    private File createOutputFile(Context context, String ext) {
        if (TextUtils.isEmpty(cacheDir)) {
            // The directory is resolved on first use and kept in the field for later outputs.
            cacheDir = getCacheDir(context).getAbsolutePath();
        }
        // The file name is the current time in milliseconds followed by a random number from 0 to
        // 999, then the extension, with ".jpg" used when the extension is empty.
        String outputPath = cacheDir + "/"
                + System.currentTimeMillis()
                + ((int) (Math.random() * 1000))
                + (TextUtils.isEmpty(ext) ? ".jpg" : ext);
        return new File(outputPath);
    }

    //获取压缩图片的缓存目录
    private File getCacheDir(Context context) {
        return getDiskCacheDir(context, "bitmap_compressor_cache");
    }

    //优先使用外部缓存目录，否则使用内部缓存目录
    private File getDiskCacheDir(Context context, String uniqueName) {
        // Prefers the external cache and falls back to the internal one. Returns null if neither
        // is available, or if the subdirectory can neither be created nor already exists as a
        // directory.
        File cachePath = context.getExternalCacheDir();
        if (cachePath == null) {
            cachePath = context.getCacheDir();
        }
        if (cachePath != null) {
            File file = new File(cachePath, uniqueName);
            // mkdirs returns false when the directory already exists, hence the second check.
            if (file.mkdirs() || (file.exists() && file.isDirectory())) {
                return file;
            }
        }
        return null;
    }

}
