/*
 * A story card read from JSON: parse stores the card's text, images, source count and preformatted
 * play count, appends each "list" element as a StoryListItemModel, and builds a ChargeExt when
 * "charge_ext" is present. Cards compare equal by id alone, and isEmpty always reports false.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryCard extends ServerModel {
  private String name;
  private String subtitle;
  private int type;
  private String pic;
  private String gif;
  private String sourceNum;
  private String formattedPlayNum;
  /**
   * Created once and only appended to by parse, so a second parse without clear adds the new list
   * after the old one.
   */
  private List<StoryListItemModel> items = new ArrayList<>();
  private String id;
  private int charge;
  private ChargeExt chargeExt;

  @Override
  public void parse(JSONObject jsonObject) {
    id = JSONUtils.getString("id", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
    type = JSONUtils.getInt("type", jsonObject);
    subtitle = JSONUtils.getString("subtitle", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    gif = JSONUtils.getString("gif", jsonObject);
    sourceNum = JSONUtils.getString("source_num", jsonObject);
    // The play count arrives already formatted under "formatPlayNum", unlike SeriesItem, which
    // formats a raw number itself.
    formattedPlayNum = JSONUtils.getString("formatPlayNum", jsonObject);
    JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
    for (int i = 0; i < jsonArray.length(); i++) {
      StoryListItemModel item = new StoryListItemModel();
      item.parse(JSONUtils.getJSONObject(i, jsonArray));
      items.add(item);
    }

    charge = JSONUtils.getInt("charge", jsonObject);
    if (jsonObject.has("charge_ext")) {
      chargeExt = new ChargeExt();
      chargeExt.parse(JSONUtils.getJSONObject("charge_ext", jsonObject));
    }
  }

  @Override
  public void clear() {
    name = null;
    subtitle = null;
    type = 0;
    id = null;
    sourceNum = null;
    pic = null;
    formattedPlayNum = null;
    gif = null;
    items.clear();
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  public String getName() {
    return name;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public int getType() {
    return type;
  }

  public String getPic() {
    return pic;
  }

  public String getSourceNum() {
    return sourceNum;
  }

  public String getFormattedPlayNum() {
    return formattedPlayNum;
  }

  public List<StoryListItemModel> getItems() {
    return items;
  }

  public String getId() {
    return id;
  }

  public String getGif() {
    return gif;
  }

  public int getCharge() {
    return charge;
  }

  public boolean isFree() {
    // Free only when charge data exists with status 0; without a "charge_ext" key the card is
    // never free.
    return chargeExt != null && chargeExt.getStatus() == 0;
  }

  @Override
  public boolean equals(Object o) {
    // A null id never equals anything, not even the same object; otherwise o is cast to StoryCard
    // and ids compared, so o must be a StoryCard or the cast throws ClassCastException.
    if (o == null || id == null) {
      return false;
    }
    return id.equals(((StoryCard) o).getId());
  }

}
