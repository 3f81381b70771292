/*
 * Wraps a directory path and a numeric type (StorageManager uses 0 internal, 1 primary external, 2
 * other) and reports free and total space through StatFs. The constructor creates the directory if
 * it is missing. checkIsAvalible combines the free-space figure with a write check.
 */
package com.m4399.framework.manager.storage;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import logging.core.Logger;

import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.StringUtils;

import java.io.File;

public class StorageVolume {
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int storageType;
    private String path;

    public StorageVolume(String dirPath) {
        path = dirPath;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // The mkdirs result is ignored; getFreeSpace rechecks existence and returns 0 for a
            // missing path.
            dirFile.mkdirs();
        }
    }

    public StorageVolume(String dirPath, int type) {
        this(dirPath);
        storageType = type;
    }

    public String getPath() {
        return path;
    }

    public int getStorageType() {
        return storageType;
    }

    public long getFreeSpace() {
        long freeSpace = 0;
        try {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                StatFs statFS = new StatFs(path);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The cast to long before multiplying avoids int overflow, for example 4096 ×
                    // 1,000,000 blocks ≈ 4.1e9, beyond int range.
                    freeSpace = (long) statFS.getBlockSize() * statFS.getAvailableBlocks();
                } else {
                    freeSpace = statFS.getBlockSizeLong() * statFS.getAvailableBlocksLong();
                }
            }
        } catch (Throwable t) {
            // Any failure, including an invalid path, yields 0.
            Logger.log(t);
        }
        return freeSpace;
    }

    public boolean checkIsAvalible(long minAvaliableSpace) {
        if (minAvaliableSpace == 0) {
            // A request of 0 means a default threshold of 10 KB (10240 bytes).
            minAvaliableSpace = 10 * 1024L;
        }
        long freeSpace = getFreeSpace();
        // Free space must be strictly greater than the threshold, and the path must also be
        // writable.
        if (freeSpace > minAvaliableSpace) {
            return FileUtils.checkPathAllowWrite(new File(path));
        }
        return false;
    }

    public long getTotalSpace() {
        long totalSpace = 0;
        try {
            if (!TextUtils.isEmpty(path)) {
                StatFs statFS = new StatFs(path);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    totalSpace = (long) statFS.getBlockSize() * statFS.getBlockCount();
                } else {
                    totalSpace = statFS.getBlockSizeLong() * statFS.getBlockCountLong();
                }
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
        return totalSpace;
    }

    @Override
    public String toString() {
        // Both space figures call StatFs, so logging a volume touches the file system.
        return "StorageVolume{" +
                "mPath='" + path + '\'' +
                ", mStorageType=" + storageType + "," + "spaceInfo " + StringUtils.formatByteSize(getFreeSpace()) + "/" + StringUtils.formatByteSize(getTotalSpace())
                + '}';
    }
}
