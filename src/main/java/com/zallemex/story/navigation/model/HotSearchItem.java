/*
 * One hot-search entry with a type, keyword, value and picture, read from JSON and exposed through
 * getters. ConfigRequest gathers the keyword of every entry into its flat list of search words.
 */
package com.zallemex.story.navigation.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class HotSearchItem extends ServerModel {
    private int type;
    private String keyword;
    private String pic;
    private String value;

    /**
     * Each field is read from the JSON key of the same name, and every call overwrites all four.
     */
    @Override
    public void parse(JSONObject jsonObject) {

        type = JSONUtils.getInt("type", jsonObject);
        keyword = JSONUtils.getString("keyword", jsonObject);
        value = JSONUtils.getString("value", jsonObject);
        pic = JSONUtils.getString("pic", jsonObject);

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getPic() {
        return pic;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The body is empty, so the fields keep their parsed values until the next parse.
     */
    @Override
    public void clear() {
    }
}
