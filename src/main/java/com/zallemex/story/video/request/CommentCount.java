/*
 * Fetches the comment count for one id. setCommentId supplies the value sent as "id", loadData
 * requests the comment endpoint, and parseResponseData stores the returned "count" for getCount.
 */
package com.zallemex.story.video.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 评论数量
 */
public class CommentCount extends SignedDataProvider {

    private String commentId;
    private long count;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public long getCount() {
        return count;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        count = JSONUtils.getLong("count", jsonObject);
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap header) {
        header.put("id", commentId);
        super.buildRequestParams(url, header);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on the request id, not the result, so a count of 0 still counts as
        // non-empty once an id is set.
        return TextUtils.isEmpty(commentId);
    }

    @Override
    protected void clearAllData() {
        // Only the id is cleared and count keeps its last value; isEmpty is true until a new id is
        // set.
        commentId = null;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.1/video/comment.html", 1, listener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

}
