package com.zallemex.story.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.m4399.framework.BaseApplication;

/**
 * Screen size and device identity.
 */
public class DeviceHelper {
    private static int widthPixels;
    private static int heightPixels;

    /**
     * Reads the screen size once; the getters call it when nothing is known yet.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
    }

    public static int getDeviceWidthPixels(Context context) {
        if (widthPixels == 0) init(context);
        return widthPixels;
    }

    public static int getDeviceHeightPixels(Context context) {
        if (heightPixels == 0) init(context);
        return heightPixels;
    }

    /**
     * "<manufacturer> <model>", e.g. "Xiaomi MI 8".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The SIM's subscriber id, or "" without a SIM or without the phone-state permission.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
