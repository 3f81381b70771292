/*
 * Extracts the entries of a zip archive whose names start with a given prefix into an output
 * directory, either directly through unzip or on an AsyncTask that reports the outcome on the main
 * thread through UnzipCallback. unzip resolves the output directory to a canonical path once and
 * skips any entry whose target resolves outside it, then creates folders and copies file bytes
 * entry by entry. Caught failures come back as false.
 */
package com.zallemex.story.common.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP解压缩工具
 */
public class ZipUtils {

    public interface UnzipCallback {
        void onSuccess();

        void onFailure();
    }

    public static void unzipAsync(final String zipPath, final String outputDir,
                                  final String entryPrefix, final UnzipCallback callback) {
        // AsyncTask runs onPostExecute on the main thread with unzip's result; with a null
        // callback the result is dropped.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return unzip(zipPath, outputDir, entryPrefix);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }.execute();
    }

    public static boolean unzip(String zipPath, String outputDir, String entryPrefix) {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            try {
            // Canonical form resolves .. and symbolic links, so it can be compared with each
            // entry's canonical target.
            String baseDir = new File(outputDir + "/").getCanonicalPath();
            Enumeration enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                String name = zipEntry.getName();
                if (!name.startsWith(entryPrefix)) {
                    continue;
                }

                String path = outputDir + "/" + name;
                // Entries such as ../x that would land outside the output directory are skipped,
                // and extraction carries on with the rest.
                if (!isInsideDir(baseDir, new File(path))) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    System.out.println("正在创建解压目录 - " + name);
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    System.out.println("正在创建解压文件 - " + name);
                    // The parent is everything before the last slash, so nested files get their
                    // folders even when the archive has no directory entries for them.
                    String outPath = path.substring(0, path.lastIndexOf("/"));

                    // 判断路径是否存在,否则创建文件路径
                    File folder = new File(outPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    FileOutputStream fileOut = new FileOutputStream(outputDir + "/"
                            + name);
                    BufferedOutputStream bos = new BufferedOutputStream(fileOut);
                    try {
                    BufferedInputStream bis = new BufferedInputStream(zipFile
                            .getInputStream(zipEntry));

                    byte[] buffer = new byte[1024]; // 自定义读写大小
                    int readLen = bis.read(buffer);
                    while (readLen != -1) {
                        bos.write(buffer, 0, readLen);
                        readLen = bis.read(buffer);
                    }

                    } finally {
                    // Closing the buffered stream flushes its last bytes to the file, and the
                    // finally does so even when the copy fails.
                    bos.close();
                    }
                }
            }

            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            // An I/O or index failure stops at that entry, so files already written stay on disk
            // and the result is false.
            e.printStackTrace();
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }

        // Also true when no entry matched the prefix.
        return true;
    }

    private static boolean isInsideDir(String canonicalDir, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        if (filePath.equals(canonicalDir)) {
            return true;
        }
        // The separator is appended so a sibling such as /data/out2 is not taken as inside
        // /data/out.
        String prefix = canonicalDir.endsWith(File.separator) ? canonicalDir : canonicalDir + File.separator;
        return filePath.startsWith(prefix);
    }
}
