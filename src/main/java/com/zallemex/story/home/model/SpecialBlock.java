/*
 * Holds a titled home-page collection. parse turns each object in the "list" array into a
 * ChargeableItem and appends it to items, which is typed as BookItem.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页推荐集合
 */
public class SpecialBlock extends ServerModel {
    /**
     * 推荐集合的标题
     */
    private String title;
    /**
     * 推荐集合
     */
    private List<BookItem> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public List<BookItem> getItems() {
        return items;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        title = JSONUtils.getString("title", jsonObject);
        JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemJson = JSONUtils.getJSONObject(i, jsonArray);
            ChargeableItem item = new ChargeableItem();
            item.parse(itemJson);
            // Items are appended without clearing first, so parsing twice without clear keeps the
            // earlier entries as well.
            items.add(item);
        }
    }

    @Override
    public void clear() {
        title = null;
        items.clear();
    }

    @Override
    public boolean isEmpty() {
        // Returns false even when items holds no entries.
        return false;
    }
}
