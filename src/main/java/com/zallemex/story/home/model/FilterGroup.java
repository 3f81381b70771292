/*
 * Pairs a FilterOption with its list of Category values, plus an optional list of sub-items and a
 * selected flag that callers set after construction.
 */
package com.zallemex.story.home.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分组
 */
public class FilterGroup implements Serializable {
  private FilterOption category;
  private List<Category> items;
  private List<Category> subItems;
  private boolean selected;

  public FilterGroup(FilterOption cat, ArrayList<Category> items) {
    this.category = cat;
    this.items = items;
  }

  public FilterOption getCategory() {
    return category;
  }

  public List<Category> getItems() {
    return items;
  }

  public List<Category> getSubItems() {
    return subItems;
  }

  /**
   * The constructor never sets subItems, so it stays null until this is called.
   */
  public void setSubItems(List<Category> subItems) {
    this.subItems = subItems;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
