/*
 * Contract for paged sources: callers start or restart loading, and ask about loading, loaded,
 * more-pages and empty state.
 */
package com.m4399.framework.providers;

import com.m4399.framework.net.ILoadPageEventListener;

/**
 * 分页数据源
 */
public interface IPageDataProvider {

    void loadData(ILoadPageEventListener listener);

    void reloadData(ILoadPageEventListener listener);

    boolean isDataLoaded();

    boolean isDataLoading();

    boolean haveMore();

    boolean isEmpty();
}
