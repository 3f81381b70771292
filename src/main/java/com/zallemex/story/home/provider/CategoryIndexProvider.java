/*
 * Loads the filter groups shown on the picture-book or audio catalogue index. The constructor's
 * type picks the endpoint: 1 selects the voice index and any other value the category index.
 * parseResponseData walks the top-level "list" array and, for each group object, parses its inner
 * "list" of categories. Only when at least one category was found does it parse the group's own
 * fields into a FilterOption and append a FilterGroup pairing the two.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.Category;
import com.zallemex.story.home.model.FilterGroup;
import com.zallemex.story.home.model.FilterOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘本大全与音频大全首页
 */
public class CategoryIndexProvider extends SignedDataProvider implements IPageDataProvider {


    private ArrayList<FilterGroup> items;
    private int type;

    public CategoryIndexProvider(int type) {
        this.type = type;
        items = new ArrayList<>();
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        if (jsonObject == null) return;
        JSONArray itemJsonArray = JSONUtils.getJSONArray("list", jsonObject);
        for (int i = 0; i < itemJsonArray.length(); i++) {
            JSONObject object = JSONUtils.getJSONObject(i, itemJsonArray);
            // The inner key is also named "list", but it is read from the group object, not the
            // top-level response.
            ArrayList<Category> filterOptions = new ArrayList<>();
            JSONArray filterJsonArray = JSONUtils.getJSONArray("list", object);
            for (int j = 0; j < filterJsonArray.length(); j++) {
                JSONObject filterJsonObject = JSONUtils.getJSONObject(j, filterJsonArray);
                Category category = new Category();
                category.parse(filterJsonObject);
                filterOptions.add(category);
            }

            // A group whose inner list is empty is dropped: zero categories produce no
            // FilterGroup, and the group's own fields are not parsed at all.
            if (filterOptions.size() >= 1) {
                FilterOption filterOption = new FilterOption();
                filterOption.parse(object);
                items.add(new FilterGroup(filterOption, filterOptions));
            }
        }
    }

    /**
     * Only delegates to the parent, so unlike the other providers no id or start key is added to
     * this request.
     */
    @Override
    protected void buildRequestParams(String api, android.support.v4.util.ArrayMap params) {
        super.buildRequestParams(api, params);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    protected void clearAllData() {
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        // Only a type of exactly 1 chooses the voice endpoint; 0, 2 or any other value loads the
        // category index.
        super.loadData(type == 1 ?
                        "app/android/v1.0/voice/index.html" :
                        "app/android/v1.1/category/index.html",
                1, loadPageEventListener);
    }

    public ArrayList<FilterGroup> getItems() {
        return items;
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
