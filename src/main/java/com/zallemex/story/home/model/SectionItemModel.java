/*
 * Parses one section entry made of value, title, type, pic and ext strings. The entry counts as
 * empty when it has no value.
 */
package com.zallemex.story.home.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class SectionItemModel extends ServerModel {
    private String value;
    private String title;
    private String type;
    private String pic;
    private String ext;

    @Override
    public void parse(JSONObject jsonObject) {
         value = JSONUtils.getString("value",jsonObject);
         title = JSONUtils.getString("title",jsonObject);
         type = JSONUtils.getString("type",jsonObject);
         pic = JSONUtils.getString("pic",jsonObject);
         ext = JSONUtils.getString("ext",jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // TextUtils.isEmpty is true for both null and a zero-length string. An entry with a title
        // but no value key is therefore empty.
        return TextUtils.isEmpty(value);
    }

    @Override
    public void clear() {

        value = null;
        title = null;
        type = null;
        pic = null;
        ext = null;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
