/*
 * Blurs a bitmap for Glide at a quarter of its size. transform copies the scaled pixels into an
 * int array and runs boxBlur over rows into a second buffer, then over columns back into the
 * array, three times. boxBlur keeps a running sum per channel along each line, and clamp with
 * index maps a position on a line to an array slot.
 */
package com.zallemex.story.listen.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation: frosted-glass blur. The image is scaled down by 4 and box-blurred three
 * times with the given radius (in pixels of the scaled image).
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SAMPLING = 4;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A 400x300 source becomes 100x75; the floor of 1 keeps tiny images from reaching zero.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // A third of the radius, capped by the longer side and at least 1: radius 25 on 100x75
        // gives 25 / 3 = 8, a 17-pixel window.
        int r = Math.max(1, Math.min(radius, Math.max(width, height)) / 3);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        // The output stays at the reduced size; a pool miss returns null, so a fresh bitmap is
        // made instead.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap can return the source itself when the size is unchanged, and the
        // source isn't this method's to recycle.
        if (scaled != toTransform) {
            scaled.recycle();
        }
        return result;
    }

    /**
     * One running-sum box blur along rows (horizontal) or columns.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            // Starting window around position 0; with r = 2 the clamped indexes sum in[0] three
            // times plus in[1] and in[2].
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            int span = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                // Writes the truncated average, then slides the window: the pixel at i - r leaves
                // and the one at i + r + 1 enters, both clamped at the ends.
                out[index(line, i, width, horizontal)] = ((a / span) << 24) | ((red / span) << 16) | ((green / span) << 8) | (blue / span);
                int pOut = in[index(line, clamp(i - r, length), width, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    @Override
    public String getId() {
        // Glide's cache key; the radius in it keeps different blur strengths from sharing a cached
        // result.
        return "BlurTransformation(radius=" + radius + ")";
    }
}
