/*
 * Formats a byte count in the largest unit up to TB that keeps the value below 1024, with one
 * decimal place.
 */
package com.m4399.framework.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 字节数的可读形式，如 1.5MB
     */
    public static String formatByteSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // 1023 stays "1023B". 1536 is divided once to give "1.5KB". Because TB is the top unit,
        // 2^50 gives "1024.0TB".
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
