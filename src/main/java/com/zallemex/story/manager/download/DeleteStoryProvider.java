/*
 * Removes downloaded stories. For each model it deletes the book-table rows whose resource_id
 * matches. Once the asynchronous delete reports a positive count, it drops the id from the
 * config's downloaded-id set and deletes the story's local file. Picture books (type 0) use a path
 * named by resource id under the book folder, and audio stories (type 1) use an ".mp3" named by
 * md5 under the audio folder. The provider's loading hooks are empty, so it is used only through
 * deleteStories.
 */
package com.zallemex.story.manager.download;

import android.database.Cursor;
import android.net.Uri;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;
import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.database.StoryDatabase;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.StringUtils2;

import java.io.File;
import java.util.List;

import timber.log.Timber;

/**
 * 删除本地已下载的文件
 */
public class DeleteStoryProvider extends DatabaseDataProvider {

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return StoryDatabase.getInstance();
    }

    @Override
    protected void parseCursorData(Cursor cursor) {

    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty regardless, since this provider never holds loaded data.
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {

    }

    /**
     * 删除数据库中的记录以及本地已下载文件.
     *
     */
    public void deleteStories(List<StoryListItemModel> remoteDataModelList) {
        Uri deleteUri = StoryDatabase.getInstance().bookUri;
        // One delete call is issued per model, and the follow-up work is left to the callback,
        // which captures that model.
        for (final StoryListItemModel model : remoteDataModelList) {
            selection = "resource_id = ? ";
            selectionArgs = new String[]{model.getResourceId()};
            getDatabaseAccess().delete(deleteUri, selection, selectionArgs, new ThreadCallback() {
                @Override
                public void onCompleted(Object o) {
                    // The callback result is cast to Integer and read as the number of rows
                    // removed.
                    onDeleteCompleted((Integer)o);
                }

                public void onDeleteCompleted(Integer count) {
                    // Files and the stored id are touched only when a row was actually deleted, so
                    // a model with no matching row keeps its files.
                    if (count > 0) {
                        ConfigManager.getInstance().getDownloadStoryIds()
                                .remove(model.getResourceId());
                        if (model.getType() == 0) {//删除下载的绘本
                            File bookFileDir = FileUtils.getDir("", "/.nomedia/.book/");
                            String storyFile = bookFileDir.getPath() + '/' + model.getResourceId();
                            boolean deleteSuccess = DownloadManager.getInstance().
                                    deletePath(storyFile);
                            Timber.i("deleteStoryList book File: " + deleteSuccess);
                        } else if (model.getType() == 1) {//删除下载的故事
                            File audioFileDir = FileUtils.getDir("", "/.nomedia/.audio/");
                            String storyFile = audioFileDir.getPath() + '/' + model.getMd5() + ".mp3";
                            boolean deleteSuccess = DownloadManager.getInstance().
                                    deletePath(storyFile);

                            // Fallback: if no file named by the stored md5 was deleted, it tries
                            // the name built from the md5 of the sound URL. This matches how
                            // DownloadedStoryIdProvider names audio files that have no stored md5.
                            if (!deleteSuccess) {
                                storyFile = audioFileDir.getPath() + '/'
                                        + StringUtils2.md5(model.getSoundUrl()) + ".mp3";
                                deleteSuccess = DownloadManager.getInstance().
                                        deletePath(storyFile);
                            }
                            Timber.i("deleteStoryList audio File: " + deleteSuccess);
                        }
                    }
                }
            });
        }
    }
}
