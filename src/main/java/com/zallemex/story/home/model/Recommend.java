/*
 * Wraps a single "pic" string read from the nested "recommend" object of a CategoryItem; it never
 * reports empty, and clear leaves pic as it is.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class Recommend extends ServerModel {

    private String pic;

    public String getPic() {
        return pic;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        pic = JSONUtils.getString("pic", jsonObject);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
