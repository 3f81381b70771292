/*
 * Holds string helpers for MD5 hex digests, short count labels in Chinese units, null-skipping
 * joins, resource lookup and byte-size labels. None of them keeps any state between calls.
 */
package com.zallemex.story.helper;

import android.content.Context;

import com.m4399.framework.BaseApplication;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Collection;

public class StringUtils2 {
    public static String md5(String string) {
        // If MD5 is not available the result stays empty, because the input is copied only after
        // getInstance succeeds.
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = string;
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII input.
            md.update(resultString.getBytes());
            byte byteData[] = md.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < byteData.length; i++) {
                int val = byteData[i];
                // Bytes are made unsigned and padded to two lowercase hex digits: -1 becomes "ff"
                // and 5 becomes "05", giving 32 characters in total.
                if (val < 0)
                    val += 256;
                if (val < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }

            resultString = sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            System.out.println(ex);
        }
        return resultString;
    }

    /**
     * 格式化数量
     */
    public static String formatCount(long value) {
        // Examples: 150000000 gives "1.5亿+", 2500000 gives "250万+", 123456 gives "12.3万+", and
        // 9999 or any negative value prints plainly.
        if (value >= 100000000L) {
            return formatScaled("%.1f亿+", value, 100000000L);
        } else if (value >= 1000000L) {
            return String.format("%d万+", value / 10000L);
        } else if (value >= 10000L) {
            return formatScaled("%.1f万+", value, 10000L);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * 缩小value到指定比例，舍去多余位数，保留一位小数
     */
    private static String formatScaled(String format, long value, long ratio) {
        // ROUND_DOWN truncates to one decimal, so 19999 over 10000 gives 1.9 rather than 2.0.
        float v = new BigDecimal(value).
                divide(new BigDecimal(ratio), 1, BigDecimal.ROUND_DOWN).
                floatValue();
        return String.format(format,v);
    }

    public static String join(Collection collection, String join) {
        StringBuilder stringJoiner = new StringBuilder("");
        int nonNullCount = 0;
        // Nulls are skipped and the separator goes only between kept items, so [a, null, b] joined
        // with "," gives "a,b"; an empty collection gives "".
        for (Object obj : collection) {
            if (obj != null) {
                if (nonNullCount > 0) {
                    stringJoiner.append(join);
                }
                stringJoiner.append(obj.toString());
                nonNullCount++;
            }
        }
        return stringJoiner.toString();
    }


    public static String getString(int stringRes) {
        Context context = BaseApplication.getApplication();
        String str = "";
        // A missing application or a resource id of zero or less gives an empty string.
        if (context != null && stringRes > 0) {
            str = context.getString(stringRes);
        }
        return str;
    }

    /**
     * 单位转换
     */
    public static String formatFileSize(long size) {
        // The "#" pattern rounds to a whole number using half-even rounding: 1536 bytes is 1.5 and
        // shows "2K", while 2560 is 2.5 and also shows "2K".
        DecimalFormat df = new DecimalFormat("#");
        String fileSizeString = "";
        // The steps are powers of 1024, and negative sizes fall into the byte branch.
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
