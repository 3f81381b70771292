/*
 * Reports a share of one book to the shareBook endpoint by id, ignoring the response and keeping
 * no data, so the listener is the only outcome the caller sees. It extends the signed provider but
 * does not declare IPageDataProvider.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 上报分享数据
 */
public class ShareBookProvider extends SignedDataProvider {
    private String bookId;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject jsonData) {

    }

    @Override
    public boolean isEmpty() {
        // Always non-empty, as nothing is stored.
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("id", bookId);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/diyBook/shareBook.html", 1, listener);
    }
}
