/*
 * Defines the book_draft table, with columns for user and book ids, book name, cover and an update
 * time, and creates it during an upgrade from schema version 2.
 */
package com.zallemex.story.common.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.utils.ExceptionUtils;

public class BookDraftTable extends BaseDBTable {
    @Override public String getTableName() {
        return "book_draft";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append("(")
                .append("user_id TEXT, ")
                .append("book_id TEXT,")
                .append("book_name TEXT, ")
                .append("book_cover TEXT, ")
                .append("update_time LONG DEFAULT 0  ")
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
        // setTransactionSuccessful is skipped and endTransaction rolls the work back.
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
