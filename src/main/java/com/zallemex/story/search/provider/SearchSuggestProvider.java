/*
 * Fetches suggestion words for one keyword as Strings in results, which
 * SearchKeywordAssociateFunction reads after a successful load; the keyword must be set before
 * reloadData.
 */
package com.zallemex.story.search.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索智能提示
 */

public class SearchSuggestProvider extends SignedDataProvider {

    private String keyword;
    private List<Object> results = new ArrayList<>();

    @Override
    public boolean cancelReuqest() {
        // The dataLoading flag is reset only when the base class reports a request was actually
        // cancelled, so the provider is not left marked as loading.
        boolean cancelled = super.cancelReuqest();
        if (cancelled) {
            dataLoading = false;
        }
        return cancelled;
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if (response == null) {
            return;
        }

        JSONArray wordSet = JSONUtils.getJSONArray("data", response);
        int length = wordSet.length();

        // Words are appended; emptying results between loads is done by clearAllData.
        for (int i = 0; i < length; i++) {
            String word = JSONUtils.getString(i, wordSet);
            results.add(word);
        }
    }

    @Override
    protected void buildRequestParams(String urlSegment, android.support.v4.util.ArrayMap inputParams) {
        // The current keyword is sent as "kw".
        inputParams.put("kw", keyword);
        super.buildRequestParams(urlSegment, inputParams);
    }

    @Override
    public boolean isEmpty() {
        return results.isEmpty();
    }

    @Override
    protected void clearAllData() {
        results.clear();
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public void loadData(ILoadPageEventListener pageEventListener) {
        super.loadData("app/android/v1.2/search/suggest.html", 1, pageEventListener);
    }

    //region Getters/Setters

    public String getKeyword() {
        // Compared with the box text to discard answers for old input.
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<Object> getResults() {
        // Returns the live list, not a copy.
        return results;
    }

    //endregion
}
