/*
 * Stores where a reader stopped in a book: page index, page voice, page status and title, plus the
 * cover and the update time. parseCursor fills only book_id, page_index, page_voice and
 * page_status. The cover, title and update time therefore come only through the setters. JSON
 * parsing does nothing.
 */
package com.zallemex.story.book.model;

import android.database.Cursor;

import com.m4399.framework.models.ServerModel;

import org.json.JSONObject;

public class ReadingProgress extends ServerModel {

    private String bookId;
    private String bookCover;
    private int pageIndex;
    private String pageVoice;
    private String pageTitle;
    private int pageStatus;
    private long updateTime;

    public String getBookId() {
        return bookId;
    }

    public String getBookCover() {
        return bookCover;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPageVoice() {
        return pageVoice;
    }

    public int getPageStatus() {
        return pageStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageVoice(String pageVoice) {
        this.pageVoice = pageVoice;
    }

    public void setPageStatus(int pageStatus) {
        this.pageStatus = pageStatus;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public void parse(JSONObject jsonObject) {

    }

    @Override
    public void parseCursor(Cursor c) {
        // Each call overwrites these four fields and leaves the other three as they were, so a
        // reused instance can still carry a cover or title from earlier setters.
        bookId = getString(c, "book_id");
        pageIndex = getInt(c, "page_index");
        pageVoice = getString(c, "page_voice");
        pageStatus = getInt(c, "page_status");
    }

    @Override
    public void clear() {

    }

    /**
     * isEmpty always reports false and clear leaves every field unchanged, so an instance never
     * looks empty to code that checks it.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
