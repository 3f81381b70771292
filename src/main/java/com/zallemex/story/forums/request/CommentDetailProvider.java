/*
 * Requests the detail of one comment in a forum thread: callers set the forum id and comment id,
 * and loadData sends them to the comment-detail path. parseResponseData stores nothing from the
 * reply. isEmpty and clearAllData both depend on the comment id alone.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class CommentDetailProvider extends SignedDataProvider implements IPageDataProvider {
    private String forumId;
    private String commentId;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        // Both ids are put before the superclass call so the superclass sees them when it runs. An
        // id that was never set is still put, as a null value.
        requestParams.put("id", forumId);
        requestParams.put("rid",commentId);
        super.buildRequestParams(path, requestParams);
    }

    @Override
    public boolean isEmpty() {
        // Reports empty whenever the comment id is null or "". The forum id plays no part here.
        return TextUtils.isEmpty(commentId);
    }

    @Override
    protected void clearAllData() {
        commentId = null;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/forums/commentDetail.html", 1, listener);
    }

    /**
     * Returns the same path that loadData passes to the superclass.
     */
    public String getRequestPath() {
        return "app/android/v1.0/forums/commentDetail.html";
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject httpResponseJson) {

    }
}
