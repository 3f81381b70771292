/*
 * Loads a page of albums from the photo list endpoint and appends each parsed BabyAlbum to albums.
 * As a side effect it pushes server settings into AlbumSettings: the picture cap from maxPicNum
 * and a default template from defaultTpl. These settings are applied before the albums are parsed,
 * so addPic already uses the new cap for this same response. parseResponseData appends, and
 * clearAllData empties the list.
 */
package com.zallemex.story.babyalbums.request;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.babyalbums.model.AlbumTemplate;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.util.AlbumSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精彩相册列表请求
 */
public class AlbumListRequest extends SignedDataProvider implements IPageDataProvider {
  private List<BabyAlbum> albums = new ArrayList<>(20);

  @Override
  protected void parseResponseData(JSONObject responseData) {
    if (responseData == null) {
      return;
    }

    // Each setting is updated only when its key is present, so a response without it keeps the
    // previous value.
    if (responseData.has("maxPicNum")) {
      AlbumSettings.setMaxSelectable(JSONUtils.getInt("maxPicNum", responseData));
    }
    if (responseData.has("defaultTpl")) {
      JSONObject templateJSONObject = JSONUtils.getJSONObject("defaultTpl", responseData);
      // A fresh AlbumTemplate is built for each response, so the stored default is never an object
      // shared with a parsed album.
      AlbumTemplate defaultTemplate = new AlbumTemplate();
      defaultTemplate.parse(templateJSONObject);
      AlbumSettings.setTemplate(defaultTemplate);
    }

    JSONArray dataArray = JSONUtils.getJSONArray("data", responseData);
    for (int i = 0; i < dataArray.length(); i++) {
      JSONObject itemJSONObject = JSONUtils.getJSONObject(i, dataArray);
      BabyAlbum babyAlbum = new BabyAlbum();
      babyAlbum.parse(itemJSONObject);
      albums.add(babyAlbum);
    }
  }

  @Override protected void buildRequestParams(String requestId, android.support.v4.util.ArrayMap params) {
    // Sends the paging key from getStartKey with each list request.
    params.put("startKey", getStartKey());
    super.buildRequestParams(requestId, params);
  }

  @Override
  public boolean isEmpty() {
    // Reports empty only when no album has been parsed, regardless of whether settings were
    // received.
    return albums.isEmpty();
  }

  @Override
  protected void clearAllData() {
    albums.clear();
  }

  @Override public void loadData(ILoadPageEventListener callback) {
    super.loadData("app/android/v1.0/photo/list.html",
        1, callback);
  }

  @Override
  protected int getApiType() {
    return 4;
  }

  public List<BabyAlbum> getAlbums() {
    return albums;
  }
}
