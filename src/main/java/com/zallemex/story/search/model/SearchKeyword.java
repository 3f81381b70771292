/*
 * Heading entry for a group of search results. The source type is fixed when the object is built.
 * parse fills the name and the more flag, and the more flag is false when the key is absent.
 */
package com.zallemex.story.search.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class SearchKeyword extends ServerModel {
    private String name;
    private int sourceType;
    private boolean more;

    public SearchKeyword(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        name = JSONUtils.getString("name", jsonObject);
        more = JSONUtils.getBoolean("more", jsonObject, false);
    }

    @Override
    public void clear() {
        name = null;
        // parse does not restore sourceType, so a cleared keyword keeps 0.
        sourceType = 0;
        more = false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public String getName() {
        return name;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean getMore() {
        return more;
    }
}
