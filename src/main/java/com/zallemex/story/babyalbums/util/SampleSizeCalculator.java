/*
 * Chooses a downsampling factor for an image from its dimensions, using the ratio of short side to
 * long side to pick the target size.
 */
package com.zallemex.story.babyalbums.util;

import com.zallemex.story.vendor.imagecompress.BitmapUtils2;
import com.zallemex.story.vendor.imagecompress.SampleSizer;

/**
 * 图片压缩大小计算器
 */
public class SampleSizeCalculator implements SampleSizer {
    @Override
    public int calculateSampleSize(int width, int height) {
        // Odd sides are rounded up to even before the ratio is taken.
        if (width % 2 == 1) {
            width++;
        }
        if (height % 2 == 1) {
            height++;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int len;
        float ratio = shortSide / (float) longSide;
        if (Float.compare(1.0f, ratio) >= 0 && Float.compare(ratio, 0.6f) > 0) {
            len = BitmapUtils2.computeInSampleSize(longSide, 800);
        } else if (Float.compare(0.6f, ratio) >= 0 && Float.compare(ratio, 0.5f) > 0) {
            len = BitmapUtils2.computeInSampleSize(longSide, 860);
        } else {
            // Covers ratios of 0.5 or less. Example: a 4000 by 1000 image has ratio 0.25, so 4000
            // / 2160 = 1.85, which rounds up to 2.
            len = (int) Math.ceil(longSide / (540.0f / ratio));
        }

        return len;
    }
}
