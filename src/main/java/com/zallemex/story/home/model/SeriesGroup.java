/*
 * A titled series group read from JSON: parse stores id, title and the more flag, then builds a
 * SeriesItem list from the "list" array, each element parsed in order.
 */
package com.zallemex.story.home.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesGroup extends ServerModel {
  private String id;
  private String title;
  private boolean more;
  private List<SeriesItem> list;

  @Override
  public void parse(JSONObject jsonObject) {
    id = JSONUtils.getString("id", jsonObject);
    title = JSONUtils.getString("title", jsonObject);
    more = JSONUtils.getBoolean("more", jsonObject);
    JSONArray items = JSONUtils.getJSONArray("list", jsonObject);
    // A fresh list is made on every parse, so earlier items are dropped; 6 is only the starting
    // capacity and the list grows past it.
    list = new ArrayList<>(6);
    for (int i = 0, c = items.length(); i < c; ++i) {
      JSONObject item = JSONUtils.getJSONObject(i, items);
      SeriesItem seriesItem = new SeriesItem();
      seriesItem.parse(item);
      list.add(seriesItem);
    }
  }

  @Override
  public boolean isEmpty() {
    // Empty when the id is blank or there are no items, so a group with a title but no series is
    // treated as empty.
    return TextUtils.isEmpty(id) || list == null || list.isEmpty();
  }

  @Override
  public void clear() {
    id = null;
    title = null;
    if (list != null) {
      list.clear();
    }
    list = null;
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public List<SeriesItem> getList() {
    return list;
  }

  public boolean isMore() {
    return more;
  }
}
