/*
 * Computes a decode sample size from the raw image width and height.
 */
package com.zallemex.story.vendor.imagecompress;

/**
 * 根据原图宽高计算解码采样率
 */
public interface SampleSizer {
    int calculateSampleSize(int rawWidth, int rawHeight);
}
