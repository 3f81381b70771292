/*
 * Loads the learning page. Each request sends the paging start key and the recommended age from
 * ConfigManager. Each response appends ads (at most eight in total), navigation entries, story
 * groups, and, when present, a teaching topic list. Story groups whose charge info reports status
 * 0 are also added to recommendList, so one group can sit in both lists. Parsing only appends, so
 * data builds up until clearAllData resets every list and the teach field. The getters return
 * these same list objects.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryGroupModel;
import com.zallemex.story.forums.model.ForumLink;
import com.zallemex.story.forums.model.ForumTopicList;
import com.zallemex.story.home.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习页面
 */
public class LearningPageProvider extends SignedDataProvider implements IPageDataProvider {
    private List<ForumLink> ads = new ArrayList<>();
    private List<CategoryItem> navigation = new ArrayList<>(3);
    /**
     * The numbers passed are only initial capacities; the lists still grow past them.
     */
    private List<StoryGroupModel> listData = new ArrayList<>(4);
    private List<StoryGroupModel> recommendList = new ArrayList<>(2);
    /**
     * Null until a response carries a "teach" key; clearAllData sets it back to null.
     */
    private ForumTopicList teach;

    public List<CategoryItem> getNavigation() {
        return navigation;
    }

    public ForumTopicList getTeach() {
        return teach;
    }

    @Override
    protected void parseResponseData(JSONObject httpResponseJson) {

        JSONArray adArray = JSONUtils.getJSONArray("adList", httpResponseJson);
        for (int i = 0; i < adArray.length(); i++) {
            JSONObject item = JSONUtils.getJSONObject(i, adArray);
            ForumLink fl = new ForumLink();
            fl.parse(item);
            // The cap counts ads held from earlier pages too. Five ads on each of two pages leave
            // eight held, not ten.
            if (ads.size() < 8) {
                ads.add(fl);
            }
        }

        JSONArray navigationArray = JSONUtils.getJSONArray("navigation", httpResponseJson);
        for (int i = 0; i < navigationArray.length(); i++) {
            JSONObject item = JSONUtils.getJSONObject(i, navigationArray);
            CategoryItem it = new CategoryItem();
            it.parse(item);
            navigation.add(it);
        }

        // Checked with has, so a response without "teach" keeps the earlier value. A response with
        // the key replaces it with a freshly parsed object.
        if (httpResponseJson.has("teach")) {
            teach = new ForumTopicList();
            teach.parse(JSONUtils.getJSONObject("teach", httpResponseJson));
        }

        JSONArray listArray = JSONUtils.getJSONArray("listData", httpResponseJson);
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject item = JSONUtils.getJSONObject(i, listArray);
            StoryGroupModel sgm = new StoryGroupModel();
            sgm.parse(item);
            listData.add(sgm);
            // Groups with no charge info, or with a status other than 0, go only into listData.
            // For example, three groups with status 0, status 1 and no charge info give listData
            // three entries and recommendList one.
            if (null != sgm.getChargeExt() && sgm.getChargeExt().getStatus() == 0) {
                recommendList.add(sgm);
            }
        }
    }

    /**
     * Holds the age sent with the latest request; each buildRequestParams call reads it again from
     * ConfigManager.
     */
    private int age;

    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        requestParams.put("startKey", getStartKey());

        age = ConfigManager.getInstance().getRecommendAge();
        requestParams.put("age", age);
        super.buildRequestParams(path, requestParams);
    }

    @Override
    public boolean isEmpty() {
        // Empty only when all four sources are empty. recommendList is left out because every
        // entry in it is also in listData.
        return listData.isEmpty() && ads.isEmpty() && navigation.isEmpty() && null == teach;
    }

    @Override
    protected void clearAllData() {
        ads.clear();
        navigation.clear();
        listData.clear();
        recommendList.clear();
        teach = null;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.8/forums/learning.html", 1, listener);
    }

    public List<ForumLink> getAds() {
        return ads;
    }

    public List<StoryGroupModel> getListData() {
        return listData;
    }

    public List<StoryGroupModel> getRecommendList() {
        return recommendList;
    }
}
