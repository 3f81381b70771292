/*
 * Asks the delBook endpoint to delete one user book by id. The response is ignored and no data is
 * kept, so success or failure reaches the caller only through the listener.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * Delete a user book
 */
public class DeleteBookProvider extends SignedDataProvider implements IPageDataProvider {
    private String bookId;

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject jsonData) {
        // Do nothing
    }

    @Override
    public boolean isEmpty() {
        // Always non-empty, since there is no stored result to check.
        return false;
    }

    @Override
    protected void clearAllData() {
        // Do nothing
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        // The id is added before the base builder runs and is the only parameter this class
        // contributes.
        params.put("id", bookId);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/diyBook/delBook.html", 2, listener);
    }
}
