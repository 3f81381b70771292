/*
 * Page base for network-loaded lists that ends the pull-to-refresh animation on success or failure
 * and can reload stale data when the page becomes visible. Success stamps lastReloadDataTime. When
 * the subclass opts in through isNeedReloadWhenOutOfData, onUserVisible(true), delivered by
 * BaseFragment, compares the age of that stamp with configReloadTimeInterval.
 */
package com.m4399.support.controllers;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 *
 * 网络请求页面基类
 *
 */

public abstract class NetworkFragment extends PageDataFragment {

    /**
     * 默认的数据重新加载间隔
     */
    protected static final long RELOAD_TIME_INTERVAL_DEFAULT = 2 * 60 * 60 * 1000;
    /**
     * Starts at construction time, so the first staleness check measures from creation; the
     * default limit is 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours.
     */
    protected long lastReloadDataTime = System.currentTimeMillis();


    @Override
    public void onBefore() {
        super.onBefore();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Only success resets the age; a failure leaves the old stamp, so the page stays due for
        // reload.
        lastReloadDataTime = System.currentTimeMillis();
        if (getPtrFrameLayout() != null) {
            this.getPtrFrameLayout().refreshComplete();
        }

    }

    /**
     * 网络请求失败，结束下拉刷新
     */
    @Override
    public void onFailure(Throwable e, int statusCode, String content, int errorCode, JSONObject errorBody) {
        super.onFailure(e, statusCode, content, errorCode, errorBody);
        if (getPtrFrameLayout() != null) {
            getPtrFrameLayout().refreshComplete();
        }
    }


    /**
     * 页面可见时检查是否需要重新加载数据
     */
    @Override
    protected void onUserVisible(boolean visible){
        super.onUserVisible(visible);
        if (visible) {
            reloadIfOutOfData();
        }
    }

    protected boolean isNeedReloadWhenOutOfData() {
        return false;
    }

    /**
     * 数据超过重新加载间隔时重新加载
     */
    private void reloadIfOutOfData() {
        if (!isNeedReloadWhenOutOfData()) {
            return;
        }
        // With the default limit, a page last loaded 3 hours ago (10,800,000 ms) reloads on
        // becoming visible, while one loaded 1 hour ago does not.
        long timeInverval = System.currentTimeMillis() - lastReloadDataTime;
        long timerLoadDataInterval = configReloadTimeInterval();
        if (timeInverval > timerLoadDataInterval) {
            // The refresh animation starts only when the pull mode is not 3, so with the default
            // mode only onReloadData runs.
            if (this.getPullMode() != 3){
                if (mPtrFrameLayout != null) {
                    this.mPtrFrameLayout.autoRefresh();
                }
            }
            onReloadData();
        }
    }

    /**
     * 未加载数据时短暂显示加载视图
     */
    @Override
    protected void onPageReload() {
        // Without loaded data, the loading view is shown for 500 ms on the main thread and the
        // parent reload is not called; otherwise PageDataFragment handles the reload.
        if (getPageDataProvider() == null || !getPageDataProvider().isDataLoaded()) {
            onAttachLoadingView(true);
            Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            onDetachLoadingView();
                        }
                    });
            return;
        }
        super.onPageReload();
    }

    protected long configReloadTimeInterval(){
        return RELOAD_TIME_INTERVAL_DEFAULT;
    }

    @Override
    protected int getPullMode() {
        return 3;
    }

}
