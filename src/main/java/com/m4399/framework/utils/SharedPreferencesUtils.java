/*
 * Reads and writes the private preferences file "app_preferences" of the application. Each put
 * builds its own editor and applies it, so the write is saved asynchronously but visible to reads
 * at once. Lists of strings are stored as the text of a JSON array and parsed back through
 * JSONUtils.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.m4399.framework.BaseApplication;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用默认的 SharedPreferences
 */
public class SharedPreferencesUtils {

    private static SharedPreferences getPreferences() {
        return BaseApplication.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Callers who use the editor directly must call apply or commit themselves, or their changes
     * are lost.
     */
    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // Putting a null string removes the key, because SharedPreferences treats a null string
        // that way.
        getEditor().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    /**
     * 字符串列表，以JSON数组保存，保持顺序
     */
    public static void putArray(String key, List<String> values) {
        // For example, ["a","b"] is stored as the text ["a","b"]. A null list stores null, which
        // removes the key.
        putString(key, values == null ? null : new JSONArray(values).toString());
    }

    public static ArrayList<String> getArray(String key, ArrayList<String> defaultValue) {
        String text = getString(key, null);
        // Only a missing key returns defaultValue. A stored empty array returns an empty list.
        if (text == null) {
            return defaultValue;
        }
        // Stored text that is not a JSON array parses to an empty array, so the result is an empty
        // list, not the default.
        JSONArray array = JSONUtils.parseJSONArrayFromString(text);
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }
}
