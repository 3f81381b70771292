/*
 * Holds one image's path and, once loaded, its local file, zoom limits, decode target size and a
 * set of flag bits. Only ImageItemLoader.loadFile writes these values. Until a load succeeds, the
 * file and target size are null, the scales are 0 and the item is not ready.
 */
package com.zallemex.story.vendor.pictureviewer.model;

import android.app.Activity;
import android.graphics.Point;

import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.vendor.pictureviewer.bitmap.PictureSizeUtils;

import java.io.File;

public class ImageItem {

    /**
     * Bit set built from the ImageItemFlags values.
     */
    private int flags;

    private File file;
    private String path;
    private float minScale;
    private float maxScale;
    private float initialScale;
    private Point targetSize;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isBitmapOnly() {
        return (flags & ImageItemFlags.FLAG_IMAGE_BITMAP_ONLY) != 0;
    }

    public boolean isLargeImage() {
        return (flags & ImageItemFlags.FLAG_IMAGE_LARGE) != 0;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getInitialScale() {
        return initialScale;
    }

    public Point getTargetSize() {
        return targetSize;
    }

    public File getFile() {
        return file;
    }

    /**
     * Set only at the end of a successful loadFile and never cleared.
     */
    public boolean isReady() {
        return (flags & ImageItemFlags.FLAG_IMAGE_READY) != 0;
    }

    private void addFlag(int flag) {
        flags |= flag;
    }

    private void removeFlag(int flag) {
        flags &= ~flag;
    }

    /**
     * Each constant is a distinct single bit, so all of them fit together in one int.
     */
    static class ImageItemFlags {
        private final static int FLAG_IMAGE_LARGE = 4;
        private final static int FLAG_IMAGE_READY = 8;
        private final static int FLAG_IMAGE_BITMAP_ONLY = 2;
    }

    public static class ImageItemLoader {

        /**
         * Treats the path as a local file path. When that file does not exist, loadFile leaves the
         * item unchanged and not ready.
         */
        public static void load(ImageItem item) {
            loadFile(item, new File(item.getPath()));
        }

        /**
         * Returns early, changing nothing, when there is no current activity or the file is null
         * or missing. The activity is passed to the size and scale computation.
         */
        public static void loadFile(ImageItem item, File file) {
            Activity activity = BunnyEarsStoryApplication.getInstance().getCurActivity();
            if (activity == null || file == null || !file.exists()) {
                return;
            }
            item.file = file;
            PictureSizeUtils.ScaleInfo scaleInfo = PictureSizeUtils.getScaleInfo(file, activity);
            item.minScale = scaleInfo.fitScale;
            item.maxScale = scaleInfo.maxScale;
            item.initialScale = scaleInfo.initialScale;
            item.targetSize = scaleInfo.size;

            // Each flag is set or cleared on every call, so loading the item again with another
            // file overwrites flags left by the earlier file.
            if (scaleInfo.oversized) {
                item.addFlag(ImageItemFlags.FLAG_IMAGE_LARGE);
            } else {
                item.removeFlag(ImageItemFlags.FLAG_IMAGE_LARGE);
            }

            // GIF files are marked bitmap-only. ImagePageView then shows them with PhotoImageView
            // even when they are large, and PhotoImageView loads them with asGif.
            if (PictureSizeUtils.isGif(file.getAbsolutePath())) {
                item.addFlag(ImageItemFlags.FLAG_IMAGE_BITMAP_ONLY);
            } else {
                item.removeFlag(ImageItemFlags.FLAG_IMAGE_BITMAP_ONLY);
            }
            // The ready flag is set last, after every field and flag has been written.
            item.addFlag(ImageItemFlags.FLAG_IMAGE_READY);
        }
    }
}
