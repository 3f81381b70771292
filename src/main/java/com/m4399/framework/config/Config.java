/*
 * Reads and writes typed settings in one private SharedPreferences file. For each ISysConfigKey,
 * the key's value type picks the getter or putter, and the key's default is what a read returns
 * for an absent key. Values come back as Object, boxed to that type, and callers cast them.
 */
package com.m4399.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.m4399.framework.BaseApplication;

/**
 * 持久化的配置，保存在SharedPreferences中，值的类型由配置项决定
 */
public class Config {

    private static final String PREFERENCES_NAME = "framework_config";

    private static SharedPreferences getPreferences() {
        // Looked up on every call. Renaming PREFERENCES_NAME would read a different file, and
        // settings saved earlier would no longer be found.
        return BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取配置，未保存过时返回默认值
     */
    public static Object getValue(ISysConfigKey key) {
        return getValue(key.getValueType(), key.getKey(), key.getDefaultValue());
    }

    public static Object getValue(ConfigValueType type, String key, Object defaultValue) {
        SharedPreferences sp = getPreferences();
        // Checked first, so an absent key yields the key's own default and not the false, 0 or
        // null fallbacks below.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        switch (type) {
            case Boolean:
                return sp.getBoolean(key, false);
            case Integer:
                return sp.getInt(key, 0);
            case Long:
                return sp.getLong(key, 0L);
            default:
                // String and any type not listed above are read as strings. A value stored here
                // under another type makes SharedPreferences throw ClassCastException.
                return sp.getString(key, null);
        }
    }

    /**
     * 保存配置，null 删除该项（之后读回默认值）
     */
    public static void setValue(ISysConfigKey key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key.getKey());
        } else {
            switch (key.getValueType()) {
                case Boolean:
                    editor.putBoolean(key.getKey(), (Boolean) value);
                    break;
                case Integer:
                    // Any Number is accepted and narrowed, for example a Long 5 saved under an
                    // Integer key is stored as the int 5.
                    editor.putInt(key.getKey(), ((Number) value).intValue());
                    break;
                case Long:
                    editor.putLong(key.getKey(), ((Number) value).longValue());
                    break;
                default:
                    // A non-null value of any class is stored as its String.valueOf text, for
                    // example 3 becomes "3".
                    editor.putString(key.getKey(), String.valueOf(value));
                    break;
            }
        }
        // apply writes to disk in the background. The in-memory preferences, and so the next
        // getValue, already see the change.
        editor.apply();
    }
}
