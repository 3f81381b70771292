/*
 * Defines the history_queue table, one row per resource_id, and brings version 1 databases up to
 * the current column set.
 */
package com.zallemex.story.common.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.utils.ExceptionUtils;

public class HistoryQueueTable extends BaseDBTable {
    @Override public String getTableName() {
        return "history_queue";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append("(")
                .append("resource_id TEXT PRIMARY KEY ,")
                .append("name TEXT, ")
                .append("type INTEGER, ")
                .append("watch_num LONG DEFAULT 0, ")
                .append("image_url TEXT, ")
                .append("sound_url TEXT, ")
                .append("time LONG DEFAULT 0, ")
                .append("sort TEXT, ")
                .append("uploader TEXT, ")
                .append("md5 TEXT ")
                .append(");");
        try {
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            ExceptionUtils.throwActualException(e);
        }
    }

    @Override public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        // Upgrading from version 1 adds uploader and md5, which createTable already includes for
        // new installs. Both ALTERs share one transaction: if either fails, the exception is
        // printed, setTransactionSuccessful is never reached, and both are rolled back.
        if (oldVersion == 1) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE history_queue ADD uploader TEXT ");
                db.execSQL("ALTER TABLE history_queue ADD md5 TEXT ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }
}
