/*
 * Checks text against fixed patterns for a phone number, an email address and a QQ number. Each
 * check returns false for null and requires the whole string to match.
 */
package com.m4399.framework.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidateUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

    /**
     * 11位手机号，以1开头
     */
    public static boolean isPhoneNum(String text) {
        // "13800000000" matches. A leading "+86" or any spaces make it fail.
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * 5到11位数字，不以0开头
     */
    public static boolean isQQNumber(String text) {
        return text != null && QQ.matcher(text).matches();
    }
}
