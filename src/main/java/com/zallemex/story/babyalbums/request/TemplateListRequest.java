/*
 * Loads album templates from the template list endpoint page by page. It sends getStartKey as
 * startKey and appends each parsed AlbumTemplate to templates, which getTemplates returns
 * directly. parseResponseData appends, and clearAllData empties the list.
 */
package com.zallemex.story.babyalbums.request;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.babyalbums.model.AlbumTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板列表请求
 */
public class TemplateListRequest extends SignedDataProvider implements IPageDataProvider {
  private List<AlbumTemplate> templates = new ArrayList<>(20);

  public TemplateListRequest() {
  }

  @Override
  protected void parseResponseData(JSONObject responseData) {
    if (responseData == null) {
      return;
    }

    JSONArray dataArray = JSONUtils.getJSONArray("data", responseData);
    for (int i = 0; i < dataArray.length(); i++) {
      JSONObject itemJSONObject = JSONUtils.getJSONObject(i, dataArray);
      AlbumTemplate model = new AlbumTemplate();
      model.parse(itemJSONObject);
      // Every array entry is added, even one without an id that AlbumTemplate.isEmpty would report
      // as empty.
      templates.add(model);
    }
  }

  @Override protected void buildRequestParams(String requestId, android.support.v4.util.ArrayMap params) {
    params.put("startKey", getStartKey());
    super.buildRequestParams(requestId, params);
  }

  @Override
  public boolean isEmpty() {
    // Reports empty only when no template at all has been parsed.
    return templates.isEmpty();
  }

  @Override
  protected void clearAllData() {
    templates.clear();
  }

  @Override public void loadData(ILoadPageEventListener callback) {
    super.loadData("app/android/v1.0/photo/tplList.html",
        1, callback);
  }

  @Override
  protected int getApiType() {
    return 3;
  }

  public List<AlbumTemplate> getTemplates() {
    // Returns the live list, so later pages change what an earlier caller holds.
    return templates;
  }
}
