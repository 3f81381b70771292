/*
 * A table for BaseDatabaseAccess: it names itself, creates itself on a new database and upgrades
 * one version step at a time.
 */
package com.m4399.framework.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库表：表名、建表和升级
 */
public abstract class BaseDBTable {

    /**
     * 表名，即 getTableName() 的值
     */
    protected final String tableName = getTableName();

    /**
     * Called from the superclass field initializer before subclass fields are set, so it must
     * return a constant.
     */
    public abstract String getTableName();

    public abstract void createTable(SQLiteDatabase db);

    /**
     * 从 oldVersion 升到下一版本；默认不做任何事
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {
    }
}
