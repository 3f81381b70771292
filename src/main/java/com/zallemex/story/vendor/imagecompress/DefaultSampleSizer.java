/*
 * Chooses a sample size from the image's aspect ratio and long side, for CompressTask's second
 * decode pass.
 */
package com.zallemex.story.vendor.imagecompress;

/**
 * 按长短边比例计算采样率
 */
public class DefaultSampleSizer implements SampleSizer {
    @Override
    public int calculateSampleSize(int rawWidth, int rawHeight) {
        int be;

        // Odd sides are rounded up to even before the ratio is taken; for example, 1081 becomes
        // 1082.
        if (rawWidth % 2 == 1) {
            rawWidth++;
        }

        if (rawHeight % 2 == 1) {
            rawHeight += 1;
        }

        int longSide = Math.max(rawWidth, rawHeight);
        int shortSide = Math.min(rawWidth, rawHeight);

        float scale = (float) shortSide / longSide;
        // Near-square images (short/long above 0.8) get the power of two from computeInSampleSize
        // with a limit of 1080. For example, 3000x2800 gives 2.
        if (scale <= 1f && scale > 0.8f) {
            be = BitmapUtils2.computeInSampleSize(longSide, 1080);
        } else if (scale <= 0.8f && scale > 0.6f) {
            // Ratios between 0.6 and 0.8 use fixed bands of the long side. For example, 4000x3000
            // (0.75) falls in the 1664 to 4990 band and gives 2.
            if (longSide < 1664) {
                be = 1;
            } else if (longSide >= 1664 && longSide < 4990) {
                be = 2;
            } else if (longSide >= 4990 && longSide < 10240) {
                be = 4;
            } else {
                be = longSide / 1280;
                if (be == 0) {
                    be = 1;
                }
            }
        } else if (scale <= 0.6f && scale > 0.5f) {
            be = longSide / 1280;
            if (be == 0) {
                be = 1;
            }
        } else {
            // Elongated images divide the long side by 768/scale and round up. For example,
            // 4000x1000 has scale 0.25, so 4000/3072 rounds up to 2.
            be = (int) Math.ceil(longSide / (768.0 / scale));
        }
        return be;
    }
}
