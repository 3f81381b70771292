/*
 * Loads the home page and keeps three parts of it: a category navigation list, a single
 * day-recommend model and a list of series groups. parseResponseData fills all three from one
 * response, and getDisplayItems flattens them into the order the page shows: navigation, then
 * recommend, then groups. isEmpty and clearAllData both cover the same three fields, so a new
 * field must be added to both.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.CategoryList;
import com.zallemex.story.home.model.IconTitledListModel;
import com.zallemex.story.home.model.SeriesGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageProvider extends SignedDataProvider implements IPageDataProvider {

    private CategoryList navBars;
    private IconTitledListModel dayRecommend;
    private List<SeriesGroup> items;

    public HomePageProvider() {
        this.navBars = new CategoryList();
        this.dayRecommend = new IconTitledListModel();
        this.items = new ArrayList<>(16);
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if(response == null){
            return ;
        }
        JSONArray categoryArray;
        JSONObject categoryObj;
        SeriesGroup group;

        // The navBars and dayRecommend keys are optional, and when a response lacks them their
        // current contents are left untouched, while the data array is read on every response.
        if(response.has("navBars")){
            categoryArray = JSONUtils.getJSONArray("navBars", response);
            navBars.parseCategories(categoryArray);
        }
        if(response.has("dayRecommend")){ // 今日推荐
            categoryObj = JSONUtils.getJSONObject("dayRecommend", response);
            dayRecommend.parse(categoryObj);
        }
        JSONArray dataArray = JSONUtils.getJSONArray("data", response);
        int count = dataArray.length();
        // Each group is appended, so groups from earlier pages stay until clearAllData runs.
        for(int index = 0; index < count; index++){
            categoryObj = JSONUtils.getJSONObject(index, dataArray);
            group = new SeriesGroup();
            group.parse(categoryObj);
            items.add(group);
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("startKey", getStartKey());
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        // Reports empty only when all three parts are empty; one non-empty part is enough for the
        // page to count as loaded.
        return navBars.isEmpty() && dayRecommend.isEmpty() && items.isEmpty();
    }

    @Override
    protected void clearAllData() {
        navBars.clear();
        dayRecommend.clear();
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.5/voice/list.html", 1, listener);
    }

    public IconTitledListModel getDayRecommend() {
        return dayRecommend;
    }

    public List<Object> getDisplayItems() {
        List<Object> displayItems = new ArrayList<>();
        // Navigation is added only when it has categories, but the day-recommend model is added
        // even when empty, so it sits at index 0 or 1 of the result.
        if(navBars.isEmpty() == false){ // 分类导航不为空
            displayItems.add(navBars);
        }
        displayItems.add(dayRecommend);
        displayItems.addAll(items);
        return displayItems;
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
