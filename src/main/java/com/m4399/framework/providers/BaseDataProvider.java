/*
 * Holds the state shared by data sources: subclasses implement loadData and read and update the
 * loading, loaded, reloading and haveMore flags. reloadData and init both set dataReloading before
 * the next load starts.
 */
package com.m4399.framework.providers;

import com.m4399.framework.net.ILoadPageEventListener;

/**
 * 数据源基类：加载状态和分页状态
 */
public abstract class BaseDataProvider {

    /**
     * 数据来源：0 本地，1 网络，2 数据库
     */
    protected int dataSourceMethod;
    protected boolean dataLoading;
    protected boolean dataLoaded;
    protected boolean dataReloading;
    protected boolean haveMore = true;

    public abstract void loadData(ILoadPageEventListener listener);

    /**
     * 从第一页重新加载，已有数据在新数据到达时清除
     */
    public void reloadData(ILoadPageEventListener listener) {
        // The flag is set before loadData, so the load already sees that it is a reload.
        notifyBeginReloading();
        loadData(listener);
    }

    /**
     * 回到未加载的状态，下次加载从第一页开始
     */
    public void init() {
        // Unlike reloadData, this starts no load, and haveMore keeps its current value.
        dataLoading = false;
        dataLoaded = false;
        notifyBeginReloading();
    }

    protected void notifyBeginReloading() {
        dataReloading = true;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded() {
        dataLoaded = true;
    }

    public boolean isDataLoading() {
        return dataLoading;
    }

    public boolean haveMore() {
        return haveMore;
    }

    protected abstract void clearAllData();

    public abstract boolean isEmpty();
}
