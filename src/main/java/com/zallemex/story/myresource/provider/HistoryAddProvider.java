/*
 * Records one play-history entry on the server using the id and type set beforehand. Both values
 * are sent exactly as given, without any mapping. The response is not parsed, and isEmpty always
 * reports false.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class HistoryAddProvider extends SignedDataProvider {
    private String id;
    private int type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        params.put("id", id);
        params.put("type", type);
        super.buildRequestParams(method, params);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/history/add.html", 2, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
