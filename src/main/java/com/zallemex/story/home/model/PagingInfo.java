/*
 * Paging state for a list request: parse reads the start key and the more flag, while pageKey is
 * only ever set through its setter. isEmpty always reports false and clear does nothing.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class PagingInfo extends ServerModel {
  private String startKey;
  private String pageKey;
  private boolean more;

  @Override
  public void parse(JSONObject jsonObject) {
    // pageKey is not read here, so a parse keeps whatever pageKey was set before.
    startKey = JSONUtils.getString("startKey", jsonObject);
    more = JSONUtils.getBoolean("more", jsonObject);
  }

  @Override
  public void clear() {}

  @Override
  public boolean isEmpty() {
    return false;
  }

  public String getPageKey() {
    return pageKey;
  }

  public void setPageKey(String pageKey) {
    this.pageKey = pageKey;
  }

  public String getStartKey() {
    return startKey;
  }

  public void setStartKey(String startKey) {
    this.startKey = startKey;
  }

  public boolean isMore() {
    return more;
  }

  public void setMore(boolean more) {
    this.more = more;
  }

}
