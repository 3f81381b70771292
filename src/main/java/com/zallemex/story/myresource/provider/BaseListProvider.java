/*
 * Shared paging list provider for the favorites list endpoint. Subclasses parse each response into
 * items. This class owns the item list, adds the tab and paging key to every request, and removes
 * selected entries locally. The tab fixed at construction is sent as the tab parameter on every
 * request. clearAllData empties the list so the next load starts from nothing.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.Selectable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListProvider<E extends Selectable> extends SignedDataProvider implements IPageDataProvider {
    private ArrayList<E> mItems;
    private int mTabType;

    public BaseListProvider(int tabType) {
        this.mTabType = tabType;
        // 20 is only the initial capacity; the list grows as pages are appended.
        mItems = new ArrayList<>(20);
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        params.put("tab", mTabType);
        params.put("startKey", getStartKey());
        // Called after adding tab and startKey, so the base class receives a map that already
        // holds them.
        super.buildRequestParams(method, params);
    }

    @Override
    public boolean isEmpty() {
        return getItems().isEmpty();
    }

    @Override
    protected void clearAllData() {
        getItems().clear();
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.4/favorite/list.html", 1, loadPageEventListener);
    }

    public ArrayList<E> getItems() {
        return mItems;
    }

    /**
     * Drops every item whose selected flag is set, from the local list only; no request is made
     * here. Collecting the items first and removing them afterward avoids changing the list while
     * the for-each loop iterates it.
     */
    public void removeSelectedItems() {
        List<E> toRemoveItems = new ArrayList<>();
        for (E item : getItems()) {
            if (item.isSelected()) {
                toRemoveItems.add(item);
            }
        }
        mItems.removeAll(toRemoveItems);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
