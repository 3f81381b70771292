/*
 * Asks the server whether one item is in the user's favorites and keeps the answer in collected.
 * Callers set id and type, call loadData, and read isCollected once the response has been parsed.
 * reset returns every field to its default so the same instance can check another item.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 收藏接口
 */
public class FavoriteCheckProvider extends SignedDataProvider implements IPageDataProvider {
    private String articleId;
    private String id;
    /**
     * False by default and stays false until a response is parsed; reset sets it back to false.
     */
    private boolean collected;
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        collected = JSONUtils.getBoolean("isCollected", jsonObject);
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        // Only one identifier goes out: articleId when it is non-empty, otherwise id.
        if (TextUtils.isEmpty(articleId)) {
            params.put("id", id);
        } else {
            params.put("articleId", articleId);
        }

        // Type 2 is sent as type 4 and type 5 is passed through; any other type sends no type
        // parameter. This is the same mapping FavoriteAddProvider uses.
        if (type == 2) {
            params.put("type", 4);
        } else if (type == 5) {
            params.put("type", 5);
        }

        super.buildRequestParams(method, params);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.1/favorite/check.html", 1, loadPageEventListener);
    }

    /**
     * Clears the previous item's id, type and result, so a stale collected value is not read after
     * checking a different item.
     */
    public void reset() {
        this.id = null;
        this.type = 0;
        this.articleId = null;
        this.collected = false;
    }

}
