/*
 * Checks whether a file name or URL ends in ".gif", ignoring case and dropping any query string
 * first; for example "a.GIF?x=1" is cut to "a.GIF" and matches.
 */
package com.m4399.framework.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 文件名工具
 */
public class FilenameUtils {

    /**
     * 按扩展名判断（忽略查询参数和大小写）
     */
    public static boolean isGif(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        int query = name.indexOf('?');
        String path = query >= 0 ? name.substring(0, query) : name;
        return path.toLowerCase(Locale.US).endsWith(".gif");
    }
}
