/*
 * Extends the list item model with a preformatted play count, a weight value and special-topic
 * fields, all filled from one JSON object. parse assigns the inherited fields itself, from keys
 * such as "storyType" and "play_num", instead of calling super.parse. clear calls super.clear
 * before resetting its own four fields.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;

import org.json.JSONObject;

/**
 * 带格式化播放次数的故事
 */
public class FormattedStory extends StoryListItemModel {
    /**
     * 格式化的播放次数
     */
    private String formatPlayNum;
    /**
     * 热度数
     */
    private String weightNum;
    private int specialType;
    private String specialTopicId;

    @Override
    public void parse(JSONObject jsonObject) {
        // Inherited fields are set directly here rather than through super.parse, so changes to
        // the parent's parse do not change how this object is filled.
        resourceId = JSONUtils.getString("id", jsonObject);
        name = JSONUtils.getString("name", jsonObject);
        type = JSONUtils.getInt("storyType", jsonObject);
        imageUrl = JSONUtils.getString("pic", jsonObject);
        soundUrl = JSONUtils.getString("url", jsonObject);
        watchNum = JSONUtils.getLong("play_num", jsonObject);
        time = JSONUtils.getLong("time", jsonObject);
        charge = JSONUtils.getInt("charge", jsonObject);
        formatPlayNum = JSONUtils.getString("formatPlayNum", jsonObject);
        weightNum = JSONUtils.getString("weight_num", jsonObject);
        // A resource that belongs to a special topic opens that topic from the rank list.
        specialType = JSONUtils.getInt("special_type", jsonObject);
        specialTopicId = JSONUtils.getString("special_id", jsonObject);
    }

    @Override
    public void clear() {
        super.clear();
        formatPlayNum = null;
        weightNum = null;
        // specialType goes back to 0, the same value a fresh object holds before parse.
        specialType = 0;
        specialTopicId = null;
    }

    public String getFormatPlayNum() {
        return formatPlayNum;
    }

    public int getSpecialType() {
        return specialType;
    }

    public String getSpecialTopicId() {
        return specialTopicId;
    }
}
