/*
 * Reads the app name from an APK file that is not installed.
 */
package com.m4399.framework.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 安装包信息
 */
public class ApkInstallHelper {

    /**
     * 安装包中应用的名称，读不出时返回null
     */
    public static String getApkName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // An archive's ApplicationInfo has no source path, so loadLabel could not reach the APK's
        // resources. Pointing both paths at the file lets it load the label.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
    }
}
