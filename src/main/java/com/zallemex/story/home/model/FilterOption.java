/*
 * A selectable filter category read from JSON: parse stores type, id, name and picture, then sets
 * the label to the name, the hint to "全部" and marks itself selected.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.SelectableItemModel;

import org.json.JSONObject;

/**
 * 筛选类别
 */
public class FilterOption extends SelectableItemModel {
  private int type = 0;
  private int categoryId;
  private String name;
  private String pic;


  public FilterOption() {
    // The no-argument form passes 0 and null to the two-argument constructor, which hands them
    // straight to SelectableItemModel.
    this(0, null);
  }

  public FilterOption(int value, String s) {
    super(value, s);
  }

  @Override
  public void parse(JSONObject jsonObject) {
    type = JSONUtils.getInt("type", jsonObject);
    categoryId = JSONUtils.getInt("id", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    setLabel(name);
    setHint("全部");
    setSelected(true);
  }

  @Override
  public boolean isEmpty() {
    // type 0 is the starting value, so an option counts as empty until parse reads a non-zero
    // type.
    return type == 0;
  }

  @Override
  public void clear() {
    super.clear();
    type = 0;
    name = null;
  }

  public int getCategoryId() {
    return categoryId;
  }

  public int getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getPic() {
    return pic;
  }

}
