/*
 * Generates random integers in a half-open range and random alphanumeric strings from one shared
 * java.util.Random.
 */
package com.m4399.framework.utils;

import java.util.Random;

/**
 * 随机数
 */
public class RandomUtils {

    private static final Random RANDOM = new Random();
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * [start, end) 中的随机整数
     */
    public static int nextInt(int start, int end) {
        // end must be greater than start, otherwise Random.nextInt throws. For example, nextInt(3,
        // 5) returns 3 or 4.
        return start + RANDOM.nextInt(end - start);
    }

    /**
     * length 个随机字母或数字
     */
    public static String getRandomChar(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits in CHARS. A length
            // of 0 gives "".
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
