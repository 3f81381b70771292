/*
 * Parses a home-page popularity ranking by descending into the nested "hotList" object. It keeps
 * that object's picture and name and turns each entry of its "list" array into a
 * StoryListItemModel. When the key is absent nothing is assigned, so a fresh or cleared model
 * stays empty.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页人气榜单列表
 */
public class HotListModel extends ServerModel {
    private String pic;
    private String name;
    private List<StoryListItemModel> list;

    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject.has("hotList")) {
            // The capacity of 6 is only an initial size; a longer array grows the list as usual.
            List<StoryListItemModel> entries = new ArrayList<>(6);
            // The parameter is reassigned, so pic, name and list below are read from the nested
            // object, not the top level.
            jsonObject = JSONUtils.getJSONObject("hotList", jsonObject);
            pic = JSONUtils.getString("pic", jsonObject);
            name = JSONUtils.getString("name", jsonObject);
            JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JSONUtils.getJSONObject(i, jsonArray);
                StoryListItemModel info = new StoryListItemModel();
                info.parse(object);
                entries.add(info);
            }
            // Entries are built in a local list and assigned after the loop, so if parsing the
            // array throws, the field keeps its previous list.
            list = entries;
        }
    }

    @Override
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    @Override
    public void clear() {
        // Emptying the list before dropping it also empties any list a caller got earlier from
        // getList; pic and name are not reset.
        if (list != null) {
            list.clear();
        }
        list = null;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public List<StoryListItemModel> getList() {
        return list;
    }
}
