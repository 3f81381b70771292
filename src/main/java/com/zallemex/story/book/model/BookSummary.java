/*
 * Reads a book's summary from JSON: id, logo, name, publish time, play and like counts and the
 * liked flag. The like count and the flag have setters, so they can be changed after parsing
 * without a new reply.
 */
package com.zallemex.story.book.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class BookSummary extends ServerModel {

    private String id;
    private String logo;
    private String name;
    private String pubTime;//发布时间
    private long playNum;//播放量
    private long likeNum;//喜欢数
    private boolean isLike;//是否喜欢过

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPubTime() {
        return pubTime;
    }

    public long getPlayNum() {
        return playNum;
    }

    public long getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    /**
     * Clearing leaves every field as it is, and isEmpty below reports false for any instance,
     * parsed or not.
     */
    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // Each call overwrites all seven fields.
        id = JSONUtils.getString("id", jsonObject);
        logo = JSONUtils.getString("logo", jsonObject);
        name = JSONUtils.getString("name", jsonObject);
        pubTime = JSONUtils.getString("pub_time", jsonObject);
        playNum = JSONUtils.getLong("play_num", jsonObject);
        likeNum = JSONUtils.getLong("like_num", jsonObject);
        isLike = JSONUtils.getBoolean("is_like", jsonObject);
    }
}
