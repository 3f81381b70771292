/*
 * Recommendation item parsed from the JSON keys "title", "pic" and "id". It counts as empty when
 * the title or id is blank, while a blank picture is allowed. clear does nothing, so the parsed
 * values stay in place.
 */
package com.zallemex.story.entity;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class AgeRecomModel extends ServerModel implements Serializable {
    private String title;
    private String pic;
    private String id;
    
    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getId() {
        return id;
    }

    @Override
    public void parse(JSONObject info) {
        this.title = JSONUtils.getString("title", info);
        this.pic = JSONUtils.getString("pic", info);
        this.id = JSONUtils.getString("id", info);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(title) || TextUtils.isEmpty(id);
    }

    @Override
    public void clear() {
    }
}
