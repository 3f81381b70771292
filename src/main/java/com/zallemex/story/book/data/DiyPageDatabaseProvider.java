/*
 * Stores per-page reading state of one user's self-made book in the play table of the local story
 * database, with rows keyed by user id, book id and page index. Set bookId first, and pageIndex
 * too before loadData. Each method writes the inherited selection fields and then calls the base
 * class, so those fields keep the most recent call's filter. loadData yields at most one
 * ReadingProgress, and the save and delete methods write or remove rows under the same keys.
 */
package com.zallemex.story.book.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.model.ReadingProgress;
import com.zallemex.story.common.database.StoryDatabase;

/**
 * 自建绘本数据获取器（数据库）
 */
public class DiyPageDatabaseProvider extends DatabaseDataProvider implements IPageDataProvider {
    /**
     * Taken from the current user at construction and used in every filter and every saved row.
     */
    private String userId;
    private String bookId;
    private int pageIndex;
    private ReadingProgress page;

    public DiyPageDatabaseProvider() {
        super();
        userId = String.valueOf(ConfigManager.getInstance().getCurrentUser().getUid());
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return StoryDatabase.getInstance();
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // Reset first so that a query with no rows leaves page null and isEmpty true, rather than
        // keeping an earlier result.
        page = null;
        if (cursor.getCount() > 0) {
            // Only the first matching row is read; any further rows are ignored.
            cursor.moveToFirst();
            page = new ReadingProgress();
            page.parseCursor(cursor);
        }
    }

    public ReadingProgress getPage() {
        return page;
    }

    @Override
    public boolean isEmpty() {
        return page == null;
    }

    @Override
    protected void clearAllData() {
        // Do nothing
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        selection = "user_id =? and book_id =? and page_index =?";
        // The page index is matched as text: index 3 becomes "3" in the arguments.
        selectionArgs = new String[]{userId, bookId, String.valueOf(pageIndex)};
        super.loadData(StoryDatabase.getInstance().playUri, listener);
    }

    @Override
    protected ContentValues buildContentValues(BaseModel data) {
        ReadingProgress page = (ReadingProgress) data;
        ContentValues values = new ContentValues();
        // The row's user id comes from this provider, while its book id and page index come from
        // the progress object itself.
        values.put("user_id", userId);
        values.put("book_id", page.getBookId());
        values.put("page_index", page.getPageIndex());
        values.put("page_voice", page.getPageVoice());
        values.put("page_status", page.getPageStatus());
        return values;
    }

    public void savePage(int pageIndex, ReadingProgress readingProgress) {
        selection = "user_id =? and book_id =? and page_index =?";
        // The filter combines the pageIndex argument with the provider's bookId field, not with
        // values taken from readingProgress.
        selectionArgs = new String[]{userId, bookId, String.valueOf(pageIndex)};
        super.insertOrUpdate(StoryDatabase.getInstance().playUri,
                readingProgress,
                null);
    }

    public void deleteBookPages() {
        selection = "user_id =? and book_id =? ";
        // With no page index in the filter, this removes every page row of the book for this user.
        selectionArgs = new String[]{userId, bookId};
        super.delete(StoryDatabase.getInstance().playUri, null);
    }

    public void deletePage(int pageIndex) {
        selection = "user_id =? and book_id =? and page_index =?";
        selectionArgs = new String[]{userId, bookId, String.valueOf(pageIndex)};
        super.delete(StoryDatabase.getInstance().playUri, null);
    }
}
