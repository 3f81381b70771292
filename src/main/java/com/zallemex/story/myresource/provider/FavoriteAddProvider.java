/*
 * Sends a single add-to-favorites request for one id. The caller sets id and type before loadData.
 * The type decides which parameter name carries the id and whether an extra type parameter is
 * sent. The response body is ignored, and isEmpty always reports false.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class FavoriteAddProvider extends SignedDataProvider implements IPageDataProvider {
    private String id;
    private int type = 0;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        String idKey = null;
        // Mapping: 0 sends id, 1 sends articleId, 2 sends id plus type=4, and 5 sends id plus
        // type=5. Any other value leaves idKey null, so no id parameter is added. For example,
        // type 3 produces a request carrying only what the base class adds.
        switch (type) {
            case 0:
                idKey = "id";
                break;
            case 1:
                idKey = "articleId";
                break;
            case 2:
                idKey = "id";
                params.put("type", 4);
                break;
            case 5:
                idKey = "id";
                params.put("type", 5);
                break;
        }
        if (!TextUtils.isEmpty(idKey)) {
            params.put(idKey, id);
        }

        // Runs last so the base class receives the map with the id and type parameters already in
        // place.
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
        super.loadData("app/android/v1.1/favorite/add.html", 2, loadPageEventListener);
    }
}
