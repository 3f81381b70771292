/*
 * Lays the same loading-view overlay as the plain network fragment over a paged recycler list with
 * pull-to-refresh. Besides attaching, showing and detaching loadingView, a failure here also ends
 * any running pull-to-refresh and resets the paging load state, so the list can be pulled or paged
 * again. A reload scrolls the list back to the top before handing off to the superclass. Small
 * helpers report whether more pages exist and show or hide the activity's error bar while the
 * activity is alive.
 */
package com.zallemex.story.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.log.Logger;

import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.common.views.MTDLoadingView;
import com.zallemex.story.common.widget.empty.RequestEmptyView;

import org.json.JSONObject;

/**
 * Function: Base Fragment with Pull to refresh layout
 */
public abstract class LoadingPtrFragment extends PagedRecyclerFragment implements MTDLoadingView.OnViewClickListener {

    /**
     * Built in onCreate with this fragment as its click listener. The same instance is removed and
     * added back across detach and reload cycles.
     */
    protected MTDLoadingView loadingView;

    @Override
    protected EmptyView onCreateEmptyView() {
        EmptyView emptyView = new RequestEmptyView(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageReload();
            }
        });
        emptyView.setEmptyBtnVisiable(View.GONE);
        return emptyView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loadingView = new MTDLoadingView(getContext());
        this.loadingView.setListener(this);

        // The inherited mLoadingView is cleared, so only loadingView is attached and detached by
        // this class.
        mLoadingView = null;
    }

    @Override
    protected void onAttachLoadingView(boolean isForce) {
        if (getPageDataProvider() != null && getPageDataProvider().isDataLoaded()) {
            return;
        }

        // The cast needs mainView to be a LinearLayout. The index is 1 when isSupportToolBar() is
        // true, else 0.
        if (loadingView != null && loadingView.getParent() == null && mainView != null) {
            ((LinearLayout) mainView).addView(loadingView, isSupportToolBar() ? 1 : 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (loadingView != null && loadingView.getParent() != null && isForce) {
            loadingView.showLoading();
        }
    }

    @Override
    protected void onDetachLoadingView() {
        // Does nothing when the view is already detached, so calling it twice is harmless.
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            this.loadingView.stopAnimation();
        }
    }

    @Override
    public void onFailure(Throwable throwable, int code, String msg, final int loadingType, JSONObject rawData) {
        Logger.log("失败");
        String errorTip = HttpResultTipUtils.getFailureTip(getContext(), throwable, code, msg);
        // Type 0 goes to the error bar when a toolbar exists and the activity is alive; type 1
        // puts the loading view into its error state.
        switch (loadingType) {
            case 0:
                if (getToolBar() != null && !ActivityStateUtils.isDestroy(getContext())) {
                    getContext().showNetErrorBar(errorTip, code);
                }
                break;
            case 1:
                // 正在加载页面加载出错
                if (this.loadingView != null) {
                    this.loadingView.showError(throwable, code, errorTip);
                }
                break;
        }

        // This runs for every loading type, so a failed pull always ends its refresh, even when
        // the error went to the bar.
        if (this.getPtrFrameLayout() != null) {
            this.getPtrFrameLayout().refreshComplete();
        }

        this.resetLoadingState();
    }

    @Override
    protected void onPageReload() {
        // Unlike onAttachLoadingView, this attaches the view even if the provider already reports
        // loaded data.
        if (loadingView != null && loadingView.getParent() == null) {
            // 首次.显示加载页面
            ((LinearLayout) mainView).addView(loadingView, isSupportToolBar() ? 1 : 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView.showLoading();
        }

        // 加载重新加载的网络数据
        onReloadData();
    }

    @Override
    protected void onReloadData() {
        if (recyclerView != null) {
            // The list jumps to its first item, so the reloaded first page is seen from the top.
            recyclerView.scrollToPosition(0);
        }
        super.onReloadData();
    }

    @Override
    public void onViewClick(int buttonId) {
        switch (buttonId) {
            case 257:
                if (loadingView != null) {
                    loadingView.showLoading();
                }
                onReloadData();
                break;
            case 259:
                // Any exception from starting the settings activity is logged rather than thrown
                // out of the click.
                try {
                    startActivity(SystemIntentHelper.createNetworkSetting());
                } catch (Exception e) {
                    Logger.log(e);
                }

                break;
        }
    }

    protected boolean hasMoreData() {
        // Returns false when there is no provider.
        if (getPageDataProvider() != null) {
            return getPageDataProvider().haveMore();
        }
        return false;
    }

    protected void showErrorBar(String errorTip, int code) {
        // Unlike the failure path, this does not require a toolbar; it only checks that the
        // activity is not destroyed.
        if (!ActivityStateUtils.isDestroy(getContext())) {
            getContext().showNetErrorBar(errorTip, code);
        }
    }

    protected void dismissErrorBar() {
        if (!ActivityStateUtils.isDestroy(getContext())) {
            getContext().dismissErrorBar();
        }
    }
}
