/*
 * Holds one emoji parsed from server JSON and compares emojis by id and group. parse fills only
 * id, name, unicode and visibility. url and pattern come from subclass overrides of setUrl and
 * getPattern, and groupId comes from setGroupId.
 */
package com.zallemex.story.comment.emoji.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 表情模型
 */
public class Emoji extends ServerModel {

    protected String id;
    protected String groupId;
    protected String name;
    protected String url;
    protected String pattern;
    protected String unicode;
    /**
     * True unless the JSON carries hide equal to 1.
     */
    protected boolean visible;

    @Override
    public void parse(JSONObject json) {
        id = JSONUtils.getString("id", json);
        name = JSONUtils.getString("name", json);
        unicode = JSONUtils.getString("unified", json);

        if (json.has("hide")) {
            // Only hide == 1 hides the emoji; hide 0 or 2 keeps it visible, and so does a missing
            // key.
            visible = JSONUtils.getInt("hide", json) == 1 ? false : true;
        } else {
            visible = true;
        }
    }

    @Override
    public boolean isEmpty() {
        // An emoji with a null or empty id counts as empty.
        return TextUtils.isEmpty(id);
    }

    @Override
    public void clear() {
        // Resets the string fields except unicode; visible keeps its value.
        id = null;
        name = null;
        url = null;
        groupId = null;
        pattern = null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Does nothing here; EmojiPatternModel overrides it to build the url from a base and the id.
     */
    public void setUrl(String url) {
        // 由子类实现
    }

    public String getUnicode(){
        return unicode;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Two emojis match when id is non-null and equal and their group ids are equal, with two null
     * group ids counting as equal. An emoji with a null id equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object item) {
        if (item == null) {
            return false;
        } else if (item instanceof Emoji) {
            Emoji other = (Emoji) item;
            return id != null
                    && id.equals(other.id)
                    && TextUtils.equals(groupId, other.getGroupId());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "EmojiModel{" +
                "mId='" + id + '\'' +
                ", mGroupId='" + groupId + '\'' +
                ", mName='" + name + '\'' +
                ", mEmojiUrl='" + url + '\'' +
                ", mPattern='" + pattern + '\'' +
                ", mUnicodeStr='" + unicode + '\'' +
                ", mIsShow=" + visible +
                '}';
    }
}
