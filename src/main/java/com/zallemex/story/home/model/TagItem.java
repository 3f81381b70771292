/*
 * Holds one tag read from JSON as a value, numeric type, picture and name; clear resets all four,
 * and isEmpty always reports false regardless of content.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class TagItem extends ServerModel {
  private String value;
  private int type;
  private String pic;
  private String name;

  public String getValue() {
    return value;
  }

  public int getType() {
    return type;
  }

  public String getPic() {
    return pic;
  }

  public String getName() {
    return name;
  }

  /**
   * parse overwrites every field, so the tag holds only the latest object's data.
   */
  @Override
  public void parse(JSONObject jsonObject) {
    value = JSONUtils.getString("value", jsonObject);
    type = JSONUtils.getInt("type", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
  }

  @Override
  public void clear() {
    value = null;
    type = 0;
    pic = null;
    name = null;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
