/*
 * Loads one self-made book's info from the diyBookInfo endpoint into a ShareItem. useDiyId decides
 * which of two parameter names carries the id, so set both bookId and useDiyId before loadData.
 * clearAllData resets the id and the result but leaves the flag as it was.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.book.model.ShareItem;

import org.json.JSONObject;

/**
 * 自建作品信息数据获取器
 */
public class DiyBookInfoProvider extends SignedDataProvider implements IPageDataProvider {
    private String bookId;
    private boolean useDiyId;
    private ShareItem diyBook;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setUseDiyId(boolean useDiyId) {
        this.useDiyId = useDiyId;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public ShareItem getDiyBook() {
        return diyBook;
    }

    @Override
    protected void parseResponseData(JSONObject jsonData) {
        diyBook = new ShareItem();
        // The key is the requested id, whichever parameter name it was sent under.
        diyBook.setKey(bookId);
        diyBook.parse(jsonData);
    }

    @Override
    public boolean isEmpty() {
        return diyBook == null;
    }

    @Override
    protected void clearAllData() {
        bookId = null;
        diyBook = null;
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        // Example: with useDiyId true and id "12", the request carries diyid=12 and no id; with
        // false it carries id=12 instead.
        if(useDiyId) {
            params.put("diyid", bookId);
        } else {
            params.put("id", bookId);
        }
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/diyBook/diyBookInfo.html", 1, listener);
    }
}
