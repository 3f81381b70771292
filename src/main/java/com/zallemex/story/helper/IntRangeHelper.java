/*
 * Tests an int against a fixed bound of 100; exactly 100 counts as neither below nor above it.
 */
package com.zallemex.story.helper;

/**
 * int类型取值范围判断帮助类
 */

public class IntRangeHelper {
    public static boolean isBelowLimit(int value) {
        return value < 100;
    }

    public static boolean isAboveLimit(int value) {
        return value > 100;
    }
}
