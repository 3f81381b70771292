/*
 * Loads the stories of one type from the book table, newest first by create_time, and parses each
 * row into a StoryListItemModel appended to the stories list. The type is fixed at construction
 * and bound as the only selection argument in loadData. The list is emptied through clearAllData
 * and read back through getStories.
 */
package com.zallemex.story.manager.download;

import android.database.Cursor;
import android.net.Uri;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.common.database.StoryDatabase;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;

/**
 * 获取指定类型的故事列表
 */
public class StoryByTypeProvider extends DatabaseDataProvider implements IPageDataProvider {

    private int type;
    private ArrayList<StoryListItemModel> stories = new ArrayList<>();

    public StoryByTypeProvider(int type) {
        this.type = type;
    }

    public ArrayList<StoryListItemModel> getStories() {
        return stories;
    }

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return StoryDatabase.getInstance();
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // Calling moveToFirst and then checking isAfterLast keeps the loop from running on an
        // empty cursor.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StoryListItemModel model = new StoryListItemModel();
            model.parseCursor(cursor);
            stories.add(model);
            cursor.moveToNext();
        }
    }

    @Override
    public boolean isEmpty() {
        return stories.isEmpty();
    }

    @Override
    protected void clearAllData() {
        stories.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        Uri uri = StoryDatabase.getInstance().bookUri;
        projection = null;
        selection = "type = ?";
        // The type is bound to "type = ?" as a string, e.g. type 1 becomes "1".
        selectionArgs = new String[]{String.valueOf(type)};
        sortOrder = "create_time DESC";
        super.loadData(uri, listener);
    }
}
