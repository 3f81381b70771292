/*
 * Stores the listening play list in StoryDatabase's chapter table and reads it back into an
 * in-memory list. loadData queries chapterUri and the base class passes the resulting cursor to
 * parseCursorData, which appends one StoryListItemModel per row to items; clearAllData empties
 * that list. saveItems deletes the table's rows and inserts the given items from the delete
 * callback, with buildContentValues mapping each model's fields to columns. getItems returns the
 * live list held by this provider.
 */
package com.zallemex.story.listen.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.common.database.StoryDatabase;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayListDataProvider extends DatabaseDataProvider implements IPageDataProvider {
    private List<StoryListItemModel> items = new ArrayList<>();

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return StoryDatabase.getInstance();
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // Starting with moveToFirst and looping until isAfterLast also handles an empty cursor,
        // because isAfterLast is true at once and no item is added. Rows are appended, so earlier
        // items remain unless clearAllData ran first.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StoryListItemModel item = new StoryListItemModel();
            item.parseCursor(cursor);
            items.add(item);
            cursor.moveToNext();
        }
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    protected void clearAllData() {
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData(StoryDatabase.getInstance().chapterUri, listener);
    }

    public List<StoryListItemModel> getItems() {
        return items;
    }

    // Replaces the stored play list: clears the table, then inserts the given items.
    public void saveItems(List<StoryListItemModel> items) {
        // The inserts run inside the delete callback so that they start only after the old rows
        // are gone.
        delete(StoryDatabase.getInstance().chapterUri, integer -> insertAll(items, integer));
    }

    /**
     * The raw list is cast element by element, so any element that is not a StoryListItemModel
     * throws ClassCastException; each element becomes one insert, in list order.
     */
    private void insertAll(List items, Integer integer) {
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            StoryListItemModel item = (StoryListItemModel) iterator.next();
            insert(StoryDatabase.getInstance().chapterUri, item, null);
        }
    }

    @Override
    protected ContentValues buildContentValues(BaseModel model) {
        // Each model must be a StoryListItemModel. type, time and watch_num are boxed explicitly
        // so the Integer and Long overloads of ContentValues.put are chosen.
        StoryListItemModel item = (StoryListItemModel) model;
        ContentValues contentValues = new ContentValues();
        contentValues.put("resource_id", item.getResourceId());
        contentValues.put("name", item.getName());
        contentValues.put("type", Integer.valueOf(item.getType()));
        contentValues.put("image_url", item.getImageUrl());
        contentValues.put("sound_url", item.getSoundUrl());
        contentValues.put("time", Long.valueOf(item.getTime()));
        contentValues.put("watch_num", Long.valueOf(item.getWatchNum()));
        contentValues.put("sort", item.getSort());
        contentValues.put("md5", item.getMd5());
        contentValues.put("uploader", item.getUploader());
        return contentValues;
    }

}
