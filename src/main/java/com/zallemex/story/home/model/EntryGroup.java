/*
 * Reads a titled group from JSON and turns each element of its "list" array into an EntryItem,
 * stored as a BookItem in entries.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntryGroup extends ServerModel {
  private String title;
  /**
   * Created once and only appended to by parse, so parsing twice without clear keeps the entries
   * from both calls.
   */
  private List<BookItem> entries = new ArrayList<>();

  public String getTitle() {
    return title;
  }

  public List<BookItem> getEntries() {
    return entries;
  }

  @Override
  public void parse(JSONObject jsonObject) {
    title = JSONUtils.getString("title", jsonObject);
    JSONArray arrayList = JSONUtils.getJSONArray("list", jsonObject);
    for (int i = 0; i < arrayList.length(); i++) {
      EntryItem item = new EntryItem();
      item.parse(JSONUtils.getJSONObject(i, arrayList));
      entries.add(item);
    }
  }

  @Override
  public void clear() {
    entries.clear();
    title = null;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
