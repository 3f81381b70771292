/*
 * Keeps the few post fields that the detail screen reads itself. Each field is read by one JSON
 * key in parse and reset in clear. isEmpty looks only at the post id.
 */
package com.zallemex.story.forums.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 帖子详情: the fields the detail screen reads natively (share, like bar, comment target). The
 * whole response, content and comments included, is rendered by the local template.
 */
public class ForumDetail extends ServerModel {

    private String id;
    private String uid;
    private String title;
    private String praiseCount;
    private boolean liked;
    private String picUrl;
    private String summary;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public void parse(JSONObject json) {
        id = JSONUtils.getString("id", json);
        uid = JSONUtils.getString("uid", json);
        title = JSONUtils.getString("title", json);
        // The like count is read from "numLike" and kept as text, not parsed into a number.
        praiseCount = JSONUtils.getString("numLike", json);
        liked = JSONUtils.getBoolean("isLiked", json);
        picUrl = JSONUtils.getString("pic", json);
        // The summary comes from the "abstract" key.
        summary = JSONUtils.getString("abstract", json);
    }

    @Override
    public boolean isEmpty() {
        // A post without an id counts as empty, even if its other fields are filled.
        return TextUtils.isEmpty(id);
    }

    @Override
    public void clear() {
        id = null;
        uid = null;
        title = null;
        praiseCount = null;
        liked = false;
        picUrl = null;
        summary = null;
    }
}
