/*
 * Defines the story_item_audio table keyed by resource_id and adds columns step by step when
 * upgrading from version 1, 2 or 4. createTable already holds the full column set, so new installs
 * need none of the ALTERs. Each upgrade step runs in its own transaction.
 */
package com.zallemex.story.common.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.utils.ExceptionUtils;

import logging.util.Logger;

public class StoryItemAudioTable extends BaseDBTable {
    @Override public String getTableName() {
        return "story_item_audio";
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
                .append("create_time LONG DEFAULT 0,")
                .append("resource_urls TEXT, ")
                .append("md5 TEXT, ")
                .append("charge INTEGER DEFAULT 0, ")
                .append("chargeStatus INTEGER DEFAULT 1 ")
                .append(");");
        try {
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            // The error is logged with its full stack trace before it is handed to ExceptionUtils.
            Logger.e("createTable: " + Log.getStackTraceString(e));
            ExceptionUtils.throwActualException(e);
        }
    }

    @Override public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        // Exactly one branch runs per call, chosen by oldVersion, and any other version changes
        // nothing. In each branch a failure is printed and rolled back, and the upgrade goes on
        // without that branch's columns.
        if (oldVersion == 1) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE story_item_audio ADD uploader TEXT ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else if (oldVersion == 2) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE story_item_audio ADD resource_urls TEXT ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else if (oldVersion == 4) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE story_item_audio ADD charge INTEGER ");
                db.execSQL("ALTER TABLE story_item_audio ADD chargeStatus INTEGER ");
                db.execSQL("ALTER TABLE story_item_audio ADD md5 TEXT ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }
}
