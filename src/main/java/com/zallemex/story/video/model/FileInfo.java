/*
 * Holds one file reference (url, numeric type, size string) read from a server JSON object by
 * parse and written back by toJson under the same three keys, so a parsed instance round-trips.
 * isEmpty treats an instance without a url as empty, and clear resets every field to a blank
 * value.
 */
package com.zallemex.story.video.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo extends ServerModel implements Serializable {

    private String url;
    private int type;
    private String size;

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        url = JSONUtils.getString("url", jsonObject);
        type = JSONUtils.getInt("type", jsonObject);
        size = JSONUtils.getString("size", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // Only url decides emptiness, so an instance with a type or size but no url still counts
        // as empty.
        return TextUtils.isEmpty(url);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("type", type);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void clear() {
        url = "";
        type = 0;
        size = "";
    }
}
