/*
 * Static helpers for the compressor: a power-of-two sample size, EXIF-based rotation and file
 * extension extraction.
 */
package com.zallemex.story.vendor.imagecompress;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.IOException;

public class BitmapUtils2 {
    /**
     * Doubles the size while half the side, divided by it, stays at least the limit. For example,
     * 4000 with limit 1080 gives a half of 2000: 2000/1 is at least 1080, so the size becomes 2,
     * then 2000/2 = 1000 is below 1080, so it returns 2. Sides at or below the limit return 1.
     */
    public static int computeInSampleSize(int rawSideLength, int limitLength) {
        int roundedSize = 1;
        if (rawSideLength > limitLength) {
            int half = rawSideLength / 2;
            while (half / roundedSize >= limitLength) {
                roundedSize *= 2;
            }
        }
        return roundedSize;
    }

    public static Bitmap rotateIfNeeded(Bitmap bitmap, String path) throws IOException {

        // EXIF orientations 6, 3 and 8 are the 90, 180 and 270 degree rotations. Any other value,
        // including a missing tag (0) and the mirrored values, returns the input bitmap unchanged.
        int o = new android.support.media.ExifInterface(path).getAttributeInt("Orientation", 0);
        Matrix matrix = new Matrix();
        if (o == 6) {
            matrix.postRotate(90);
        } else if (o == 3) {
            matrix.postRotate(180);
        } else if (o == 8) {
            matrix.postRotate(270);
        } else {
            return bitmap;
        }

        // Builds a new rotated bitmap. The input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return ".jpg";
        }
        int dot = path.lastIndexOf(".");
        if (dot < 0) {
            return ".jpg";
        }
        // The result includes the dot, so "a/b.png" gives ".png".
        return path.substring(dot, path.length());
    }
}
