/*
 * Sends an album id and a template id to the share-count endpoint and ignores the response. Both
 * values must be set through setAlbumId and setTplId before loadData, since buildRequestParams
 * reads them only when the request is built.
 */
package com.zallemex.story.babyalbums.request;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 分享计数
 */
public class ShareCountRequest extends SignedDataProvider {
  private String tplId;
  private String albumId;

  public ShareCountRequest() {
  }

  @Override protected void parseResponseData(JSONObject responseData) {
  }

  @Override protected void buildRequestParams(String requestId, android.support.v4.util.ArrayMap params) {
    // Whatever values are set at build time are put as given, including nulls if the setters were
    // never called.
    params.put("id", albumId);
    params.put("tplId", tplId);
    super.buildRequestParams(requestId, params);
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  protected void clearAllData() {

  }

  @Override public void loadData(ILoadPageEventListener callback) {
    super.loadData("app/android/v1.0/photo/shareCount.html",
        1, callback);
  }

  @Override
  protected int getApiType() {
    return 4;
  }

  public void setTplId(String tplId) {
    this.tplId = tplId;
  }

  public void setAlbumId(String albumId) {
    this.albumId = albumId;
  }
}
