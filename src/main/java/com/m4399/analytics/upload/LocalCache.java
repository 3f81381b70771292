/*
 * Keeps analytics data in the app's private files directory and ids in SharedPreferences, behind
 * one shared instance. The constructor stores the application context and package name in static
 * fields that every file-name method and preference read uses. File names are fixed prefixes plus
 * the package name. A file found over 2 MB is deleted instead of read.
 */
package com.m4399.analytics.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;

public final class LocalCache {

    private static LocalCache instance;
    private static Context appContext;
    private static String packageName;

    private FileStore fileStore;

    private static long maxAgeMillis = 14 * 24 * 60 * 60 * 1000; // 14 Days
    private static long maxSizeBytes = 2 * 1024 * 1024; // 缓存文件最大 2Mb

    public LocalCache(Context context) {
        fileStore = new FileStore(context);
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
    }

    /**
     * The context is used only on the first call; later calls return the same object and ignore
     * the argument. Because the constructor is public and writes static fields, building another
     * instance replaces the context and package name that all instances use.
     */
    public synchronized static LocalCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocalCache(context);
        }
        return instance;
    }

    /**
     * True only when the file exists and is larger than 2 MB; a missing file has length 0 and
     * gives false.
     */
    private static boolean isOversized(File file) {
        long size = file.length();
        if (file.exists() && size > maxSizeBytes) {
            return true;
        }
        return false;
    }

    public String getAppKey() {
        SharedPreferences config = ConfigPrefs.getGeneralConfig(appContext);
        return config != null ? config.getString("appkey", null) : null;
    }

    /**
     * The id kept in the device-id preferences; a random one is made and kept on first use.
     */
    public String getDeviceId() {
        SharedPreferences config = ConfigPrefs.getDeviceIdConfig(appContext);
        String id = config.getString("device_id", null);
        if (id == null) {
            // A random UUID with its four hyphens removed leaves 32 hex characters. apply() writes
            // it in the background, and later calls read the stored value back.
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            config.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public void writeFile(byte[] data, String fn) {
        try {
            CrashUtils.writeBytes(new File(appContext.getFilesDir(), fn), data);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Type 0 reads the cached-data file and type 1 the daily send log. An oversized file is
     * deleted and null is returned; a missing file or a read error also gives null.
     */
    public byte[] readFile(int type) {
        FileInputStream in = null;
        String fileName = "";
        if (type == 0) {
            fileName = getCachedFileName();
        } else if (type == 1) {
            fileName = getDailyLogFileName();
        }
        File file = new File(appContext.getFilesDir(), fileName);
        if (isOversized(file)) {
            file.delete();
            return null;
        }

        if (!file.exists()) {
            return null;
        }

        try {
            in = appContext.openFileInput(fileName);
            return CrashUtils.readBytes(in);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            CrashUtils.closeQuietly(in);
        }
        return null;
    }

    public void clearCachedData() {
        appContext.deleteFile(getHeaderFileName());
        appContext.deleteFile(getCachedFileName());
    }

    public void clearHeaderAndDailyLog() {
        appContext.deleteFile(getHeaderFileName());
        appContext.deleteFile(getDailyLogFileName());
    }

    public boolean hasCachedFiles() {
        return fileStore.hasEntries();
    }

    public String getHeaderFileName() {
        return "statistics_agent_header_" + packageName;
    }

    public String getCachedFileName() {
        return "statistics_agent_cached_" + packageName;
    }

    public String getDailyLogFileName() {
        return "statistics_agent_cached_daily_send_log" + packageName;
    }

    public static class FileStore {
        private File directory;

        private final int maxFileCount = 10;

        public FileStore(Context context) {
            this(context, ".fn");
        }

        public FileStore(Context context, String directory) {
            // Creates the directory, by default .fn under the files directory, when it is absent.
            // hasEntries treats a null listing as having no entries.
            this.directory = new File(context.getFilesDir(), directory);
            if (!this.directory.exists() || !this.directory.isDirectory()) {
                this.directory.mkdir();
            }
        }

        public boolean hasEntries() {
            File[] files = directory.listFiles();

            if (files != null && files.length > 0) {
                return true;
            }

            return false;
        }

        private FilenameFilter nameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String s) {
                return s.startsWith("fn");
            }
        };

    }

}
