/*
 * Works out how a picture file should be scaled to fit the current screen in a zoomable viewer,
 * and reads an image's pixel size and MIME type by decoding only its header. getScaleInfo calls
 * getImageSize and combines the result with the display metrics into a ScaleInfo. isGif relies on
 * getMimeType. All methods are static and keep no state between calls.
 */
package com.zallemex.story.vendor.pictureviewer.bitmap;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PictureSizeUtils {
    /**
     * Plain holder filled by getScaleInfo: size is the picture's pixel size after fitting, and
     * oversized is true when the picture had to shrink to fit the screen.
     */
    public static class ScaleInfo {
        public Point size;
        public float fitScale;
        public float initialScale;
        public float maxScale;
        public boolean oversized;
    }

    public static ScaleInfo getScaleInfo(File file, Activity activity) {
        Point pictureSize = getImageSize(file);
        float pictureWidth = pictureSize.x;
        float pictureHeight = pictureSize.y;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        // Unknown picture size: assume a square of half the screen width
        if (pictureWidth <= 0 || pictureHeight <= 0) {
            pictureWidth = screenWidth / 2;
            pictureHeight = pictureWidth;
        }
        // For example, a 2000x1000 picture on a 1080x1920 screen gives min(0.54, 1.92) = 0.54, so
        // size is 1080x540, maxScale is max(1.35, 2.5) = 2.5, and oversized is true.
        float fitScale = Math.min(screenWidth / pictureWidth, screenHeight / pictureHeight);
        // Max zoom level is the larger of 2.5 times the fit scale and 2.5
        float maxScale = Math.max(fitScale * 2.5f, 2.5f);
        Point size = new Point((int) (pictureWidth * fitScale), (int) (pictureHeight * fitScale));
        ScaleInfo info = new ScaleInfo();
        info.size = size;
        info.fitScale = fitScale;
        info.maxScale = maxScale;
        info.initialScale = fitScale;
        info.oversized = fitScale < 1f;
        return info;
    }

    public static Point getImageSize(File file) {
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read: no bitmap is allocated, and only the out fields of options
            // are filled.
            options.inJustDecodeBounds = true;
            is = new FileInputStream(file);
            BitmapFactory.decodeStream(is, null, options);
            return new Point(options.outWidth, options.outHeight);
        } catch (FileNotFoundException e) {
            // Other IOExceptions are not caught here. A missing file becomes (0, 0), which
            // getScaleInfo treats as an unknown size.
            return new Point(0, 0);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断图片是否为gif
     *
     * @param path 图片路径
     */
    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) return false;
        String mimeType = getMimeType(path);
        return "image/gif".equals(mimeType);
    }

    public static String getMimeType(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inSampleSize = 1;
        // A bounds-only decode leaves outMimeType null when the file cannot be read, so isGif then
        // returns false.
        BitmapFactory.decodeFile(path, opt);
        String mimeType = opt.outMimeType;
        return mimeType;
    }
}
