package com.zallemex.story.forums.model;

import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 带类型、链接和screen标记的话题
 */

public class ForumLink extends ForumTopic {

    private int linkType;

    /** link url **/
    private String url;

    private boolean screen;

    public int getLinkType() {
        return linkType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isScreen() {
        return screen;
    }

    /**
     * Base fields are parsed first. The same "type" key is read again here as an int into linkType,
     * while the base class keeps it as a string.
     */
    @Override
    public void parse(JSONObject object) {
        super.parse(object);

        linkType = JSONUtils.getInt("type",object);
        url = JSONUtils.getString("url",object);

        screen = JSONUtils.getBoolean("screen",object);

    }
}
