/*
 * Detailed story data read from one JSON object, covering identity, type, a date value, several
 * picture URLs, description text, a share link and charge data. parse builds a ChargeExt only when
 * "charge_ext" exists; isEmpty checks only the id.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StoryInfo extends ServerModel implements Serializable {
  private String id;
  private String name;
  private int type;
  private long dateline;
  private String infoPic;
  private String pic;
  private String instruction;
  private String formatResourceNum;
  private String gif;
  private String shareUrl;
  private int charge;
  private ChargeExt chargeExt;
  private String content;
  private boolean cleared = false;
  private String squarePic;

  @Override
  public void parse(JSONObject jsonObject) {
    id = JSONUtils.getString("id", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
    type = JSONUtils.getInt("type", jsonObject);
    dateline = JSONUtils.getLong("dateline", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    instruction = JSONUtils.getString("instruction", jsonObject);
    formatResourceNum = JSONUtils.getString("formatResourceNum", jsonObject);
    gif = JSONUtils.getString("gif", jsonObject);
    shareUrl = JSONUtils.getString("shareUrl", jsonObject);
    charge = JSONUtils.getInt("charge", jsonObject);
    content = JSONUtils.getString("content", jsonObject);
    // Some keys are snake_case ("square_pic", "info_pic") while others are camelCase, so each key
    // must match the server's spelling exactly.
    squarePic = JSONUtils.getString("square_pic", jsonObject);
    infoPic = JSONUtils.getString("info_pic", jsonObject);

    // Without a "charge_ext" key chargeExt keeps its earlier value, which is null on a fresh or
    // cleared object, so callers of getChargeExt must handle null.
    if (jsonObject.has("charge_ext")) {
      chargeExt = new ChargeExt();
      JSONObject ext = JSONUtils.getJSONObject("charge_ext", jsonObject);
      chargeExt.parse(ext);
    }
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public long getDateline() {
    return dateline;
  }

  public String getPic() {
    return pic;
  }

  public String getInstruction() {
    return instruction;
  }

  public String getFormatResourceNum() {
    return formatResourceNum;
  }

  public String getGif() {
    return gif;
  }

  @Override
  public boolean isEmpty() {
    // Trimming makes an id of only spaces count as empty, just like a null id.
    return id == null || id.trim().equals("");
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public int getCharge() {
    return charge;
  }

  public ChargeExt getChargeExt() {
    return chargeExt;
  }

  /**
   * clear also drops chargeExt, so getChargeExt returns null afterwards until a later parse sees
   * charge data.
   */
  @Override
  public void clear() {
    id = null;
    name = null;
    type = 0;
    dateline = 0;
    pic = null;
    instruction = null;
    cleared = false;
    gif = null;
    shareUrl = null;
    charge = 0;
    chargeExt = null;
    content = null;
    squarePic = null;
    infoPic = null;
  }

  public String getContent() {
    return content;
  }

  public String getSquarePic() {
    return squarePic;
  }

  public String getInfoPic() {
    return infoPic;
  }
}
