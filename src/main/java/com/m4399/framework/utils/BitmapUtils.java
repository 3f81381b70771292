/*
 * Bitmap helpers: null-and-recycled checks, JPEG encoding, shrinking until the JPEG fits a byte
 * limit, turning a drawable into a bitmap, a blocking download, and saving to a file. getFitBitmap
 * is built on bitmap2Data, and both save overloads go through the same availability check.
 */
package com.m4399.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 位图工具
 */
public class BitmapUtils {

    public static boolean isAvailableBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // A null or already recycled bitmap is skipped, so calling this twice does no harm.
        if (isAvailableBitmap(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * JPEG 编码后的数据
     */
    public static byte[] bitmap2Data(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is fixed at 90, so the byte size depends on the image content. A null bitmap
        // throws NullPointerException.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * 逐步缩小，直到 bitmap2Data 的大小不超过 maxSize 字节
     */
    public static Bitmap getFitBitmap(Bitmap bitmap, long maxSize) {
        Bitmap result = bitmap;
        // Each pass re-encodes the current bitmap and, if it is still too large, scales both sides
        // to 4/5 using integer division; 1000x800 becomes 800x640, then 640x512. The loop also
        // stops once a side reaches 1, so the result can still exceed maxSize. When the input
        // already fits, the input itself is returned.
        while (bitmap2Data(result).length > maxSize && result.getWidth() > 1 && result.getHeight() > 1) {
            result = Bitmap.createScaledBitmap(result, Math.max(1, result.getWidth() * 4 / 5),
                    Math.max(1, result.getHeight() * 4 / 5), true);
        }
        return result;
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, not a copy, so recycling it also affects the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size reports -1; clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's bounds, and that change stays after this method
        // returns.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 同步下载图片，失败时返回null；不可在主线程调用
     */
    public static Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds, so a stalled server makes the call fail instead of
            // blocking without end.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
            // decodeStream returns null for data that is not an image, and the caller gets that
            // null just as it would for a failure.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream and the connection are released on every path, including after an
            // exception.
            FileUtils.closeSilent(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // The String overload only wraps the path in a File.
        return saveBitmapToFile(bitmap, new File(path), format);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (!isAvailableBitmap(bitmap)) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent directories are created first. If they cannot be created, opening the
        // stream throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own success flag; PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeSilent(out);
        }
    }
}
