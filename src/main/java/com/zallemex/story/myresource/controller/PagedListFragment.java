/*
 * Adds a lazily created list provider as the page's data source, on top of the editable list base.
 * Failures for some HTTP codes show an error bar and success hides it. The loading view is kept
 * away while loaded data is on screen, and the empty view is a fixed favorites-style notice.
 * ResourceLoadCallback moves collect-action results onto the UI thread. On success it drops the
 * selected items from the provider and refreshes the list from the new item count.
 */
package com.zallemex.story.myresource.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.myresource.provider.BaseListProvider;

import org.json.JSONObject;

public abstract class PagedListFragment<D extends BaseListProvider, E extends SelectableAdapter, M>
        extends EditableListFragment<E, M> {

    private D dataProvider;
    private CollectController actionHelper;

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getDataProvider();
    }

    protected D getDataProvider() {
        // Created on first use and reused, so getPageDataProvider and the load callbacks share one
        // provider.
        if (dataProvider == null) {
            dataProvider = createDataProvider();
        }

        return dataProvider;
    }

    @Override
    public void onFailure(Throwable e, int httpCode, String content, int statusCode, JSONObject headers) {
        super.onFailure(e, httpCode, content, statusCode, headers);

        String msg = HttpResultTipUtils.getFailureTip(getContext(), e, httpCode, content);
        // Only these three codes show the error bar with the computed tip. Any other failure hides
        // it.
        if (httpCode == -104 || httpCode == -103 || httpCode == 0) {
            showErrorBar(msg, httpCode);
        } else {
            dismissErrorBar();
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        dismissErrorBar();
    }

    @Override
    protected void onAttachLoadingView(boolean isStartLoading) {
        // Skips the loading view when the provider already holds loaded, non-empty data, so
        // existing content is not covered.
        if (dataProvider != null && !dataProvider.isEmpty() &&
                dataProvider.isDataLoaded()) {
            return;
        }

        if (loadingView != null && loadingView.getParent() == null && mainView != null) {
            ((LinearLayout) mainView).addView(loadingView, (isSupportToolBar() ? 1 : 0),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (loadingView != null && loadingView.getParent() != null) {
            if (isStartLoading) {
                loadingView.showLoading();
            }
        }
    }

    @Override
    protected EmptyView onCreateEmptyView() {
        EmptyView emptyView = super.onCreateEmptyView();
        emptyView.setEmptyIcon(R.mipmap.mtd_png_loading_default_empty_favorites, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyView.setEmptyTip(R.string.mtd_loaded_favorite_nothing);
        emptyView.setEmptyBtnVisiable(View.GONE);
        return emptyView;
    }

    public abstract D createDataProvider();

    public CollectController getActionHelper() {
        // Created on first use and then reused for every call.
        if (actionHelper == null) {
            actionHelper = new CollectController();
        }
        return actionHelper;
    }

    @Override
    protected void onDataSetEmpty() {
        super.onDataSetEmpty();
        // Also notifies a data change, so views bound to the list update when it empties.
        onDataSetChanged();
    }

    /**
     * Collect-action callback that may be invoked off the UI thread. Each result is posted through
     * runOnUi and dropped if the fragment has no activity.
     */
    protected class ResourceLoadCallback implements CollectController.CollectCallback {

        @Override
        public void onStart() {
            runOnUi(this::showLoading);
        }

        private void showLoading() {
            showLoadingDialog();
        }

        @Override
        public void onSuccess(String successTip) {
            runOnUi(this::handleLoadComplete);
        }

        private void handleLoadComplete() {
            // Selected items are removed before the new size is read, so onDataChanged sees the
            // count left after the action.
            dataProvider.removeSelectedItems();
            onDataChanged(dataProvider.getItems().size());
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(String failureTip) {
            runOnUi(() -> showError(failureTip));
        }

        private void showError(String failureTip) {
            dismissLoadingDialog();
            Toaster.showToast(getContext(), failureTip);
        }
    }
}
