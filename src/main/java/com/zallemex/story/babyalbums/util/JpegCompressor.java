/*
 * Compresses images like ImageCompressor, with the same threshold and quality, but sizes them with
 * SampleSizeCalculator and always writes JPEG.
 */
package com.zallemex.story.babyalbums.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * JPEG图片压缩
 */
public class JpegCompressor extends ImageCompressor {
    public JpegCompressor(Context context) {
        super(context);
    }

    @Override
    protected File compressFile(String filePath) throws IOException {
        // Only compressFile is overridden, so results still go through the parent's cache and
        // batch pipeline.
        return com.zallemex.story.vendor.imagecompress.ImageCompressor.newBuilder(context)
                .setThreshold(50)
                .setSampleSizeStrategy(new SampleSizeCalculator())
                .setQuality(60)
                .setFormat(Bitmap.CompressFormat.JPEG)
                .compress(filePath);
    }
}
