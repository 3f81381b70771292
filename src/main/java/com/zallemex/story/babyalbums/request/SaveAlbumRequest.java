/*
 * Submits a BabyAlbum to the photo save endpoint and parses the response back into that same album
 * object, so the caller's instance takes on the fields the server returns. The request sends the
 * template id, the name and the picture paths joined by semicolons, plus the album id when it has
 * one.
 */
package com.zallemex.story.babyalbums.request;

import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.helper.StringUtils2;

import org.json.JSONObject;

/**
 * 保存相册接口
 */
public class SaveAlbumRequest extends SignedDataProvider implements IPageDataProvider {
  /**
   * 提交的相册内容
   */
  private BabyAlbum album;

  public SaveAlbumRequest(BabyAlbum babyAlbum) {
    super();
    this.album = babyAlbum;
  }


  @Override protected void parseResponseData(JSONObject responseData) {
    if (responseData == null) {
      return;
    }
    // parse overwrites every album field and refills pics from the response, dropping paths the
    // server does not return.
    album.parse(responseData);
  }

  @Override protected void buildRequestParams(String requestId, android.support.v4.util.ArrayMap params) {
    final String id = album.getId();
    // The album's template must not be null here, because getTemplate().getId() is called without
    // a check.
    final String tplId = album.getTemplate().getId();
    final String name = album.getName();
    // Joins the paths with ";". For example, ["a.jpg", "b.jpg"] becomes "a.jpg;b.jpg".
    final String pics = StringUtils2.join(album.getPics(), ";");
    // The id parameter is omitted entirely when the album has no id, rather than sent empty.
    if (!TextUtils.isEmpty(id)) {
      params.put("id", id);
    }
    params.put("tplId", tplId);
    params.put("name", name);
    params.put("pics", pics);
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
    super.loadData("app/android/v1.0/photo/save.html",
        2, callback);
  }

  @Override
  protected int getApiType() {
    return 4;
  }
}
