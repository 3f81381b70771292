/*
 * Parses a titled story list from top-level keys: an icon URL, a title and a "list" array whose
 * objects each become a StoryListItemModel. Each parse replaces the list with a new one, so
 * isEmpty depends only on how many entries the latest parse produced.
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
 * 带图标标题的故事列表
 */
public class IconTitledListModel extends ServerModel {
    private String icon;
    private String title;
    private List<StoryListItemModel> list;

    @Override
    public void parse(JSONObject jsonObject) {
        icon = JSONUtils.getString("icon", jsonObject);
        title = JSONUtils.getString("title", jsonObject);
        List<StoryListItemModel> entries = new ArrayList<>();
        JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
        // The array length is read once into count before the loop.
        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject object = JSONUtils.getJSONObject(i, jsonArray);
            StoryListItemModel info = new StoryListItemModel();
            info.parse(object);
            entries.add(info);
        }
        list = entries;
    }

    @Override
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    @Override
    public void clear() {
        icon = null;
        title = null;
        // Clearing before nulling empties the same list instance a caller may still hold from
        // getList.
        if (list != null) {
            list.clear();
        }
        list = null;
    }

    /**
     * @return 图标链接
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return 故事列表
     */
    public List<StoryListItemModel> getList() {
        return list;
    }
}
