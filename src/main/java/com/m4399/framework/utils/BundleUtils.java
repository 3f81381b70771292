/*
 * Reads values from a Bundle that may be null: strings come back as null, and numbers come back as
 * the caller's default (0 when none is given), with no exception thrown.
 */
package com.m4399.framework.utils;

import android.os.Bundle;

/**
 * 从可能为null的Bundle中取值
 */
public class BundleUtils {

    public static String getString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        return bundle == null ? defaultValue : bundle.getLong(key, defaultValue);
    }
}
