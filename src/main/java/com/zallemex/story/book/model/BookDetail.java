/*
 * Turns a book's JSON reply into fields, a list of PageInfo pages and a list of story
 * recommendations, and records the last page's sound end time. parse fills everything except id,
 * which comes only through setId, so isEmpty stays true until a non-empty id is set. parse appends
 * to both lists without emptying them, so an instance that is parsed again needs clear first.
 */
package com.zallemex.story.book.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zallemex.story.common.model.StoryListItemModel;

public class BookDetail extends ServerModel {

    private String id;
    private String url;
    private String bookName;
    private int playMode;
    private int count;
    private String downUrl;
    private String uploader;
    private boolean titleFlag;
    /**
     * Equals the soundEnd of the last element of list; on a fresh instance it stays 0 when that
     * array is absent or empty.
     */
    private long lastPageEnd;//最后一页的结束时间
    private List<PageInfo> pages = new ArrayList<>();
    private List<StoryListItemModel> recommendations = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getCount() {
        return count;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getUploader() {
        return uploader;
    }

    public boolean isTitleFlag() {
        return titleFlag;
    }

    public long getLastPageEnd() {
        return lastPageEnd;
    }

    @Override
    public void parse(JSONObject object) {
        url = JSONUtils.getString("url", object);
        bookName = JSONUtils.getString("name", object);
        playMode = JSONUtils.getInt("playMode", object);
        count = JSONUtils.getInt("count", object);
        downUrl = JSONUtils.getString("downUrl", object);

        // Pages keep the array's order, so index i here is page i in getPages.
        JSONArray pagesJson = JSONUtils.getJSONArray("list", object);
        if (pagesJson != null) {
            for (int i = 0; i < pagesJson.length(); i++) {
                JSONObject itemJson = JSONUtils.getJSONObject(i, pagesJson);
                PageInfo pageInfo = new PageInfo();
                pageInfo.parse(itemJson);
                pages.add(pageInfo);
                // Only the final iteration sets lastPageEnd; for example, three pages ending at
                // 9000, 21000 and 35000 give 35000.
                if (i == pagesJson.length() - 1) {
                    lastPageEnd = pageInfo.getSoundEnd();
                }
            }
        }

        JSONArray recommendDataJson = JSONUtils.getJSONArray("rec", object);
        if (recommendDataJson != null) {
            for (int i = 0; i < recommendDataJson.length(); i++) {
                StoryListItemModel item = new StoryListItemModel();
                // Every recommendation is given type 0 before its own parse runs.
                item.setType(0);
                JSONObject itemJson = JSONUtils.getJSONObject(i, recommendDataJson);
                item.parse(itemJson);
                recommendations.add(item);
            }
        }

        uploader = JSONUtils.getString("uploader", object);
        titleFlag = JSONUtils.getBoolean("title_flag", object);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(id);
    }

    @Override
    public void clear() {
        id = null;
        pages.clear();
        recommendations.clear();
        uploader = null;
    }
}
