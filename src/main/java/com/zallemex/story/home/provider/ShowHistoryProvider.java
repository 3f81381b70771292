/*
 * Keeps records of recently visited content in the story database, read and written through
 * favoriteUri. loadData reads every row into records, saveRecord inserts or updates one row keyed
 * by id using buildContentValues, and findRecord queries one row synchronously. All three share
 * the base class's selection, selectionArgs and projection fields, so each sets them before its
 * call.
 */
package com.zallemex.story.home.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;
import com.zallemex.story.common.database.StoryDatabase;
import com.zallemex.story.home.model.VisitRecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近访问的记录
 */
public class ShowHistoryProvider extends DatabaseDataProvider {

    private List<VisitRecordModel> records;

    public ShowHistoryProvider() {
        this.records = new ArrayList<>();
    }

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return StoryDatabase.getInstance();
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so no record is
        // added.
        cursor.moveToFirst();
        VisitRecordModel item;
        while (cursor.isAfterLast() == false) {
            item = new VisitRecordModel();
            item.parseCursor(cursor);
            records.add(item);

            cursor.moveToNext();
        }
    }

    @Override
    public boolean isEmpty() {
        return records.isEmpty();
    }

    @Override
    protected void clearAllData() {
        records.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        // Reset because saveRecord and findRecord leave an id filter and a column list behind;
        // without this, the load would return only the row last looked up.
        selection = null;
        selectionArgs = null;
        projection = null;
        super.loadData(StoryDatabase.getInstance().favoriteUri, listener);
    }

    public void saveRecord(VisitRecordModel item) {
        selection = "id = ?";
        selectionArgs = new String[]{ item.getRecordId() };
        super.insertOrUpdate(StoryDatabase.getInstance().favoriteUri, item, null);
    }

    public VisitRecordModel findRecord(String id) {
        selection = "id = ?";
        selectionArgs = new String[]{ id };
        projection = new String[] { "id",
                "show_time",
                "visit_time",
                "cancel"
        };
        Cursor cursor = syncQuery(StoryDatabase.getInstance().favoriteUri);
        VisitRecordModel item = new VisitRecordModel();
        // When no row matches, an unparsed VisitRecordModel is still returned, so callers get a
        // non-null object either way.
        if (cursor.moveToNext()) {
            item.parseCursor(cursor);
        }
        cursor.close();
        return item;
    }

    @Override
    protected ContentValues buildContentValues(BaseModel model) {
        VisitRecordModel item = (VisitRecordModel) model;

        // Column names match the projection used in findRecord, and cancel is stored as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("id", item.getRecordId());
        values.put("show_time", item.getShowTime());
        values.put("visit_time", item.getVisitTime());
        values.put("cancel", item.isCancel() ? 1 : 0);
        return values;
    }
}
