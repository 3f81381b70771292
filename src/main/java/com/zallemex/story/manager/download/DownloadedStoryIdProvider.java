/*
 * Collects the resource ids of downloaded stories whose files still exist on disk. loadData
 * queries every row of the book table ordered by resource_id. parseCursorData turns each row into
 * a model and keeps its id only if the file check passes. A row whose file is missing, or whose
 * type is neither 0 nor 1, is handed to a lazily created DeleteStoryProvider while parsing, so
 * loading also prunes stale records. Results accumulate in validStoryIds until clearAllData
 * empties it.
 */
package com.zallemex.story.manager.download;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;
import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.common.database.StoryDatabase;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 获取下载故事的ID
 */
public class DownloadedStoryIdProvider extends DatabaseDataProvider {

    private ArrayList<String> validStoryIds = new ArrayList<>();
    private DeleteStoryProvider deleteProvider;

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return StoryDatabase.getInstance();
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StoryListItemModel model = new StoryListItemModel();
            model.parseCursor(cursor);
            if (isStoryFileValid(model)) {
                validStoryIds.add(model.getResourceId());
            }
            cursor.moveToNext();
        }
    }

    /**
     * 判断本地的文件是否存在
     */
    private boolean isStoryFileValid(StoryListItemModel model) {
        if (model.getType() == 1) {
            File audioFileDir = FileUtils.getDir("", "/.nomedia/.audio/");
            // Audio files are named by the stored md5, or by the md5 of the sound URL when no md5
            // is stored.
            String fileName = TextUtils.isEmpty(model.getMd5()) ?
                    StringUtils2.md5(model.getSoundUrl()) + ".mp3"
                    :
                    model.getMd5() + ".mp3";
            String storyFile = audioFileDir.getPath() + '/' + fileName;
            File targetFile = new File(storyFile);
            if (targetFile.exists()) {
                Timber.i("checkDownloadStoryIdValid: true");
                return true;
            }
        } else if (model.getType() == 0) {
            File bookFileDir = FileUtils.getDir("", "/.nomedia/.book/");
            String storyFile = bookFileDir.getPath() + '/' + model.getResourceId();
            File targetFile = new File(storyFile);
            if (targetFile.exists()) {
                Timber.i("checkDownloadStoryIdValid: true");
                return true;
            }
        }

        // Reached when the file is missing or the type is neither 0 nor 1; the row is passed for
        // deletion and its id is left out of the list.
        deleteInvalidStory(model);
        return false;
    }

    /**
     * 删除本地文件已不存在的故事
     */
    private void deleteInvalidStory(StoryListItemModel model) {
        List<StoryListItemModel> list = new ArrayList<>();
        list.add(model);
        getDeleteProvider().deleteStories(list);
    }

    /**
     * Created on first use, then reused for every invalid row in this and later loads.
     */
    private DeleteStoryProvider getDeleteProvider() {
        if (deleteProvider == null) {
            deleteProvider = new DeleteStoryProvider();
        }
        return deleteProvider;
    }

    @Override
    public boolean isEmpty() {
        return validStoryIds.isEmpty();
    }

    @Override
    protected void clearAllData() {
        validStoryIds.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        Uri uri = StoryDatabase.getInstance().bookUri;
        // A null selection fetches every row regardless of type.
        projection = null;
        selection = null;
        selectionArgs = null;
        sortOrder = "resource_id ASC";
        super.loadData(uri, listener);
    }

    public ArrayList<String> getValidStoryIds() {
        return validStoryIds;
    }

}
