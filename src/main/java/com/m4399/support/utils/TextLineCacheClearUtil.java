package com.m4399.support.utils;

import java.lang.reflect.Field;

/**
 * 清空android.text.TextLine的静态缓存，它会持有已销毁页面的文字
 */
public class TextLineCacheClearUtil {

    public static void clearTextLineCache() {
        try {
            Field field = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            field.setAccessible(true);
            Object[] cached = (Object[]) field.get(null);
            if (cached == null) {
                return;
            }
            synchronized (cached) {
                for (int i = 0; i < cached.length; i++) {
                    cached[i] = null;
                }
            }
        } catch (Throwable e) {
            // The cache is private framework state; on versions without it there is nothing to do.
        }
    }
}
