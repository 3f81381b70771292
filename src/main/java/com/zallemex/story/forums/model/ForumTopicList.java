/*
 * Holds one page of topic items from a server response and a flag telling whether more pages
 * exist. parse adds each object in the "list" array as a StoryListItemModel to the topics list,
 * and clear empties it.
 */
package com.zallemex.story.forums.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 带分页标记的列表实体
 */

public class ForumTopicList extends ServerModel {

    private boolean more;
    /**
     * parse appends without clearing first, so clear must be called before parsing another
     * response or the items pile up.
     */
    private List<StoryListItemModel> topics = new ArrayList<>();

    @Override
    public void parse(JSONObject object) {

        more = JSONUtils.getBoolean("more", object);

        JSONArray jsonArray = JSONUtils.getJSONArray("list", object);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = JSONUtils.getJSONObject(i, jsonArray);
            StoryListItemModel item = new StoryListItemModel();
            item.parse(itemObj);
            topics.add(item);
        }

    }

    @Override
    public boolean isEmpty() {
        // Always false, so the list is never reported empty, even with zero topics.
        return false;
    }


    @Override
    public void clear() {
        topics.clear();
        more = false;

    }


    public boolean isMore() {
        return more;
    }

    public List<StoryListItemModel> getTopics() {
        return topics;
    }
}
