/*
 * Publishes a book by sending its id and a file value to the publish endpoint. It then keeps the
 * response's "id" field as publishedId, which the caller reads after the listener reports success.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * Publish book data api provider
 */
public class PublishBookProvider extends SignedDataProvider implements IPageDataProvider {
    private String bookId;
    private String publishedId;
    private String file;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPublishedId() {
        return publishedId;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject jsonData) {
        // Overwritten by each response and otherwise keeps its last value, because clearAllData
        // does not touch it.
        this.publishedId = JSONUtils.getString("id", jsonData);
    }

    @Override
    public boolean isEmpty() {
        // Always non-empty; call getPublishedId to find out whether an id came back.
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("file", file);
        params.put("bookId", bookId);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/diyBook/publish.html", 2, listener);
    }
}
