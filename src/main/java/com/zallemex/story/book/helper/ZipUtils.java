/*
 * Writes a single file or a whole directory tree into one zip archive. zipFile opens the output
 * through a CRC32 checked stream into a ZipOutputStream. It then hands off to addFileToZip, which
 * recurses through directories and writes one entry per regular file. Directories add no entries
 * of their own. zipFile returns true on success and false after printing any IOException.
 */
package com.zallemex.story.book.helper;

import timber.log.Timber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 将srcFile压缩到outFilePath下
     * @param outFilePath 压缩文件的输出地址
     * @param srcFile 需要压缩的文件
     */
    public static boolean zipFile(String outFilePath, File srcFile) {
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outFilePath);
            CRC32 crc32 = new CRC32();
            CheckedOutputStream checkedOutputStream = new CheckedOutputStream(fileOutputStream, crc32);
            zipOutputStream = new ZipOutputStream(checkedOutputStream);
            // Example: a folder "book" holding a.txt and img/b.png gives the entries "a.txt" and
            // "img/b.png"; a single file a.txt gives the entry "a.txt".
            addFileToZip(zipOutputStream, srcFile.isDirectory() ? "" : srcFile.getName(), srcFile);
            // Closing writes the zip's central directory before success is reported; the repeat
            // close in finally then has no effect.
            zipOutputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Also closes the file stream when the ZipOutputStream was never created, for example
            // if creating it failed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 向zos流中添加文件
     *
     * @param zos     zip流对象
     * @param path    压缩包中的条目名
     * @param srcFile 源文件目录
     */
    private static void addFileToZip(ZipOutputStream zos, final String path,
                                     final File srcFile) throws IOException {
        // Files directly in the source directory use only their name; files in subfolders keep
        // their relative path, so equal names in different folders stay separate entries.
        boolean notEmpty = srcFile.isDirectory();
        if (notEmpty) {
            Timber.e("需要压缩的地址是目录");
            // 目录本身不添加条目
            File[] fileArray = srcFile.listFiles();

            // Child names are joined with "/" whatever the platform separator is, as zip entry
            // names require.
            for (File aFileArray : fileArray) {
                addFileToZip(zos, path.isEmpty() ? aFileArray.getName()
                        : path + "/" + aFileArray.getName(), aFileArray);
                //递归处理   
            }
        } else {
            Timber.e("压缩文件");
            // 如果是文件的话需要添加压缩后的路径  
            zos.putNextEntry(new ZipEntry(path));

            try {
                // Copies in 1024-byte chunks until read returns -1; the try-with-resources closes
                // the input even when a write fails.
                try (FileInputStream fis = new FileInputStream(srcFile)) {
                    byte[] bytes = new byte[1024];
                    int readBytes;
                    while (-1 != (readBytes = fis.read(bytes))) {
                        zos.write(bytes, 0, readBytes);
                    }
                }
            } finally {
                // Flushes even when copying throws, before the exception propagates up to zipFile.
                zos.flush();
            }
        }
    }
}
