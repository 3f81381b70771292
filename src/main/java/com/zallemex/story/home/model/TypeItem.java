/*
 * Holds a type code and picture parsed from JSON; title and subtitle have getters, but parse never
 * sets them, so they stay null.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class TypeItem extends ServerModel {
  private String title;
  private String subtitle;
  private int type;
  private String pic;

  @Override
  public void parse(JSONObject jsonObject) {
    // Only "type" and "pic" are read; other keys in the object are ignored.
    type = JSONUtils.getInt("type", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
  }

  @Override
  public void clear() {

  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  public int getType() {
    return type;
  }

  public String getPic() {
    return pic;
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }
}
