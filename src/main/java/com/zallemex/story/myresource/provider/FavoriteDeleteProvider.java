/*
 * Removes favorites in one request, identified by an ids string, by a favIds string, or by both.
 * Callers set ids or favIds, and type, before loadData. The type picks the parameter name for ids
 * in the same way FavoriteAddProvider picks it for a single id. Nothing is read from the response.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 取消收藏接口
 */
public class FavoriteDeleteProvider extends SignedDataProvider implements IPageDataProvider {
    private String ids;
    private String favIds;
    private int type;

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setFavIds(String favIds) {
        this.favIds = favIds;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        String idKey = null;
        // 0 sends ids, 1 sends articleIds, 2 sends ids with type=4, and 5 sends ids with type=5.
        // Any other type sends no ids parameter, which leaves favIds, if set, as the only
        // identifier.
        switch (type) {
            case 0:
                idKey = "ids";
                break;
            case 1:
                idKey = "articleIds";
                break;
            case 2:
                idKey = "ids";
                params.put("type", 4);
                break;
            case 5:
                idKey = "ids";
                params.put("type", 5);
                break;
        }
        if (!TextUtils.isEmpty(idKey)) {
            params.put(idKey, ids);
        }
        // Added independently of type, so one request can carry both identifiers; a null or empty
        // favIds is left out entirely.
        if (!TextUtils.isEmpty(favIds)) {
            params.put("favIds", favIds);
        }

        super.buildRequestParams(method, params);
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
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
        super.loadData("app/android/v1.2/favorite/del.html", 2, loadPageEventListener);
    }
}
