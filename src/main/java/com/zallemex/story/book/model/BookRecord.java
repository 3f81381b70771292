/*
 * Holds one locally stored book entry, with its id, name, cover and update time, filled from a
 * cursor's book_id, book_name, book_cover and update_time columns or through the setters.
 */
package com.zallemex.story.book.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;

import org.json.JSONObject;

public class BookRecord extends ServerModel {

    private String bookId;
    private String bookName;
    private String bookCover;
    private long updateTime;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(bookId);
    }

    @Override
    public void clear() {
        // Resets all four fields, which also makes isEmpty report true.
        bookId = null;
        bookName = null;
        bookCover = null;
        updateTime = 0;
    }

    @Override
    public void parseCursor(Cursor c) {
        bookId = getString(c, "book_id");
        bookName = getString(c, "book_name");
        bookCover = getString(c, "book_cover");
        updateTime = getLong(c, "update_time");
    }

    /**
     * JSON parsing does nothing, so a record gets data only from parseCursor or the setters.
     */
    @Override
    public void parse(JSONObject jsonObject) {

    }
}
