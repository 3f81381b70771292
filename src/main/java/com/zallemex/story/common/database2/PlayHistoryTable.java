/*
 * Defines the play_history table keyed by resource_id, with names, media URLs, counts, times and a
 * resource_urls column. An upgrade from version 1 creates the table. An upgrade from version 2
 * adds resource_urls unless a column of that name is already present.
 */
package com.zallemex.story.common.database2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.utils.ExceptionUtils;

public class PlayHistoryTable extends BaseDBTable {

    @Override
    public String getTableName() {
        return ("play_history");
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
                .append("play_history")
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
                .append("md5 TEXT, ")
                .append("update_time LONG DEFAULT 0, ")
                .append("resource_urls TEXT")
                .append(");");
        try {
            db.execSQL(sqlBuilder.toString());
        } catch (SQLException e) {
            ExceptionUtils.throwActualException(e);
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        super.upgradeTable(db, oldVersion);
        // Each case matches one old version. The version 2 step skips the ALTER when the table
        // already has resource_urls.
        switch (oldVersion) {
            case 1:
                createTable(db);
                break;
            case 2:
                // LIMIT 0 returns no rows, but the cursor still lists every column, so
                // getColumnIndex gives -1 when resource_urls is missing.
                Cursor cursor = db.rawQuery("SELECT * FROM play_history LIMIT 0", null);
                boolean hasUrls = cursor.getColumnIndex("resource_urls") >= 0;
                // Closed at once, since only its column list was needed.
                cursor.close();
                if (hasUrls) {
                    break;
                }
                db.beginTransaction();
                try {
                    // A failed ALTER is printed and rolled back, and the upgrade continues without
                    // the column.
                    db.execSQL("ALTER TABLE play_history ADD resource_urls TEXT ");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                break;
        }
    }
}
