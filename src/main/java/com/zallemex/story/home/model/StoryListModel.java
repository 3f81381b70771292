/*
 * Pairs a title with a list of StoryListItemModel entries that the caller fills through setters,
 * with no JSON parsing.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.BaseModel;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本, 故事的Title-List数据封装
 */

public class StoryListModel extends BaseModel {

    private String title;
    private List<StoryListItemModel> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<StoryListItemModel> getItems() {
        return items;
    }

    /**
     * Replaces the contents in place by copying the elements. A null argument makes addAll throw
     * NullPointerException.
     */
    public void setItems(List<StoryListItemModel> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void clear() {
        // Empties the list but keeps the title.
        items.clear();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
