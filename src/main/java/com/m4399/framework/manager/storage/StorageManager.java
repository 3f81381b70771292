/*
 * Finds writable storage volumes once, in the static initializer, and chooses the volume under
 * which the app's directory is created. initVolumes builds an internal volume from the cache dir
 * and a list of external volumes. It takes them from df output on API 10 and below, otherwise from
 * the hidden getVolumePaths plus getExternalFilesDirs, and marks each as type 1 (primary external
 * path) or type 2. getCurrentStorageVolum lazily picks the current volume by the STORAGE_PRIORITY
 * config, and getStorageFreeSpace may switch it to a volume with enough room. createLivestrongPath
 * then creates the app directory under that root, trying numbered suffixes when creation fails.
 * All state is static and process-wide; only createLivestrongPath locks.
 */
package com.m4399.framework.manager.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import logging.core.Logger;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.CommandHelper;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.UMengEventUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StorageManager {

    /**
     * Filled once by initVolumes; getCurrentStorageVolum can append a default volume when it is
     * empty.
     */
    private static List<StorageVolume> storageVolumes;
    /**
     * Null until getCurrentStorageVolum or getStorageFreeSpace first assigns it.
     */
    private static StorageVolume currentVolume;
    /**
     * Type 0, rooted at the cache dir, and never placed in storageVolumes.
     */
    private static StorageVolume internalVolume;
    /**
     * Empty means not yet computed; getAppCachePath fills it on first use.
     */
    private static String appCachePath = "";
    /**
     * Ensures the broken-directory event is sent at most once per process.
     */
    private static boolean isReported = false;

    static {
        // Runs on first use of the class, so BaseApplication must already be available.
        initVolumes();
    }

    public static List<StorageVolume> getStorageVolumes() {
        return storageVolumes;
    }

    public static String getAppPath() {
        return getAppPath(getCurrentStorageVolum());
    }

    public static String getAppPath(StorageVolume volume) {
        if (volume != null) {
            String rootPath = BaseApplication.getApplication().getRootPath();
            // Index 0 tries the unsuffixed directory first.
            return createLivestrongPath(volume.getPath(), rootPath, 0);
        }

        return "";
    }

    public static String getAppCachePath() {
        if (TextUtils.isEmpty(appCachePath)) {
            StringBuilder sb = new StringBuilder();
            BaseApplication application = BaseApplication.getApplication();
            File cacheDir = application.getCacheDir();
            // The root path is appended with no separator. For example, cache dir "/x/cache" plus
            // "/app" gives "/x/cache/app".
            sb.append(cacheDir.getPath()).append(application.getRootPath());
            appCachePath = sb.toString();
            File file = new File(appCachePath);
            if (!file.exists()) {
                // mkdir creates only the last segment, and chmod is applied only when the
                // directory is created here.
                file.mkdir();
                FileUtils.chmodAppCacheFile(file);
            }
        }
        return appCachePath;
    }

    public static String getStorageRootPath() {
        // getCurrentStorageVolum always ends with a non-null volume because of its default
        // fallback.
        return getCurrentStorageVolum().getPath();
    }

    public static String createLivestrongPath(String rootPath, String dirPath, int idx) {
        synchronized (StorageManager.class) {
            // Caps recursion: past index 100 it returns the bare path whether or not it exists.
            if (idx > 100) {
                return rootPath + dirPath;
            }
            File file = null;
            // For dirPath "/app", attempts go "/app", then "/app1", "/app2", and so on.
            if (idx == 0) {
                file = getOrCreateDir(rootPath, dirPath);
            } else {
                file = getOrCreateDir(rootPath, dirPath + idx);
            }
            if (file.exists()) {
                return file.getAbsolutePath();
            }
            idx++;
            // Below Android 6.0 the permission is granted at install, so it is assumed present.
            boolean hasStoragePermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0
                // 0 is PackageManager.PERMISSION_GRANTED.
                hasStoragePermission = (ActivityCompat.checkSelfPermission(BaseApplication.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0);
            }
            if (!isReported) {
                UMengEventUtils.onEvent("app_sd_m4399_dir_broken", dirPath + "," + hasStoragePermission);
                isReported = true;
            }
            // Without the permission only three names are tried: index 0 fails, then 1, then 2; at
            // idx 3 it returns rootPath + dirPath. With the permission it continues toward the
            // cap.
            if (idx <= 2 || hasStoragePermission) {
                return createLivestrongPath(rootPath, dirPath, idx);
            }
            // This path may not exist on disk.
            return rootPath + dirPath;
        }
    }

    private static File getOrCreateDir(String rootPath, String dirPath) {
        // Makes two mkdirs attempts and returns the File even if both fail, so callers must check
        // exists().
        int tryTime = 2;
        File tempFile = null;
        while (tryTime-- > 0) {
            tempFile = new File(rootPath, dirPath);
            if (tempFile.exists()) {
                return tempFile;
            }
            tempFile.mkdirs();
            if (tempFile.exists()) {
                break;
            }
        }
        return tempFile;
    }

    public static StorageVolume getStoragVolume(int storageStorate) {
        // Type 0 maps to the internal volume, which is not in the list.
        if (storageStorate == 0) {
            return internalVolume;
        }
        for (StorageVolume volume : storageVolumes) {
            if (volume.getStorageType() == storageStorate) {
                return volume;
            }
        }
        // Null when no volume has the requested type.
        return null;
    }

    //获取有可用空间的存储器
    public static StorageVolume getStorageFreeSpace(int preStorageType, long requiredSpace) {
        // The internal volume is considered first only when the preferred type is 0.
        if (preStorageType == 0 && internalVolume.checkIsAvalible(requiredSpace)) {
            return internalVolume;
        }

        StorageVolume validStorage = null;
        for (StorageVolume volume : storageVolumes) {
            // First looks for a volume of the preferred type with room, then for any volume with
            // room.
            if (volume.getStorageType() == preStorageType && volume.checkIsAvalible(requiredSpace)) {
                validStorage = volume;
                break;
            }
        }
        if (validStorage == null) {
            for (StorageVolume volume : storageVolumes) {
                if (volume.checkIsAvalible(requiredSpace)) {
                    validStorage = volume;
                    break;
                }
            }
        }
        // Switching currentVolume changes where getAppPath resolves from then on.
        if (validStorage != null && validStorage != currentVolume) {
            currentVolume = validStorage;
        }
        return validStorage;
    }

    //获取基本数据存储路径：与内置空间的配置无关，区分内置和SD卡
    public static StorageVolume getCurrentStorageVolum() {
        if (currentVolume == null) {
            // Priority 0 selects the first type 1 volume; any other value selects the first type 2
            // volume.
            int preStorageType = (int) Config.getValue(SysConfigKey.STORAGE_PRIORITY);
            for (StorageVolume volume : storageVolumes) {
                if (preStorageType == 0) {
                    // 1：外部存储主目录
                    if (volume.getStorageType() == 1) {
                        currentVolume = volume;
                        break;
                    }
                } else {
                    // 2：其他存储卷
                    if (volume.getStorageType() == 2) {
                        currentVolume = volume;
                        break;
                    }
                }
            }
            if (currentVolume == null && storageVolumes.size() > 0) {
                currentVolume = storageVolumes.get(0);//找不到赋值第一个存储器
            }

            // Reached only when the list is empty; the primary external path is added so later
            // lookups find it.
            if (currentVolume == null) {
                String defPath = getExternalStoragePath();
                currentVolume = new StorageVolume(defPath, 1);
                storageVolumes.add(currentVolume);
            }
            Logger.log("StorageManager init mCurrentStorage " + currentVolume);
        }
        return currentVolume;
    }

    private static void initVolumes() {
        storageVolumes = new ArrayList<>();
        BaseApplication application = BaseApplication.getApplication();
        String innerRootPath = application.getCacheDir().getPath();
        internalVolume = new StorageVolume(innerRootPath, 0);
        String[] paths = null;
        // API 10 and below parse df; newer versions use the system StorageManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            paths = getDfSdcardPaths();
        } else {
            paths = getStorageVolumePaths();
        }
        String externalStoragePath = getExternalStoragePath();
        // getStorageVolumePaths returns null when reflection fails before assignment; the primary
        // external path is then the only candidate.
        if (paths == null) {
            if (!TextUtils.isEmpty(externalStoragePath)) {
                StorageVolume volume = new StorageVolume(externalStoragePath, 1);
                storageVolumes.add(volume);
            }
        } else {
            for (String dPath : paths) {
                if (!TextUtils.isEmpty(dPath)) {
                    File file = new File(dPath);
                    // A path counts only if it exists, is a directory and is writable.
                    boolean isValid = file.exists() && file.isDirectory() && FileUtils.checkPathAllowWrite(file);
                    if (isValid) {
                        int storageType = 2;
                        // From Android 7.0, paths beneath the primary root, such as its
                        // app-specific dir, also count as type 1.
                        if (dPath.equals(externalStoragePath)
                                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && dPath.startsWith(externalStoragePath))) {//7.0以后路径有变化
                            storageType = 1;
                        }
                        StorageVolume volume = new StorageVolume(file.getAbsolutePath(), storageType);
                        // Volumes reporting zero free space (unreadable or full) are dropped.
                        if (volume.getFreeSpace() > 0) {
                            storageVolumes.add(volume);
                        }
                    }
                }
            }
        }
    }


    private static String[] getDfSdcardPaths() {
        ArrayList<String> pathBuffer = new ArrayList<>();
        String result = CommandHelper.execCommand(new String[]{"df"}, false, true).successMsg;
        if (!TextUtils.isEmpty(result)) {
            String[] lines = result.split("\n");
            for (String line : lines) {
                if (line.contains("sdcard")) {
                    // Splits on single spaces and takes the first column if it names sdcard,
                    // otherwise the last column.
                    String[] parseLines = line.split(" ");
                    if (parseLines.length > 0) {
                        String firstSlice = parseLines[0];
                        if (!firstSlice.contains("sdcard")) {
                            firstSlice = parseLines[parseLines.length - 1];
                        }
                        if (firstSlice.contains("sdcard")) {
                            pathBuffer.add(firstSlice);
                        }
                    }
                }
            }
        }
        return pathBuffer.toArray(new String[0]);
    }

    private static String[] getStorageVolumePaths() {
        String[] volumnPaths = null;
        try {
            BaseApplication mApp = BaseApplication.getApplication();
            android.os.storage.StorageManager mStorageManager = (android.os.storage.StorageManager) mApp.getSystemService(Context.STORAGE_SERVICE);
            // Hidden method reached by reflection; any failure is caught below and logged.
            Method mMethodGetPaths = android.os.storage.StorageManager.class.getDeclaredMethod("getVolumePaths");
            mMethodGetPaths.setAccessible(true);

            Object result = mMethodGetPaths.invoke(mStorageManager);
            if (result != null && result instanceof String[]) {
                volumnPaths = (String[]) result;
            } else {
                volumnPaths = new String[0];
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Per-volume app-specific dirs, created if missing so the validity check in
                // initVolumes can pass.
                File[] fileList = mApp.getExternalFilesDirs(null);
                if (fileList != null) {
                    String externalStoragePath = getExternalStoragePath();
                    ArrayList<String> pathList = new ArrayList<>();
                    for (File externalFile : fileList) {
                        if (externalFile == null) {
                            continue;
                        }
                        if (!externalFile.exists()) {
                            externalFile.mkdirs();
                        }
                        String filePath = externalFile.getAbsolutePath();
                        // Before Android 7.0, dirs under the primary root are skipped because
                        // getVolumePaths already lists that root.
                        if (filePath.startsWith(externalStoragePath) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            continue;
                        }
                        pathList.add(filePath);
                    }
                    if (!pathList.isEmpty()) {
                        // App-specific dirs come first, then the raw volume roots, so initVolumes
                        // meets them in that order.
                        Collections.addAll(pathList, volumnPaths);
                        volumnPaths = pathList.toArray(new String[0]);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        Logger.log("StorageManager init volumes " + Arrays.toString(volumnPaths));
        return volumnPaths;
    }


    private static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
