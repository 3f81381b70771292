/*
 * Represents one browsing-history row read from a database Cursor, with an id, a show time, a
 * visit time and a cancel flag. Two records are equal when their ids are equal, and a record
 * without an id counts as empty.
 */
package com.zallemex.story.home.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.m4399.framework.models.BaseModel;

/**
 * 浏览记录Model
 */

public class VisitRecordModel extends BaseModel {

    private String recordId;

    private String showTime;

    private int visitTime = 0;

    private boolean cancel = false;

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(recordId);
    }

    @Override
    public void clear() {
        recordId = null;
        showTime = null;
        visitTime = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof VisitRecordModel))
            return false;
        // Only ids are compared, so two records with the same id but different show times are
        // equal. TextUtils.equals accepts null, so two records without ids are also equal.
        return TextUtils.equals(recordId, ((VisitRecordModel)obj).getRecordId());
    }

    @Override
    public void parseCursor(Cursor cursor) {
        // Reads the id, show_time, visit_time and cancel columns through BaseModel's cursor
        // helpers.
        recordId = getString(cursor,"id");
        showTime = getString(cursor,"show_time");
        visitTime = getInt(cursor,"visit_time");
        cancel = getBoolean(cursor,"cancel");
    }

    public String getRecordId() {
        return recordId;
    }

    public String getShowTime() {
        return showTime;
    }

    public int getVisitTime() {
        return visitTime;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setVisitTime(int visitTime) {
        this.visitTime = visitTime;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
