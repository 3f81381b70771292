package com.zallemex.story.comment.emoji.model;

import com.m4399.framework.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One group of the server's emoji list ("smilies[]"): {id, name, title, list:[{id, name, unified,
 * hide}]}. Each emoji's image is baseUrl + id + ".png"; the group is cut into pages at once.
 */
public class DefaultEmojiGroup extends EmojiGroup {

    @Override
    public void parse(JSONObject json) {
        groupId = JSONUtils.getString("id", json);
        groupName = JSONUtils.getString("name", json);
        groupTitle = JSONUtils.getString("title", json);
        JSONArray list = JSONUtils.getJSONArray("list", json);
        for (int i = 0; i < list.length(); i++) {
            EmojiPatternModel emoji = new EmojiPatternModel();
            emoji.parse(JSONUtils.getJSONObject(i, list));
            emoji.setGroupId(groupId);
            emoji.setUrl(baseUrl);
            emojis.add(emoji);
        }
        paginate();
    }
}
