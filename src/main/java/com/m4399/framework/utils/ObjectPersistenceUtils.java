/*
 * Stores one Java-serialized object per key as a file in an "objects" folder under the app's
 * internal files directory. getFile creates that folder on demand and maps each key directly to a
 * file name, so keys must be valid file names without separators. Reads and writes report failure
 * by printing the exception, and reads then return null.
 */
package com.m4399.framework.utils;

import com.m4399.framework.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象持久化：按key把可序列化对象保存在应用私有目录中
 */
public class ObjectPersistenceUtils {

    private static File getFile(String key) {
        File dir = new File(BaseApplication.getApplication().getFilesDir(), "objects");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, key);
    }

    public static boolean exist(String key) {
        return getFile(key).exists();
    }

    /**
     * 没有保存过或读取失败时返回null
     */
    public static Object getObject(String key) {
        File file = getFile(key);
        // A key that was never saved returns null without opening a stream.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            // If the stored class no longer matches the class being loaded, readObject throws, and
            // the method returns null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the ObjectInputStream also closes fis. The second close is harmless, and it
            // still releases fis when the ObjectInputStream constructor failed.
            FileUtils.closeSilent(in);
            FileUtils.closeSilent(fis);
        }
    }

    /**
     * 保存对象（须可序列化），null 删除
     */
    public static void putObject(String key, Object value) {
        // Saving null removes the key, so getObject and exist then report it as absent.
        if (value == null) {
            remove(key);
            return;
        }
        ObjectOutputStream out = null;
        try {
            // An existing file is truncated. If writeObject fails partway, a partial file remains,
            // and getObject returns null for it.
            out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeSilent(out);
        }
    }

    public static void remove(String key) {
        // A missing file is not an error; the delete result is ignored.
        getFile(key).delete();
    }
}
