package com.m4399.framework.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.m4399.framework.BaseApplication;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class MetaDataUtils {

    public enum MetaDataType {
        STRING, BOOLEAN
    }

    /**
     * Returns null when the key or the manifest entry is missing. A STRING value given as a
     * number in the manifest is returned as its text.
     */
    public static Object getMetaDataByKeyName(String key, MetaDataType type) {
        try {
            BaseApplication app = BaseApplication.getApplication();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            if (type == MetaDataType.BOOLEAN) {
                return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
            }
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
