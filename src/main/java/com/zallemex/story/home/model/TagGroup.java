/*
 * Reads a titled group of tags: parse appends each element of the "list" array as a parsed
 * TagItem, and clear empties the list and title. isEmpty always reports false.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagGroup extends ServerModel {
  private String title;
  /**
   * Created once per group and reused, so parse adds to existing tags unless clear ran first.
   */
  private List<TagItem> tags = new ArrayList<>();

  public String getTitle() {
    return title;
  }

  public List<TagItem> getTags() {
    return tags;
  }

  @Override
  public void parse(JSONObject jsonObject) {
    title = JSONUtils.getString("title", jsonObject);
    JSONArray arrayList = JSONUtils.getJSONArray("list", jsonObject);
    for (int i = 0; i < arrayList.length(); i++) {
      TagItem item = new TagItem();
      item.parse(JSONUtils.getJSONObject(i, arrayList));
      tags.add(item);
    }
  }

  @Override
  public void clear() {
    title = null;
    tags.clear();
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
