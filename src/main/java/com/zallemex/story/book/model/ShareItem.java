/*
 * Parses a shared book's JSON into its url, name, play mode, page count, download url, header
 * image, like count, like status, id and a list of PageInfo pages. Emptiness depends on key, which
 * parse never sets, so isEmpty is true until setKey gives a non-empty key. Pages are appended on
 * each parse, so an instance that is parsed again needs clear first.
 */
package com.zallemex.story.book.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareItem extends ServerModel {

    private String id;
    private String key;
    private String url;
    private String name;
    private int playMode;
    private int count;
    private String downUrl;
    private String headImg;
    private long likeNum;//喜欢数
    private boolean likeStatus;//是否喜欢过，true喜欢，false没喜欢

    private List<PageInfo> pages = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    public int getCount() {
        return count;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getLikeNum() {
        return likeNum;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public String getName() {
        return name;
    }

    @Override
    public void parse(JSONObject object) {
        url = JSONUtils.getString("url", object);
        name = JSONUtils.getString("name", object);
        playMode = JSONUtils.getInt("playMode", object);
        count = JSONUtils.getInt("count", object);
        downUrl = JSONUtils.getString("downUrl", object);

        // Pages keep the array order; when the array lookup returns null, pages stay as they were.
        JSONArray pagesJson = JSONUtils.getJSONArray("list", object);
        if (pagesJson != null) {
            for (int i = 0; i < pagesJson.length(); i++) {
                JSONObject itemJson = JSONUtils.getJSONObject(i, pagesJson);
                PageInfo pageInfo = new PageInfo();
                pageInfo.parse(itemJson);
                pages.add(pageInfo);
            }
        }

        headImg = JSONUtils.getString("headImg", object);
        likeNum = JSONUtils.getLong("like_num", object);
        likeStatus = JSONUtils.getBoolean("like_status", object);
        id = JSONUtils.getString("id", object);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(key);
    }

    @Override
    public void clear() {
        key = null;
        pages.clear();
    }

}
