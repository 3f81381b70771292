/*
 * Loads the home feed (categories, banner, recommended story groups and activity items), sending a
 * paging start key and the recommended age from ConfigManager. Each parse appends to the lists
 * held here until clearAllData empties them. getHomeItems lays out the banner followed by every
 * recommended group, and free groups are also gathered into a separate list.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.model.StoryMediaModel;
import com.zallemex.story.home.model.CategoryList;
import com.zallemex.story.home.model.HotListModel;
import com.zallemex.story.home.model.StoryGroupModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListProvider extends SignedDataProvider implements IPageDataProvider {

    private CategoryList tabSort = new CategoryList();
    private HotListModel banner = new HotListModel();
    private List<StoryGroupModel> recommends = new ArrayList<>();
    private List<StoryGroupModel> freeRecommends = new ArrayList<>();
    private List<StoryMediaModel> activities = new ArrayList<>();
    private int age;

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

        if (jsonObject == null)
            return;

        // tabBookSort is optional; when it is absent, tabSort is not touched.
        if (jsonObject.has("tabBookSort")) {
            // 解析分类
            JSONArray categories = JSONUtils.getJSONArray("tabBookSort", jsonObject);
            tabSort.parseCategories(categories);
        }

        // 解析轮播图
        banner.parse(jsonObject);

        if (jsonObject.has("recommend")) {
            // 解析推荐项目
            JSONArray arr = JSONUtils.getJSONArray("recommend", jsonObject);
            for (int i = 0; i < arr.length(); i++) {
                StoryGroupModel sgModel1 = new StoryGroupModel();
                // Every group goes into recommends; groups whose charge info exists with status 0
                // are also added to freeRecommends, making it a subset of recommends.
                sgModel1.parse(JSONUtils.getJSONObject(i, arr));
                recommends.add(sgModel1);

                // 分类免费
                if (sgModel1.getChargeExt() != null && sgModel1.getChargeExt().getStatus() == 0)
                    freeRecommends.add(sgModel1);
            }

        }

        if (jsonObject.has("bookActivity")) {
            JSONArray array = JSONUtils.getJSONArray("bookActivity", jsonObject);
            for (int i = 0; i < array.length(); ++i) {
                StoryMediaModel mediaModel = new StoryMediaModel();
                JSONObject itemJson = JSONUtils.getJSONObject(i, array);
                mediaModel.parse(itemJson);
                activities.add(mediaModel);
            }


        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("startKey", getStartKey());
        // The age is read again for every request, so a new choice in ConfigManager applies to the
        // next load.
        age = ConfigManager.getInstance().getRecommendAge();
        params.put("age", age);
        super.buildRequestParams(url, params);

    }

    @Override
    public boolean isEmpty() {
        // freeRecommends is left out because each of its entries is also in recommends.
        return tabSort.isEmpty() && banner.isEmpty() && recommends.isEmpty() && activities.isEmpty();
    }

    @Override
    protected void clearAllData() {
        tabSort.clear();
        banner.clear();
        recommends.clear();
        activities.clear();
        freeRecommends.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.6/book/list.html", 1, listener);
    }

    public CategoryList getTabSort() {
        return tabSort;
    }

    public List<StoryMediaModel> getActivities() {
        return activities;
    }

    public List<Object> getHomeItems() {
        // The banner is always first, even when empty, and recommended groups follow in parse
        // order; 6 is only the initial capacity.
        List<Object> homeItems = new ArrayList<>(6);
        homeItems.add(banner);

        if (!recommends.isEmpty())
            homeItems.addAll(recommends);
        return homeItems;
    }

    public List<StoryGroupModel> getFreeRecommends() {
        return freeRecommends;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
