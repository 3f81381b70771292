/*
 * Loads one story's details from the book detail endpoint into a single reused StoryInfoModel;
 * callers call setBookId, then loadData, then read getDetail.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryInfoModel;

import org.json.JSONObject;

/**
 * 故事明细
 */
public class BookDetailProvider extends SignedDataProvider implements IPageDataProvider {
    private String bookId;
    private String userId;
    private StoryInfoModel detail = new StoryInfoModel();

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // A null body leaves the current detail untouched.
        if (jsonObject == null)
            return;
        detail.parse(jsonObject);
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("id", bookId);
        // id is always sent, even when setBookId was never called; uid is added only when userId
        // is non-empty.
        if (!TextUtils.isEmpty(userId))
            params.put("uid", userId);
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        return detail.isEmpty();
    }

    @Override
    protected void clearAllData() {
        // Clears the same model instance, so a reference taken from getDetail sees the cleared
        // data.
        detail.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/book/detail.html", 1, listener);
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public StoryInfoModel getDetail() {
        return detail;
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
