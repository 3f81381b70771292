/*
 * A BookItem read from one JSON object: parse copies the flat fields and builds a
 * StoryListItemModel from "item" and a ChargeExt from "charge_ext", each only when that key is
 * present. getDescription always returns an empty string and isEmpty always reports false.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;

import org.json.JSONObject;

public class EntryItem extends ServerModel implements BookItem {
  private String value;
  private int type;
  private String title;
  private String subtitle;
  private String sourceNum;
  private String pic;
  private StoryListItemModel item;
  private int charge;
  private ChargeExt chargeExt;

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getSubtitle() {
    return subtitle;
  }

  @Override
  public String getSourceNum() {
    return sourceNum;
  }

  @Override
  public String getPic() {
    return pic;
  }

  public StoryListItemModel getItem() {
    return item;
  }

  @Override
  public int getCharge() {
    return charge;
  }

  @Override
  public void parse(JSONObject jsonObject) {
    value = JSONUtils.getString("value", jsonObject);
    type = JSONUtils.getInt("type", jsonObject);
    title = JSONUtils.getString("title", jsonObject);
    subtitle = JSONUtils.getString("subtitle", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    // The JSON key is the snake_case "source_num", while the field and getter use sourceNum.
    sourceNum = JSONUtils.getString("source_num", jsonObject);
    // Nested objects are parsed only if their keys exist, so item and chargeExt can stay null for
    // a plain entry and getItem may return null.
    if (jsonObject.has("item")) {
      item = new StoryListItemModel();
      item.parse(JSONUtils.getJSONObject("item", jsonObject));
    }
    // charge is read as a plain int from its own key, separately from the "charge_ext" object
    // parsed just below.
    charge = JSONUtils.getInt("charge", jsonObject);
    if (jsonObject.has("charge_ext")) {
      chargeExt = new ChargeExt();
      JSONObject obj = JSONUtils.getJSONObject("charge_ext", jsonObject);
      chargeExt.parse(obj);
    }
  }

  @Override
  public void clear() {
    value = null;
    type = 0;
    title = null;
    subtitle = null;
    sourceNum = null;
    pic = null;
    item = null;
  }

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
