package com.m4399.framework.storage;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.storage.StorageManager;

import java.io.File;

/**
 * 对象存储器，用来存储和读取一些对象。<br>
 * 默认将文件存储到{@link BaseApplication#getApplication()}的getFilesDir().getPath()中。<br>
 * 提供同步的方式操作，使用{@link #putObject(String, IStorage)}方法存储，<br>
 * 使用{@link #loadObject(String, IStorage)}方法加载，使用{@link #remove(String)}方法删除，<br>
 * 使用{@link #exist(String)}方法判断是否存在<br>
 * 这里提供一个{@link IStorage}接口，用来向{@link ByteWriter}写入和读取对象的数据，IStorage详见 {@link JSONObjectStorage} <br>
 * 注意：使用该类对象的读取和写入操作需要对应，否则将没有数据或导致异常
 */
public class ObjectStorager {

    /**
     * Storage进行缓存，防止频繁读取
     */
    private static ArrayMap<String, StorageBulider> builders = new ArrayMap<>();

    private static StorageBulider getStorageBulider(String category) {
        StorageBulider bulider = builders.get(category);
        if (bulider == null) {
            String dir;
            if (useAppPath) {
                dir = StorageManager.getAppPath();
            } else {
                dir = BaseApplication.getApplication().getFilesDir().getPath();
            }
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdir();
            }
            bulider = new StorageBulider(dir, category);
            builders.put(category, bulider);
        }
        return bulider;
    }


    /**
     * 是否改用{@link StorageManager#getAppPath()}作为存储目录<br />
     * 该修改必须在首次调用{@link #loadObject}或{@link #putObject}之前设置
     */
    private static boolean useAppPath;

    public static void changeStoragePosition() {
        useAppPath = true;
    }

    /**
     * 存储一个对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     * @param object
     *            要存储的{@link IStorage}对象
     */
    public static synchronized <T extends IStorage> void putObject(String key, T object) {
        getStorageBulider("comm").putObject(key, object);
    }

    /**
     * 加载一个对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     * @param object
     *            传入一个{@link IStorage}对象，用于接收加载的数据
     */
    public static synchronized <T extends IStorage> void loadObject(String key, T object) {
        getStorageBulider("comm").loadObject(key, object);

    }

    /**
     * 删除存储的对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     */
    public static synchronized void remove(String key) {
        getStorageBulider("comm").remove(key);
    }

    /**
     * 判断是否存在该键的对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     * @return 如果存在返回true，否则返回false
     */
    public static synchronized boolean exist(String key) {
        return getStorageBulider("comm").exist(key);
    }


    /**
     * 加载一个对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     * @param object
     *            传入一个{@link IStorage}对象，用于接收加载的数据
     */
    public static synchronized <T extends IStorage> void loadObject(String category, String key, T object) {
        StorageBulider bulider = getStorageBulider(category);
        if (bulider != null) {
            bulider.loadObject(key, object);
        }
    }

    /**
     * 存储一个对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     * @param object
     *            要存储的{@link IStorage}对象
     */
    public static synchronized <T extends IStorage> void putObject(String category, String key, T object) {
        StorageBulider bulider = getStorageBulider(category);
        if (bulider != null) {
            bulider.putObject(key, object);
        }
    }

    /**
     * 删除存储的对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     */
    public static synchronized void remove(String category, String key) {
        getStorageBulider(category).remove(key);
    }

    /**
     * 判断是否存在该键的对象
     *
     * @param key
     *            {@link KeyValueItem#getKey()}
     * @return 如果存在返回true，否则返回false
     */
    public static synchronized boolean exist(String category, String key) {
        return getStorageBulider(category).exist(key);
    }

}
