package com.zallemex.story.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Asks the image server for a copy scaled to the screen: the smallest supported width that covers
 * the screen width is added as a "size" query parameter.
 */
public class ImageSizeHelper {
    public static final int[] supportedSizes = {320, 480, 720, 1080};

    public static String appendSizeSuffix(Context context, String url, int[] sizes) {
        if (TextUtils.isEmpty(url) || sizes == null || sizes.length == 0 || !url.startsWith("http")) return url;
        int screenWidth = DeviceHelper.getDeviceWidthPixels(context);
        int size = sizes[sizes.length - 1];
        for (int s : sizes) {
            if (s >= screenWidth) {
                size = s;
                break;
            }
        }
        return url + (url.contains("?") ? "&" : "?") + "size=" + size;
    }
}
