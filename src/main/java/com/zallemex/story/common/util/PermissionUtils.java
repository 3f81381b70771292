package com.zallemex.story.common.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.m4399.framework.BaseApplication;
import com.zallemex.story.helper.RomUtils;

/**
 * Permission state of the app, and whether the ROM reports permissions unreliably (there the
 * microphone is probed with MicrophoneChecker).
 */
public class PermissionUtils {

    public static boolean isRecordAudioDenied() {
        return isDenied(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isStorageDenied() {
        return isDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * MIUI and Flyme (smart bar) grant in the system check while their own manager blocks.
     */
    public static boolean isRestrictedRom() {
        return RomUtils.isMiui() || RomUtils.isSmartBarDevice();
    }

    /**
     * Before Android 6 there are no runtime permissions to ask for.
     */
    public static boolean isRestrictedDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    private static boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(BaseApplication.getApplication(), permission)
                != PackageManager.PERMISSION_GRANTED;
    }
}
