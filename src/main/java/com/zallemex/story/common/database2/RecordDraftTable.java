/*
 * Defines the record_draft table, with one row per recorded book page holding user and book ids,
 * page index, voice and status, and creates it when upgrading from version 2.
 */
package com.zallemex.story.common.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.utils.ExceptionUtils;

public class RecordDraftTable extends BaseDBTable {
    @Override public String getTableName() {
        return "record_draft";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append("(")
                .append("user_id TEXT, ")
                .append("book_id TEXT,")
                .append("page_index INTEGER, ")
                .append("page_voice TEXT, ")
                .append("page_status INTEGER ")
                .append(");");
        try {
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            ExceptionUtils.throwActualException(e);
        }
    }

    @Override public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        super.upgradeTable(db, oldVersion);
        // Only an old version of exactly 2 runs the create. If createTable throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        switch (oldVersion) {
            case 2:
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
