/*
 * Sends a book id and an integer status to the readPraised endpoint through the signed base
 * provider. The response is ignored and nothing is kept, so the caller learns the outcome only
 * from the listener passed to loadData.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class BookPraiseProvider extends SignedDataProvider implements IPageDataProvider {
    private String bookId;
    /**
     * Put into the request unchanged under "status"; it stays 0 if setStatus is never called.
     */
    private int status;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setStatus(int status) {
        this.status = status;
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
        // Always reports non-empty, because no response data is stored that could be checked.
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("id", bookId);
        params.put("status",status);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/diyBook/readPraised.html", 2, listener);
    }
}
