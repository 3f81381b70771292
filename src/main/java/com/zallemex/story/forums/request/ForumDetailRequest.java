/*
 * Loads one forum thread's detail by id. The id given to the constructor is sent as "id" to the
 * detail path, and each response is parsed into the ForumDetail that getDetail returns. That
 * detail object is created once in the constructor and reused for every load, since clearAllData
 * leaves it untouched.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.forums.model.ForumDetail;

import org.json.JSONObject;

/**
 * 论坛详情的接口
 */
public class ForumDetailRequest extends SignedDataProvider {
    private ForumDetail detail;

    public ForumDetail getDetail() {
        return detail;
    }

    public Long getForumId() {
        return forumId;
    }

    private Long forumId;

    public ForumDetailRequest(Long forumId) {
        this.forumId = forumId;
        // Created up front, so getDetail never returns null, even before any load.
        detail = new ForumDetail();
    }

    /**
     * 解析服务器数据
     */
    @Override
    protected void parseResponseData(JSONObject httpResponseJson) {
        detail.parse(httpResponseJson);
        // Reads the response's "content" field separately and writes it to the error log under the
        // tag "zzz".
        String content = com.m4399.framework.utils.JSONUtils.getString("content",httpResponseJson);
        Log.e("zzz",content);
    }
    /**
     * 设置请求参数
     */
    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        requestParams.put("id", getForumId());
        super.buildRequestParams(path, requestParams);
    }
    @Override
    public boolean isEmpty() {
        // Always false, whatever was parsed.
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/forums/detail.html", 1, listener);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
