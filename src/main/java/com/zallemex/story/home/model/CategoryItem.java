/*
 * Holds one category entry read from a server JSON object: parse fills the string fields, the
 * numeric type and the screen flag, and builds a nested Recommend only when a "recommend" key is
 * present. isEmpty treats an entry without a value as empty.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class CategoryItem extends ServerModel {

  private String value;
  private String pic;
  private String name;
  private int type;
  private boolean screen;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getPic() {
    return pic;
  }

  public void setPic(String pic) {
    this.pic = pic;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getType() {
    return type;
  }

  /**
   * Returns null until a parsed object carries a "recommend" key, because the Recommend is only
   * created inside parse.
   */
  public Recommend getRecommend() {
    return recommend;
  }

  private Recommend recommend;

  public boolean isScreen() {
    return screen;
  }

  @Override
  public void parse(JSONObject jsonObject) {
    value = JSONUtils.getString("value", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
    type = JSONUtils.getInt("type", jsonObject);
    // The has check keeps recommend null when the key is absent, so callers of getRecommend must
    // test for null.
    if (jsonObject.has("recommend")) {
      recommend = new Recommend();
      JSONObject rec = JSONUtils.getJSONObject("recommend", jsonObject);
      recommend.parse(rec);
    }
    screen = JSONUtils.getBoolean("screen", jsonObject);
  }

  @Override
  public boolean isEmpty() {
    // Only value decides emptiness, so an item with a name and picture but no value still counts
    // as empty.
    return value == null;
  }

  @Override
  public void clear() {
    value = null;
    pic = null;
    name = null;
    type = 0;
  }
}
