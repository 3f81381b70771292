/*
 * Sends a reply to an existing comment. Callers set the thread id, parent comment, target comment,
 * target user and text, and loadData posts them to the reply-comment path; the response is not
 * parsed. clearAllData resets all five fields, and isEmpty depends on the forum id alone.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 回复评论
 */
public class ReplyCommentRequest extends SignedDataProvider {
    private String forumId;
    private String parentCommentId;
    private String replyToCommentId;
    private String toUid;
    private String content;

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setReplyToCommentId(String replyToCommentId) {
        this.replyToCommentId = replyToCommentId;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void parseResponseData(JSONObject httpResponseJson) {

    }

    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        requestParams.put("id", forumId);
        // "cid" is added only when a parent comment id is set. rid, uid_to and comment are always
        // put, even when null.
        if (!TextUtils.isEmpty(parentCommentId)) {
            requestParams.put("cid", parentCommentId);
        }
        requestParams.put("rid", replyToCommentId);
        requestParams.put("uid_to", toUid);
        requestParams.put("comment", content);
        super.buildRequestParams(path, requestParams);
    }

    @Override
    public boolean isEmpty() {
        // A request with no forum id reads as empty, however many other fields are set.
        return TextUtils.isEmpty(forumId);
    }

    @Override
    protected void clearAllData() {
        forumId = null;
        parentCommentId = null;
        replyToCommentId = null;
        toUid = null;
        content = null;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        // Uses 2 as the second loadData argument, the same as ForumReplyRequest.
        super.loadData("app/android/v1.0/forums/replyComment.html", 2, listener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
