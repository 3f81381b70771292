/*
 * Parses a titled section with a more flag and a list array of SectionItemModel entries. The
 * section is empty exactly when that list is.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionModel extends ServerModel {

    private String title;
    /**
     * Starts at 1, and clear() restores 1. parse then overwrites it with whatever JSONUtils.getInt
     * returns for the more key.
     */
    private int more = 1;
    private List<SectionItemModel> items = new ArrayList<>();


    @Override
    public void parse(JSONObject jsonObject) {
        title = JSONUtils.getString("title", jsonObject);
        more = JSONUtils.getInt("more", jsonObject);
        JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
        // Appends to items, so clear() must come before parsing again.
        for (int i = 0; i < jsonArray.length(); i++) {
            SectionItemModel item = new SectionItemModel();
            item.parse(JSONUtils.getJSONObject(i, jsonArray));
            items.add(item);
        }
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void clear() {
        title = null;
        more = 1;
        items.clear();
    }

    public String getTitle() {
        return title;
    }

    public int getMore() {
        return more;
    }

    public List<SectionItemModel> getItems() {
        return items;
    }
}
