/*
 * Base for serializable data models, which subclasses clear and test for emptiness. Helpers read
 * typed column values from a database cursor by column name.
 */
package com.m4399.framework.models;

import android.database.Cursor;

import java.io.Serializable;

/**
 * 数据模型基类。可序列化，以便 ObjectPersistenceUtils 保存
 */
public abstract class BaseModel implements Serializable {

    public abstract void clear();

    public abstract boolean isEmpty();

    /**
     * 从数据库行读取字段；默认不读取
     */
    public void parseCursor(Cursor cursor) {
    }

    protected String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a
        // missing column fails loudly instead of reading from index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected boolean getBoolean(Cursor cursor, String column) {
        // Booleans are stored as integers; any non-zero value reads as true.
        return getInt(cursor, column) != 0;
    }
}
