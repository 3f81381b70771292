/*
 * Requests the child comments under one comment. setId and setCid must be called before loadData,
 * because buildRequestParams copies both into the request parameters before the signed base class
 * adds its own. The response is not read here, and isEmpty always reports false.
 */
package com.zallemex.story.video.request;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class CommentChildList extends SignedDataProvider {
    private String id;
    private String cid;

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    public String getRequestPath() {
        return "app/android/v1.1/video/commentChild.html";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCid(String cid) {
        this.cid = cid;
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
    protected void buildRequestParams(String url, ArrayMap header) {
        header.put("id", id);
        header.put("cid", cid);
        super.buildRequestParams(url, header);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.1/video/commentChild.html", 1, listener);
    }
}
