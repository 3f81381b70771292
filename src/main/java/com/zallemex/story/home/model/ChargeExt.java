/*
 * Holds the charge details of an item, read from a "charge_ext" object: status, free count, price,
 * VIP price and a tip. Other models in this package treat status 0 as free.
 */
package com.zallemex.story.home.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ChargeExt extends ServerModel implements Serializable {

  private int status; //收费状态
  private int freeNum;
  private String price;
  private String vipPrice; // vip价格
  private String tip;

  @Override
  public void parse(JSONObject jsonObject) {
    status = JSONUtils.getInt("status", jsonObject);
    freeNum = JSONUtils.getInt("free_num", jsonObject);
    price = JSONUtils.getString("price", jsonObject);
    vipPrice = JSONUtils.getString("vip_price", jsonObject);
    tip = JSONUtils.getString("tip", jsonObject);
  }

  @Override
  public void clear() {

  }

  @Override
  public boolean isEmpty() {
    // Counts as empty only when both price strings are null or empty; a set status or freeNum
    // alone does not make it non-empty.
    return TextUtils.isEmpty(price) && TextUtils.isEmpty(vipPrice);
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getFreeNum() {
    return freeNum;
  }

  public String getPrice() {
    return price;
  }

  public String getVipPrice() {
    return vipPrice;
  }

  public String getTip() {
    return tip;
  }
}
