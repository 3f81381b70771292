/*
 * Sends a like for a forum thread or a video. The type field picks the path: 0 uses the forum like
 * path with 1 as the second loadData argument, and 1 uses the video like path with 2. Any other
 * type sends nothing. The response is not parsed.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 点赞帖子/视频
 */
public class LikeRequest extends SignedDataProvider {
    private String forumId;
    private int type;
    private String toUid;

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void setType(int type) {
        this.type = type;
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
        requestParams.put("id",forumId);
        // uid_to is sent only when a target user is set. id is always put, even when null.
        if (!TextUtils.isEmpty(toUid)) {
            requestParams.put("uid_to",toUid);
        }
        super.buildRequestParams(path, requestParams);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        // type is an int field that starts at 0, so a request whose type was never set likes a
        // thread.
        switch (type) {
            case 0:
                super.loadData("app/android/v1.0/forums/like.html", 1, listener);
                break;
            case 1:
                super.loadData("app/android/v1.0/video/videoLike.html", 2, listener);
                break;
        }
    }
}
