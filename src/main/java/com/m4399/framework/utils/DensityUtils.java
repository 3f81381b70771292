/*
 * Converts dp and sp sizes to whole pixels using the display's density and scaled density. It
 * rounds to the nearest pixel by adding 0.5 before truncating, so 10.6 px becomes 11.
 */
package com.m4399.framework.utils;

import android.content.Context;

/**
 * dp、sp 与像素的换算
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
