/*
 * Reads one navigation entry's title, link, two image URLs, summary and full-screen flag from a
 * JSON object. An entry with no url reports itself as empty, and clear() resets every field to
 * null or false.
 */
package com.zallemex.story.navigation.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * One activity entry of the config's "userHomeActivity" list, shown in the "Me" tab's grid and
 * opened as a web page.
 */
public class NavigationItem extends ServerModel {
    private String title;
    private String url;
    private String iconUrl;
    private String imageUrl;
    private String summary;
    private boolean fullscreen;

    @Override
    public void parse(JSONObject jsonObject) {
        title = JSONUtils.getString("title", jsonObject);
        url = JSONUtils.getString("url", jsonObject);
        // Two separate images are kept: "icon" fills iconUrl and "pic" fills imageUrl.
        iconUrl = JSONUtils.getString("icon", jsonObject);
        imageUrl = JSONUtils.getString("pic", jsonObject);
        summary = JSONUtils.getString("summary", jsonObject);
        // The "screen" key is read as a boolean and becomes the full-screen flag.
        fullscreen = JSONUtils.getBoolean("screen", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // Only the url decides emptiness: an item with a title but a null or zero-length url
        // counts as empty.
        return url == null || url.isEmpty();
    }

    @Override
    public void clear() {
        title = null;
        url = null;
        iconUrl = null;
        imageUrl = null;
        summary = null;
        fullscreen = false;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
