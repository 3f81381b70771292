/*
 * One series read from JSON, with type, id, picture, source count, name, play count, an optional
 * story list and charge data. parse creates the story list and the ChargeExt only when their keys
 * exist, so both can be null afterwards. isFree and getFormattedPlayNum derive display values from
 * the parsed fields.
 */
package com.zallemex.story.home.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesItem extends ServerModel {
  /**
   * Starts at 1, the same value clear restores.
   */
  protected int type = 1;
  protected String id;
  protected String pic;
  protected String sourceNum;
  protected String name;
  protected long playNum;
  protected List<StoryListItemModel> list;
  private int charge;
  private ChargeExt chargeExt;

  @Override
  public void parse(JSONObject jsonObject) {
    type = JSONUtils.getInt("type", jsonObject, 1);
    id = JSONUtils.getString("id", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    sourceNum = JSONUtils.getString("source_num", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
    playNum = JSONUtils.getLong("play_num", jsonObject);

    if (jsonObject.has("list")) {
      list = new ArrayList<>();
      JSONArray array = JSONUtils.getJSONArray("list", jsonObject);
      for (int i = 0; i < array.length(); i++) {
        StoryListItemModel item = new StoryListItemModel();
        item.parse(JSONUtils.getJSONObject(i, array));
        list.add(item);
      }
    }

    charge = JSONUtils.getInt("charge", jsonObject);
    if (jsonObject.has("charge_ext")) {
      chargeExt = new ChargeExt();
      chargeExt.parse(JSONUtils.getJSONObject("charge_ext", jsonObject));
    }
  }

  @Override
  public boolean isEmpty() {
    return TextUtils.isEmpty(id);
  }

  @Override
  public void clear() {
    type = 1;
    id = null;
    pic = null;
    sourceNum = null;
    name = null;
    playNum = 0;
  }

  public int getType() {
    return type;
  }

  public String getId() {
    return id;
  }

  public String getPic() {
    return pic;
  }

  public String getSourceNum() {
    return sourceNum;
  }

  public String getName() {
    return name;
  }

  public String getFormattedPlayNum() {
    // Formats the raw play count through StringUtils2.formatCount on each call instead of storing
    // a formatted string.
    return StringUtils2.formatCount(playNum);
  }

  public List<StoryListItemModel> getList() {
    return list;
  }

  public int getCharge() {
    return charge;
  }

  public boolean isFree() {
    // Free only when charge data was parsed and its status is 0; an item without a "charge_ext"
    // key is never free, whatever charge holds.
    return chargeExt != null && chargeExt.getStatus() == 0;
  }
}
