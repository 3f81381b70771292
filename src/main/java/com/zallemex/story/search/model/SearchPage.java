/*
 * Paging state for search requests. parse reads the next start key and the more flag from a
 * response. page and cursor are changed only through their setters.
 */
package com.zallemex.story.search.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class SearchPage extends ServerModel {
    private String startKey;
    private int page;
    private String cursor;
    private boolean more;

    @Override
    public void parse(JSONObject jsonObject) {
        startKey = JSONUtils.getString("startKey", jsonObject);
        more = JSONUtils.getBoolean("more", jsonObject);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Never reports empty.
        return false;
    }

    public String getStartKey() {
        return startKey;
    }

    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }

    /**
     * Fixed values: every instance reports result type 1 and sub type 0, whatever was parsed.
     */
    public int getResultType() {
        return 1;
    }

    public int getSubType() {
        return 0;
    }

    public boolean getMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
