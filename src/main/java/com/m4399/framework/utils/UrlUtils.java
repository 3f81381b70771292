/*
 * Tells whether a string is an http or https address, ignoring surrounding spaces and letter case.
 */
package com.m4399.framework.utils;

import java.util.Locale;

/**
 * Url 工具
 */
public class UrlUtils {

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
