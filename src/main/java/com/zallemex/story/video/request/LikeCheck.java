/*
 * Checks whether an item is liked. setId supplies the id sent as "id", loadData requests the
 * likeCheck endpoint, and parseResponseData reads isLiked and numLike for isLiked and
 * getLikeCount.
 */
package com.zallemex.story.video.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class LikeCheck extends SignedDataProvider {

    private String id;
    private boolean liked;
    private long likeCount;

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLiked() {
        return liked;
    }

    public long getLikeCount() {
        return likeCount;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        liked = JSONUtils.getBoolean("isLiked", jsonObject);
        likeCount = JSONUtils.getLong("numLike", jsonObject);
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap header) {
        header.put("id", id);
        super.buildRequestParams(url, header);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness tracks only the request id and ignores the parsed result, so a provider with
        // an id is non-empty even before it loads.
        return TextUtils.isEmpty(id);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.1/video/likeCheck.html", 1, listener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
