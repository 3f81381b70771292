/*
 * Holds the fields of one thread comment and sends them to the reply path when loadData runs; the
 * response body is not parsed here. ForumCommentRouter sets these fields, fills pictureUrl with
 * comma-joined URLs when pictures were uploaded, and reads the response through the superclass
 * after success.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 发表帖子评论，可附带图片
 */
public class ForumReplyRequest extends SignedDataProvider {
    private String forumId;
    private String content;
    private String pictureUrl;

    private String toUid;

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject httpResponseJson) {

    }

    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        requestParams.put("id", forumId);
        requestParams.put("comment", content);
        // "pic" is sent only when a picture string is present, so a text-only comment omits the
        // key entirely. id, comment and uid_to are always put, even when null.
        if (!TextUtils.isEmpty(pictureUrl)) {
            requestParams.put("pic", pictureUrl);
        }
        requestParams.put("uid_to", toUid);
        super.buildRequestParams(path, requestParams);
    }

    @Override
    public boolean isEmpty() {
        // Empty means no forum id is set, whether null or "".
        return TextUtils.isEmpty(forumId);
    }

    @Override
    protected void clearAllData() {
        forumId = null;
        content = null;
        pictureUrl = null;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        // Uses 2 as the second loadData argument, where the thread and detail requests pass 1.
        super.loadData("app/android/v1.0/forums/reply.html", 2, listener);
    }

}
