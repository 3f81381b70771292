/*
 * Fetches one book's details from the broadcast endpoint by id. The raw JSON response is first
 * written to that book's info file in local storage and only then parsed into a BookDetail. Call
 * setBookId before loadData, because the id feeds both the request parameter and the file path.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.book.helper.BookFileUtils;
import com.zallemex.story.book.model.BookDetail;

import org.json.JSONObject;

/**
 * 广播故事Provider
 */
public class BroadcastBookProvider extends SignedDataProvider implements IPageDataProvider {
    private String bookId;
    private BookDetail book;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public BookDetail getBook() {
        return book;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject jsonData) {
        // 保存作品详细配置文件
        BookFileUtils.writeTextToFile(jsonData.toString(),
                BookFileUtils.getBookInfoPath(BunnyEarsStoryApplication.getInstance(), bookId));
        // 解析作品信息
        book = new BookDetail();
        // The id comes from the requested value rather than from the response, so the model
        // carries exactly the id that was asked for.
        book.setId(bookId);
        book.parse(jsonData);
    }

    @Override
    public boolean isEmpty() {
        return book == null;
    }

    @Override
    protected void clearAllData() {
        // Clearing also drops the id, so a reused instance needs setBookId again before its next
        // load.
        bookId = null;
        book = null;
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("id", bookId);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/book/broadcast.html", 1, listener);
    }
}
