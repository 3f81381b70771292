package com.zallemex.story.common.util;

/**
 * Number parsing that never throws.
 */
public class NumberUtils {

    /**
     * "12" gives 12; null, "" and "abc" give 0. The text is not trimmed.
     */
    public static int parseIntOrZero(String text) {
        if (text == null) return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
