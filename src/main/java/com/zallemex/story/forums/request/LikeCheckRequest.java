/*
 * Asks whether a thread is liked. The thread id from the constructor is sent as "tid" to the
 * like-check path, and the reply's "isLiked" and "numLike" fields are stored for isLiked and
 * getLikeCount. Both values keep their last parsed result, since clearAllData resets nothing and
 * isEmpty is always false.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 检查文章是否被喜欢
 */
public class LikeCheckRequest extends SignedDataProvider {
    private String threadId;

    public LikeCheckRequest(String threadId) {
        this.threadId = threadId;
    }

    /**
     * false and 0 until the first response is parsed.
     */
    private boolean liked;
    private long likeCount;

    public boolean isLiked() {
        return liked;
    }

    public long getLikeCount() {
        return likeCount;
    }

    @Override
    protected void parseResponseData(JSONObject httpResponseJson) {
        liked = com.m4399.framework.utils.JSONUtils.getBoolean("isLiked", httpResponseJson);
        // Read as a long, so a like count beyond the int range still fits.
        likeCount = com.m4399.framework.utils.JSONUtils.getLong("numLike", httpResponseJson);
    }

    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        requestParams.put("tid",threadId);
        super.buildRequestParams(path, requestParams);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/forums/likeCheck.html", 1, listener);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
