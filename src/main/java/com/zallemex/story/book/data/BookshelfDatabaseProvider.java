/*
 * Keeps the current user's bookshelf in the local story database, one row per book holding the
 * user id with the book's id, name, cover and update time. Each operation first writes the
 * inherited selection and selectionArgs fields and then calls a base-class method. Those fields
 * are therefore shared state: a call's filter stays in place until the next call overwrites it.
 * loadData fills books through parseCursorData, newest update first, while saveBook, deleteBook
 * and queryBook each target one book of that same user.
 */
package com.zallemex.story.book.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.model.BookRecord;
import com.zallemex.story.book.model.ReadingProgress;
import com.zallemex.story.common.database.StoryDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Load a book data list from database
 */
public class BookshelfDatabaseProvider extends DatabaseDataProvider implements IPageDataProvider {
    /**
     * Read once in the constructor, so an existing instance keeps filtering by the user who was
     * current when it was created.
     */
    private String userId;

    /* The book list in user's bookshelf */
    private List<BookRecord> books = new ArrayList<>();

    public BookshelfDatabaseProvider() {
        super();
        userId = String.valueOf(ConfigManager.getInstance().getCurrentUser().getUid());
    }

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return StoryDatabase.getInstance();
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // Walks every row from the first; an empty cursor adds nothing, since isAfterLast is
        // already true after moveToFirst.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookRecord record = new BookRecord();
            record.parseCursor(cursor);
            books.add(record);
            cursor.moveToNext();
        }
    }

    public List<BookRecord> getBooks() {
        return books;
    }

    @Override
    public boolean isEmpty() {
        return (books == null || books.isEmpty());
    }

    @Override
    public void clearAllData() {
        books.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        selection = "user_id = ?";
        selectionArgs = new String[]{userId};
        projection = new String[]{"book_id", "book_name", "book_cover", "update_time"};
        // Newest first: with update times 200 and 100, the book updated at 200 ends up at index 0
        // of books.
        sortOrder = "update_time DESC";

        super.loadData(StoryDatabase.getInstance().downloadUri, listener);
    }

    @Override
    protected void notifyBeginReloading() {
        super.notifyBeginReloading();
        // Emptied on reload because parseCursorData only appends, so rows from the previous load
        // would otherwise be repeated.
        books.clear();
    }

    @Override
    protected ContentValues buildContentValues(BaseModel data) {
        BookRecord record = (BookRecord) data;
        ContentValues values = new ContentValues();
        // The user id comes from this provider, not from the record, so every saved row is tied to
        // the user captured at construction.
        values.put("user_id", userId);
        values.put("book_id", record.getBookId());
        values.put("book_name", record.getBookName());
        values.put("book_cover", record.getBookCover());
        values.put("update_time", record.getUpdateTime());
        return values;
    }

    public void saveBook(ReadingProgress readingProgress) {
        // This filter names the current user's row for this book and is handed to insertOrUpdate
        // through the shared fields.
        selection = "user_id =? and book_id =? ";
        selectionArgs = new String[]{userId, readingProgress.getBookId()};
        BookRecord record = new BookRecord();
        record.setBookId(readingProgress.getBookId());
        record.setBookName(readingProgress.getBookCover());
        record.setBookCover(readingProgress.getPageTitle());
        record.setUpdateTime(readingProgress.getUpdateTime());
        super.insertOrUpdate(StoryDatabase.getInstance().downloadUri,
                record,
                null);
    }

    public void deleteBook(String bookId, ThreadCallback callback) {
        selection = "user_id =? and book_id =? ";
        selectionArgs = new String[]{userId, bookId};
        super.delete(StoryDatabase.getInstance().downloadUri, callback);
    }

    /**
     * Returns the base class's cursor over this user's row for the given book, and the caller
     * holds it and is responsible for closing it.
     */
    public Cursor queryBook(String bookId) {
        selection = "user_id =? and book_id =? ";
        selectionArgs = new String[]{userId, bookId};
        return super.syncQuery(StoryDatabase.getInstance().downloadUri);
    }
}
