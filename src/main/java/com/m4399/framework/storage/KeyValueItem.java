/*
 * Immutable record of a stored entry: its key, its ValueType, and its offset in the stream, kept
 * as postion.
 */
package com.m4399.framework.storage;

/**
 * 键值项：键、值类型和值在流中的位置
 */
class KeyValueItem {

    private final String key;
    private final ValueType type;
    private final int postion;

    KeyValueItem(String key, ValueType type, int postion) {
        this.key = key;
        this.type = type;
        this.postion = postion;
    }

    public String getKey() {
        return key;
    }

    public ValueType getType() {
        return type;
    }

    public int getPostion() {
        return postion;
    }
}
