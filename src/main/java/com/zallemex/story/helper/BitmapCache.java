/*
 * Caches bitmaps in a process-wide LRU memory cache measured in kilobytes and can also write them
 * to disk as PNG files, using each key as the file path. put stores the bitmap in memory and then
 * writes the file; get tries memory first, then decodes the file at the key and puts the result
 * back into memory. getInstance creates both the singleton and its memory cache, and put and get
 * depend on that cache. I/O and out-of-memory errors are printed and swallowed, so callers see
 * only a missing file or a null bitmap.
 */
package com.zallemex.story.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.m4399.framework.BaseApplication;
import com.zallemex.story.listen.service.ListenService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCache {

    /**
     * Created lazily by ensureMemoryCache; both its capacity and its entry sizes are in kilobytes.
     */
    private android.support.v4.util.LruCache<String, Bitmap> memoryCache;

    private boolean diskEnabled = true;
    private boolean memoryEnabled = true;

    public static final String clipDir = BaseApplication.getApplication().getCacheDir() + "/clip/";

    private void ensureMemoryCache() {
        // Heap limit in kilobytes; for a 256 MB heap this is 262144, giving a cache of 262144 / 8
        // / 2 = 16384 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/16th of the available memory for this memory cache.
        int cacheSize = maxMemory / 8 / 2;

        if (memoryCache == null) {
            memoryCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheSize) {
                // Counts each entry by its pixel bytes; for example, a 1080x1920 ARGB_8888 bitmap
                // has 4320 row bytes, so 4320 * 1920 / 1024 = 8100 KB.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // The cache size will be measured in kilobytes rather than number of items.
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }
    }

    private static BitmapCache instance;

    public static BitmapCache getInstance() {
        // Locks the ListenService class object, so creation is serialized with any other code that
        // synchronizes on that same class.
        synchronized (ListenService.class) {
            if (instance == null) {
                instance = new BitmapCache();
            }

            instance.ensureMemoryCache();
        }

        return instance;
    }

    /**
     * Returns the shared instance so the call can be chained; turning this off stops put from
     * writing files, but get still reads files that already exist.
     */
    public BitmapCache setDiskCacheEnabled(boolean enabled) {
        diskEnabled = enabled;
        return instance;
    }

    /**
     * 加入缓存的方法<br>
     * 当将图片加入缓存中时，按开关分别放入内存缓存和硬盘缓存中
     */
    public void put(String key, final Bitmap bitmap) {
        if (bitmap == null) return;
        if (memoryCache == null) return;
        if (memoryEnabled) {
            memoryCache.put(key, bitmap);
        }

        //保存至硬盘
        if (diskEnabled) {
            saveToDisk(key, bitmap);
        }
    }

    /**
     * 获取缓存图片的方法<br>
     * 当需要获取图片时就尝试着从内存中获取<br>
     * 当不存在时到硬盘中找，找到后把图片重新加载至内存中
     */
    public Bitmap get(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {// 有可能被回收了，所以要重新检查
            // The key is treated as a file path, so a memory miss falls back to the file that
            // saveToDisk wrote under the same key, whether or not disk caching is enabled.
            File imgFile = new File(key);
            if (imgFile.exists()) {
                //imgFile存在,解析从磁盘中取出图片
                bitmap = BitmapCache.loadFromDisk(key);
            }

            if (memoryEnabled) {
                if (key != null && bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * 保存图片至硬盘中
     */
    private static void saveToDisk(String key, Bitmap bitmap) {
        File file = new File(key);
        FileOutputStream fileOutputStream = null;
        try {

            // Creates missing parent directories first, because FileOutputStream throws
            // FileNotFoundException when the directory is absent.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            boolean isExist = file.exists();

            if (!isExist) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从硬盘缓存中读取图片
     */
    private static Bitmap loadFromDisk(String filePath) {
        Bitmap bmp = null;
        FileInputStream bitmapInputStream = null;
        try {
            bitmapInputStream = new FileInputStream(filePath);
            // Decoding returns null for an unreadable file, and every exception path also leaves
            // bmp null.
            bmp = BitmapFactory.decodeFileDescriptor(bitmapInputStream.getFD());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (bitmapInputStream != null) {
                try {
                    bitmapInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }
}
