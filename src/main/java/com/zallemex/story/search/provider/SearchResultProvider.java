/*
 * Loads and parses pages of search results for one keyword. The mode set in the constructor fixes
 * which lists exist. Mode 0 (mixed) keeps mixedItems plus the tab 2 and tab 4 lists, modes 2 to 4
 * keep resultItems and specialItems, and any other mode creates no lists, so its getters return
 * null. In mode 0 the first response, with tab 0, goes through parseTabs; once a response switches
 * tab to 2, 3 or 4, later pages go through parseResultPage. setKeyword, setSearchType and setType
 * must be called before loading, because buildRequestParams sends those fields.
 */
package com.zallemex.story.search.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.search.model.SearchCount;
import com.zallemex.story.search.model.SearchItem;
import com.zallemex.story.search.model.SearchKeyword;
import com.zallemex.story.search.model.SearchPage;
import com.zallemex.story.search.model.SearchSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果页面Provider
 */

public class SearchResultProvider extends SignedDataProvider implements IPageDataProvider {

    private String keyword;
    private int searchType;
    //混合模式的搜索列表
    private List<Object> mixedItems;
    //专题
    private List<SearchSection> specialItems;
    //资源项目
    private List<StoryListItemModel> resultItems;
    //tab为2的结果集合
    private List<StoryListItemModel> tab2Items;
    //tab为4的结果集合
    private List<StoryListItemModel> tab4Items;
    //专题信息
    private SearchPage specialInfo;
    /**
     * Starts at 0; only parseTabs changes it, from the response's "tab" field.
     */
    private int tab = 0;
    private int mode;
    //tab相关的数据
    private SearchCount tabInfo;
    private int type;

    public SearchResultProvider(int mode) {
        this.mode = mode;

        switch (this.mode) {
            case 0:
                mixedItems = new ArrayList<>(20);
                tab2Items = new ArrayList<>(20);
                tab4Items = new ArrayList<>(20);
                break;
            case 2:
            case 3:
            case 4:
                resultItems = new ArrayList<>(20);
                specialItems = new ArrayList<>(20);
                break;
        }
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if (response == null) {
            return;
        }
        switch (mode) {
            case 0: {
                // In mode 0 the current tab chooses the parser; other tab values parse nothing.
                switch (tab) {
                    case 2:
                    case 3:
                    case 4:
                        parseResultPage(response);
                        break;
                    case 0:
                        parseTabs(response);
                        break;
                    default:
                        break;
                }
            }
            break;
            case 2:
            case 3:
            case 4:
                parseResultPage(response);
                break;
        }

    }

    /**
     * 分析页面--混合模式中
     */
    private void parseTabs(JSONObject data) {
        if (mode != 0) {
            return;
        }

        // Each tab-level response rebuilds mixedItems and tab2Items from scratch.
        mixedItems.clear();
        tab2Items.clear();

        if (data.has("tab")) {
            // Read before the loop so the "more" check uses the new value, e.g. a response with
            // tab 2 adds no "more" entries.
            tab = JSONUtils.getInt("tab", data);
        }

        JSONArray tabSet = JSONUtils.getJSONArray("list", data);
        SearchSection specialItem;
        SearchKeyword keywordItem;
        SearchCount moreItem;
        SearchItem resultItem;
        JSONObject dataSet;
        JSONArray specialDataSet;
        int length = tabSet.length();

        for (int i = 0; i < length; i++) {
            dataSet = JSONUtils.getJSONObject(i, tabSet);

            int tabIndex = JSONUtils.getInt("tab", dataSet);
            keywordItem = null;

            // Only entries for tabs 2, 3 and 4 get a header and can get a "more" entry; entries
            // for other tabs still add their results.
            switch (tabIndex) {
                case 2:
                    keywordItem = new SearchKeyword(2);
                    break;
                case 3:
                    keywordItem = new SearchKeyword(3);
                    break;
                case 4:
                    keywordItem = new SearchKeyword(4);
                    break;
            }

            if (keywordItem != null) {
                keywordItem.parse(dataSet);
                mixedItems.add(keywordItem);
            }

            // An entry's special sections go into mixedItems after its header and before its
            // results.
            if (dataSet.has("special")) {
                JSONObject section = JSONUtils.getJSONObject("special", dataSet);
                specialDataSet = JSONUtils.getJSONArray("data", section);
                int specialLength = specialDataSet.length();

                for (int j = 0; j < specialLength; j++) {
                    specialItem = new SearchSection();
                    specialItem.parse(JSONUtils.getJSONObject(j, specialDataSet));
                    mixedItems.add(specialItem);
                }
            }

            specialDataSet = JSONUtils.getJSONArray("data", dataSet);
            int resultLength = specialDataSet.length();

            for (int j = 0; j < resultLength; j++) {

                JSONObject item = JSONUtils.getJSONObject(j, specialDataSet);
                resultItem = new SearchItem();
                resultItem.parse(item);
                mixedItems.add(resultItem);

                // Results are also copied into tab2Items or tab4Items by entry tab; tab 3 results
                // stay only in mixedItems.
                switch (tabIndex) {
                    case 2:
                        tab2Items.add(resultItem);
                        break;
                    case 4:
                        tab4Items.add(resultItem);
                        break;
                }

            }

            // 每个Tab底下的更多按钮
            if (keywordItem != null) {

                // A "more" entry is added only when the header asks for one and the response
                // stayed on tab 0.
                if (keywordItem.getMore() && tab == 0) {
                    moreItem = new SearchCount(keywordItem.getSourceType());
                    moreItem.parse(dataSet);
                    mixedItems.add(moreItem);
                }

            }
        }
    }

    /**
     * 分析页面--分首页详情
     */
    private void parseResultPage(JSONObject data) {

        // Sections are parsed even in mode 0, where specialItems is null and they are dropped.
        // specialInfo still records the keyword as cursor and the mode as page.
        if (data.has("special")) {
            JSONObject special = JSONUtils.getJSONObject("special", data);
            JSONArray specialDataSet = JSONUtils.getJSONArray("data", special);
            int specialLength = specialDataSet.length();
            SearchSection specialItem;
            for (int i = 0; i < specialLength; i++) {
                specialItem = new SearchSection();
                specialItem.parse(JSONUtils.getJSONObject(i, specialDataSet));
                if (specialItems != null) {
                    specialItems.add(specialItem);
                }
            }

            this.specialInfo = new SearchPage();
            specialInfo.parse(special);
            specialInfo.setCursor(keyword);
            specialInfo.setPage(this.mode);
        }

        JSONArray dataSet = JSONUtils.getJSONArray("data", data);
        JSONObject dataItem;
        SearchItem resultItem;
        int resultLength = dataSet.length();

        for (int i = 0; i < resultLength; i++) {
            dataItem = JSONUtils.getJSONObject(i, dataSet);
            resultItem = new SearchItem();
            resultItem.parse(dataItem);

            // In mode 0, tab 2 results are copied into tab2Items; tab 3 and 4 results go only to
            // mixedItems.
            switch (this.mode) {
                case 0:
                    mixedItems.add(resultItem);
                    if (tab == 2) {
                        tab2Items.add(resultItem);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    resultItems.add(resultItem);
                    break;
            }
        }
        // Rebuilt from every page, so it reflects the most recent response.
        this.tabInfo = new SearchCount(this.mode);
        this.tabInfo.parse(data);
    }

    @Override
    protected void buildRequestParams(String urlSegment, android.support.v4.util.ArrayMap inputParams) {
        inputParams.put("kw", keyword);
        // Mode 0 sends its current tab, e.g. 2 after switching; modes 2 to 4 always send their
        // mode.
        inputParams.put("tab", this.mode == 0 ? tab : this.mode);
        inputParams.put("startKey", getStartKey());
        inputParams.put("searchType", searchType);
        inputParams.put("type", this.type);
        super.buildRequestParams(urlSegment, inputParams);
    }

    @Override
    public boolean isEmpty() {
        // Mode 0 checks only the mixed list; modes 2 to 4 are empty only when both lists are
        // empty; other modes never report empty.
        switch (mode) {
            case 0:
                return mixedItems.isEmpty();
            case 2:
            case 3:
            case 4:
                return resultItems.isEmpty() && specialItems.isEmpty();
        }
        return false;
    }

    @Override
    protected void clearAllData() {

        // Clears the same lists the constructor created for this mode.
        switch (mode) {
            case 0:
                mixedItems.clear();
                tab2Items.clear();
                tab4Items.clear();
                break;
            case 2:
            case 3:
            case 4:
                resultItems.clear();
                specialItems.clear();
                break;
        }
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public void loadData(ILoadPageEventListener pageEventListener) {
        super.loadData("app/android/v1.4/search/result.html", 1, pageEventListener);
    }

    //region Getters/Setters

    public void setKeyword(String keyword) {
        // Sent as "kw" and also used as the cursor of specialInfo.
        this.keyword = keyword;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public List<Object> getMixedItems() {
        return mixedItems;
    }

    public List<StoryListItemModel> getResultItems() {
        return resultItems;
    }

    public List<StoryListItemModel> getTab2Items() {
        return tab2Items;
    }

    public List<StoryListItemModel> getTab4Items() {
        return tab4Items;
    }

    public List<SearchSection> getSpecialItems() {
        return specialItems;
    }

    public SearchCount getTabInfo() {
        return tabInfo;
    }

    public SearchPage getSpecialInfo() {
        return specialInfo;
    }


    /**
     * Sent as the "type" request parameter.
     */
    public void setType(int type) {
        this.type = type;
    }

    //endregion
}
