/*
 * Holds a picture and text pair read from "pic" and "text". clear does nothing and isEmpty returns
 * false, so an entry is never reported as empty.
 */
package com.zallemex.story.mycenter.pay;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class PicTextModel extends ServerModel {
    private String pic;
    private String text;

    public String getPic() {
        return pic;
    }

    public String getText() {
        return text;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        pic = JSONUtils.getString("pic",jsonObject);
        text = JSONUtils.getString("text",jsonObject);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
