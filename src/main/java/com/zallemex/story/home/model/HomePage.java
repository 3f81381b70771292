/*
 * Home page data built from one JSON response: parse appends the "topAd" array as StoryMediaModel
 * items and the "jpCategory" array as CategoryItem entries, then replaces sceneSorts from
 * "sceneSort" when that key exists. The three lists are created with the object and emptied by
 * clear.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryMediaModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据
 */
public class HomePage extends ServerModel {

  private List<StoryMediaModel> topAds = new ArrayList<>();
  private List<CategoryItem> jpCategories = new ArrayList<>();
  private List<CategoryItem> sceneSorts = new ArrayList<>();

  public List<StoryMediaModel> getTopAds() {
    return topAds;
  }

  public List<CategoryItem> getJpCategories() {
    return jpCategories;
  }

  public List<CategoryItem> getSceneSorts() {
    return sceneSorts;
  }

  @Override
  public void clear() {
    topAds.clear();
    jpCategories.clear();
    sceneSorts.clear();
  }

  @Override
  public boolean isEmpty() {
    // sceneSorts is left out, so a page that has only scene sorts still reports empty.
    return topAds.isEmpty() && jpCategories.isEmpty();
  }

  @Override
  public void parse(JSONObject jsonObject) {
    JSONArray jsonArray = JSONUtils.getJSONArray("topAd", jsonObject);
    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        // The get and cast run inside try, so a JSONException on one element is printed and that
        // element skipped while the loop goes on to the next.
        JSONObject object = (JSONObject) jsonArray.get(i);
        StoryMediaModel model = new StoryMediaModel();
        model.parse(object);
        topAds.add(model);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    jsonArray = JSONUtils.getJSONArray("jpCategory", jsonObject);

    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        JSONObject object = (JSONObject) jsonArray.get(i);
        CategoryItem model = new CategoryItem();
        model.parse(object);
        jpCategories.add(model);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // Unlike the first two arrays, sceneSorts is cleared before filling, so repeated parses
    // replace it rather than add to it.
    if(jsonObject.has("sceneSort")){
      sceneSorts.clear();
      JSONArray sceneSortArray = JSONUtils.getJSONArray("sceneSort", jsonObject);
      for (int i = 0; i < sceneSortArray.length(); i++) {
        JSONObject object = JSONUtils.getJSONObject(i, sceneSortArray);
        CategoryItem category = new CategoryItem();
        category.parse(object);
        sceneSorts.add(category);
      }
    }
  }
}
