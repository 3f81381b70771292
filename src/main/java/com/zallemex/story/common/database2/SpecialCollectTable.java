/*
 * Defines the special_collect table keyed by id, with a visit time, a cancel flag and a text
 * show_time, and creates it when upgrading from version 3.
 */
package com.zallemex.story.common.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.utils.ExceptionUtils;

public class SpecialCollectTable extends BaseDBTable {
    @Override public String getTableName() {
        return "special_collect";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append("(")
                .append("id TEXT PRIMARY KEY ,")
                .append("visit_time INTEGER DEFAULT 0, ")
                .append("cancel INTEGER DEFAULT 0, ")
                .append("show_time TEXT ")
                .append(");");
        try {
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            ExceptionUtils.throwActualException(e);
        }
    }

    @Override public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        super.upgradeTable(db, oldVersion);
        // Only an old version of exactly 3 runs the create. If createTable throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        switch (oldVersion) {
            case 3:
                db.beginTransaction();
                try {
                    createTable(db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
        }
    }
}
