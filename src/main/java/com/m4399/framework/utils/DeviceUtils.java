/*
 * Reports device identity and screen size. getUniqueID prefers the id stored in Config under
 * SysConfigKey.UNIQUEID, then an id derived from the Android id, then a random one. The screen
 * methods read the current display metrics of the given context.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getAndroidId() {
        String id = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id is turned into "", so callers can test it with TextUtils.isEmpty.
        return id == null ? "" : id;
    }

    /**
     * The saved SysConfigKey.UNIQUEID, else an id derived from the Android id, else a random one.
     */
    public static String getUniqueID() {
        String saved = (String) Config.getValue(SysConfigKey.UNIQUEID);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String androidId = getAndroidId();
        // nameUUIDFromBytes is name-based, so the same Android id always yields the same UUID.
        // randomUUID gives a different value on every call.
        UUID uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes());
        // Removing the dashes leaves 32 hex characters.
        return uuid.toString().replace("-", "");
    }

    public static int getDeviceWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 竖屏时的宽度（宽高中较小的一边），与当前方向无关
     */
    public static int getDeviceWidthPixelsAbs(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The smaller side is the width in portrait, whichever way the device is turned now.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
