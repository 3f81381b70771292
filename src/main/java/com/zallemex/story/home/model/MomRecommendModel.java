/*
 * Parses a flat set of header strings from a JSON object and exposes them through getters. parse
 * fills every field, clear sets every field back to null, and isEmpty looks at the title alone.
 */
package com.zallemex.story.home.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Header of the mom-recommend and wiki pages, read from the top level of the reply; also what the
 * share menu sends.
 */
public class MomRecommendModel extends ServerModel {
    private String title;
    private String subtitle;
    private String iconUrl;
    private String backgroundUrl;
    private String description;
    private String link;
    private String imageUrl;
    private String type;
    private String shareType;

    @Override
    public void parse(JSONObject jsonObject) {
        // Keys are read straight from the given object with no nesting; "icon", "background" and
        // "image" end up in the fields named with Url.
        title = JSONUtils.getString("title", jsonObject);
        subtitle = JSONUtils.getString("subtitle", jsonObject);
        iconUrl = JSONUtils.getString("icon", jsonObject);
        backgroundUrl = JSONUtils.getString("background", jsonObject);
        description = JSONUtils.getString("description", jsonObject);
        link = JSONUtils.getString("link", jsonObject);
        imageUrl = JSONUtils.getString("image", jsonObject);
        // type and shareType are kept as the strings that arrive, not turned into numbers.
        type = JSONUtils.getString("type", jsonObject);
        shareType = JSONUtils.getString("shareType", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // A reply carrying every other field but no title still counts as empty.
        return TextUtils.isEmpty(title);
    }

    @Override
    public void clear() {
        title = null;
        subtitle = null;
        iconUrl = null;
        backgroundUrl = null;
        description = null;
        link = null;
        imageUrl = null;
        type = null;
        shareType = null;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getShareType() {
        return shareType;
    }
}
