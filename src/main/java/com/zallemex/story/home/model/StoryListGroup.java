/*
 * A titled group whose "list" array is parsed into StoryListItemModel entries in stories. parse
 * never touches the BookItem list entries, so it stays as created.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryListGroup extends ServerModel {
  private String title;
  private List<StoryListItemModel> stories = new ArrayList<>();
  private List<BookItem> entries = new ArrayList<>();

  public String getTitle() {
    return title;
  }

  public List<StoryListItemModel> getStories() {
    return stories;
  }

  public List<BookItem> getEntries() {
    return entries;
  }

  @Override
  public void parse(JSONObject jsonObject) {
    title = JSONUtils.getString("title", jsonObject);
    JSONArray arrayList = JSONUtils.getJSONArray("list", jsonObject);
    // Items are appended, so parsing again without clear adds to the earlier stories.
    for (int i = 0; i < arrayList.length(); i++) {
      StoryListItemModel item = new StoryListItemModel();
      item.parse(JSONUtils.getJSONObject(i, arrayList));
      stories.add(item);
    }
  }

  @Override
  public void clear() {
    stories.clear();
    title = null;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
