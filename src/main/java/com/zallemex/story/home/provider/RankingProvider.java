/*
 * Base for ranking lists whose element type T is chosen by a subclass. Requests carry the type and
 * tab given to the constructor together with the start key. Each response goes to parseItems,
 * after which haveMore is set to false. items is private, so a subclass reaches the list through
 * getItems.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class RankingProvider<T> extends SignedDataProvider implements IPageDataProvider {

    private ArrayList<T> items = new ArrayList<>();

    private int type;
    private String tab;

    public RankingProvider(int type, String tab) {
        this.type = type;
        this.tab = tab;
    }

    @Override
    protected void buildRequestParams(String api, android.support.v4.util.ArrayMap params) {
        params.put("type", type);
        params.put("tab", tab);
        params.put("startKey", getStartKey());
        super.buildRequestParams(api, params);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        parseItems(jsonObject);
        // Set after parseItems returns, so a ranking never loads a second page, whatever
        // parseItems does.
        haveMore = false;
    }

    protected abstract void parseItems(JSONObject jsonObject);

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
        // This class declares only the one-argument loadData, so this call resolves to the
        // inherited three-argument version.
        loadData("app/android/v1.0/ranking/rankList.html", 1, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public ArrayList<T> getItems() {
        return items;
    }


}
