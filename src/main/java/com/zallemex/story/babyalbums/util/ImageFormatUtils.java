/*
 * Reads an image file's MIME type from its header, and maps MIME types to the Bitmap compression
 * formats Android can write.
 */
package com.zallemex.story.babyalbums.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片格式工具
 */
public class ImageFormatUtils {
    public static String getMimeType(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bounds only, so no pixels are loaded; outMimeType stays null if the file cannot
        // be decoded.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(photoPath, options);
        return options.outMimeType;
    }

    public static Bitmap.CompressFormat toCompressFormat(String mimeType) {
        Bitmap.CompressFormat format;
        // mimeType must not be null, because a switch on a null String throws
        // NullPointerException; any other type, such as image/gif, maps to JPEG.
        switch (mimeType) {
            case "image/webp":
                format = Bitmap.CompressFormat.WEBP;
                break;
            case "image/png":
                format = Bitmap.CompressFormat.PNG;
                break;
            case "image/jpeg":
                // 其它状况都转为jpeg
            default:
                format = Bitmap.CompressFormat.JPEG;
                break;
        }
        return format;
    }
}
