/*
 * Reports whether the language code of the JVM default locale is Thai.
 */
package com.m4399.framework.helpers;

import java.util.Locale;

/**
 * 当前语言
 */
public class MultiLanguageHelper {

    public static boolean isThai() {
        return "th".equals(Locale.getDefault().getLanguage());
    }
}
