/*
 * Wraps org.json lookups so that a null container, a missing key or a wrong type yields a fixed
 * default instead of an exception. Strings default to "", numbers to 0 unless another default is
 * given, and objects and arrays to new empty instances. The parse and put helpers catch their
 * exceptions in the same way.
 */
package com.m4399.framework.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 读写：缺少的值返回默认值（字符串为""，对象和数组为空对象），不抛异常
 */
public class JSONUtils {

    public static String getString(String key, JSONObject json) {
        // isNull is true both for a missing key and for a JSON null. Checking it first returns ""
        // instead of the text "null" that optString would give for JSONObject.NULL.
        if (json == null || json.isNull(key)) {
            return "";
        }
        // Non-string values are turned into text, so a number 5 becomes "5".
        return json.optString(key, "");
    }

    public static String getString(int index, JSONArray array) {
        if (array == null || array.isNull(index)) {
            return "";
        }
        return array.optString(index, "");
    }

    public static int getInt(String key, JSONObject json) {
        return getInt(key, json, 0);
    }

    public static int getInt(String key, JSONObject json, int defaultValue) {
        // optInt coerces numeric strings and truncates doubles, so "12" gives 12 and 3.9 gives 3.
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static int getInt(int index, JSONArray array) {
        return array == null ? 0 : array.optInt(index, 0);
    }

    public static long getLong(String key, JSONObject json) {
        return json == null ? 0L : json.optLong(key, 0L);
    }

    public static float getFloat(String key, JSONObject json) {
        // The value is read as a double with default 0 and then narrowed to float.
        return json == null ? 0f : (float) json.optDouble(key, 0);
    }

    public static boolean getBoolean(String key, JSONObject json) {
        return getBoolean(key, json, false);
    }

    /**
     * Accepts true/false, numbers (non-zero is true) and the strings "true" and "1".
     */
    public static boolean getBoolean(String key, JSONObject json, boolean defaultValue) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates first, so 0.5 counts as false while 2 counts as true.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            // Any string that is present decides the result and the default is not used: "TRUE"
            // and "1" give true, while "0" or "yes" give false.
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(String key, JSONObject json) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        // The fresh empty object is not stored in json, so changes made to it do not reach json.
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject getJSONObject(int index, JSONArray array) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray getJSONArray(String key, JSONObject json) {
        JSONArray value = json == null ? null : json.optJSONArray(key);
        // The empty array returned for a missing key is likewise not attached to json.
        return value == null ? new JSONArray() : value;
    }

    public static void putObject(String key, Object value, JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // In org.json, a null value removes the key. A JSONException, for example for NaN or
            // an infinite number, is printed and json is left as it was.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject parseJSONObjectFromString(String text) {
        try {
            // Catching Exception also covers null text, so both null and malformed input give an
            // empty object.
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONArray parseJSONArrayFromString(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
