/*
 * Sends one album id to the photo delete endpoint and keeps no result. isEmpty always returns
 * false, clearAllData does nothing, and the response body is ignored, so the caller learns the
 * outcome from the listener passed to loadData.
 */
package com.zallemex.story.babyalbums.request;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 删除相册
 */
public class DeletePhotoRequest extends SignedDataProvider {

  private String id;

  public DeletePhotoRequest(String id) {
    super();
    this.id = id;
  }

  @Override protected void buildRequestParams(String requestId, android.support.v4.util.ArrayMap params) {
    // The id comes from the constructor and is put before the superclass adds its own parameters.
    params.put("id", id);
    super.buildRequestParams(requestId, params);
  }

  @Override public void loadData(ILoadPageEventListener callback) {
    super.loadData("app/android/v1.0/photo/del.html",
        2, callback);
  }

  @Override
  protected void clearAllData() {

  }

  @Override
  protected int getApiType() {
    return 4;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  protected void parseResponseData(JSONObject responseData) {
    if (responseData == null) {
      return;
    }
  }
}
