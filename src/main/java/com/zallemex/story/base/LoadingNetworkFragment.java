/*
 * Puts a custom MTDLoadingView over a network fragment's main layout while its page data is not
 * yet loaded, and turns request failures and retry clicks back into reloads. onCreate builds the
 * view and registers this fragment as its click listener. onAttachLoadingView and onPageReload
 * insert it into mainView, and onDetachLoadingView removes it and stops its animation. A failure
 * goes either to the activity's network error bar or to the loading view's error state. Both the
 * empty view's click and the loading view's retry button end in onReloadData.
 */
package com.zallemex.story.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.log.Logger;

import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.controllers.NetworkFragment;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.common.views.MTDLoadingView;
import com.zallemex.story.common.widget.empty.RequestEmptyView;

import org.json.JSONObject;

/**
 * Function: NetworkFragment with loadingview
 */
public abstract class LoadingNetworkFragment extends NetworkFragment implements MTDLoadingView.OnViewClickListener {

    /**
     * Exists only from onCreate on, so each use checks it for null first.
     */
    protected MTDLoadingView loadingView ;

    @Override
    protected EmptyView onCreateEmptyView() {
        // A click on the empty view follows the same path as a page reload: attach and show the
        // loading view if it is detached, then reload the data.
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

        // The inherited mLoadingView is cleared, so loadingView created here is the only loading
        // view this class attaches and detaches.
        mLoadingView = null;
    }

    @Override
    protected void onAttachLoadingView(boolean isForce) {
        // Once the provider reports loaded data there is nothing to cover, so nothing is attached
        // or shown.
        if (getPageDataProvider() != null && getPageDataProvider().isDataLoaded()) {
            return;
        }

        // mainView must be a LinearLayout for this cast. The view goes in at index 1 when
        // isSupportToolBar() is true, otherwise at index 0, and fills the parent.
        if (loadingView != null && loadingView.getParent() == null && mainView != null) {
            ((LinearLayout) mainView).addView(loadingView, isSupportToolBar() ? 1 : 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Attaching alone does not start the loading state; showLoading runs only when isForce is
        // set.
        if (loadingView != null && loadingView.getParent() != null && isForce) {
            loadingView.showLoading();
        }
    }

    @Override
    protected void onDetachLoadingView() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            this.loadingView.stopAnimation();
        }
    }

    @Override
    public void onFailure(Throwable throwable, int code, String msg, final int loadingType, JSONObject rawData) {
        Logger.log("失败");
        String errorTip = HttpResultTipUtils.getFailureTip(getContext(), throwable, code, msg);
        // Loading type 0 shows the tip in the activity's error bar, but only if a toolbar exists
        // and the activity is not destroyed. Type 1 turns the loading view into an error screen.
        // Any other type only logs and builds the tip.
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
    }

    @Override
    protected void onPageReload() {
        if (loadingView != null && loadingView.getParent() == null) {
            // 首次.显示加载页面
            ((LinearLayout) mainView).addView(loadingView, isSupportToolBar() ? 1 : 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView.showLoading();
        }

        // 加载重新加载的网络数据
        onReloadData();
    }

    @Override
    public void onViewClick(int buttonId) {
        switch (buttonId) {
            // Button 257 returns the view to its loading state before reloading; 259 opens the
            // system network settings.
            case 257:
                if(loadingView!=null) {
                    loadingView.showLoading();
                }
                onReloadData();
                break;
            case 259:
                startActivity(SystemIntentHelper.createNetworkSetting());
                break;
        }
    }

}
