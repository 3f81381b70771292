/*
 * Builds a list of CategoryItem from a JSON array through parseCategories; parse on an object does
 * nothing, so this model is filled only by passing the array directly.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryList extends ServerModel {
  private List<CategoryItem> categories;

  @Override
  public void parse(JSONObject jsonObject) {

  }

  /**
   * Parses every element in array order into a fresh list and swaps it in at the end, so an
   * earlier list is replaced rather than appended to.
   */
  public void parseCategories(JSONArray list) {
    List<CategoryItem> categoryItems = new ArrayList<>();
    for (int i = 0, c = list.length(); i < c; ++i) {
      JSONObject object = JSONUtils.getJSONObject(i, list);
      CategoryItem category = new CategoryItem();
      category.parse(object);
      categoryItems.add(category);
    }
    categories = categoryItems;
  }

  @Override
  public boolean isEmpty() {
    return categories == null || categories.isEmpty();
  }

  @Override
  public void clear() {
    if (categories != null) {
      categories.clear();
    }
    categories = null;
  }

  public List<CategoryItem> getCategories() {
    return categories;
  }
}
