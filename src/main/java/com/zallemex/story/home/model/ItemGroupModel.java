/*
 * Parses a titled group whose list array becomes TopicItemModel entries. They are stored as
 * BookItem, so callers read them through that interface alone.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemGroupModel extends ServerModel {
    private String title;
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
        // Items are appended, not replaced, so clear() must run before a second parse or the old
        // entries stay.
        for (int i = 0; i < jsonArray.length(); i++) {
            TopicItemModel item = new TopicItemModel();
            item.parse(JSONUtils.getJSONObject(i, jsonArray));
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
        // Always false, even when the list array was empty.
        return false;
    }
}
