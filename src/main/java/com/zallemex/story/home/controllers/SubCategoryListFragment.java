/*
 * Shows the items of one sub-category without its own toolbar and, when created with autoOpen,
 * reports the outcome of the first load on RxBus. newInstance sets the category id directly on the
 * lazily created provider, so the id is in place before any view exists. On each data change
 * RecyclerLayoutHelper lays the items into the adapter. After the first success or failure a
 * pending autoOpen posts one message under "tag.category.detail.list.data.loaded", with 1 or -1,
 * and clears itself. Clicks open the video player with the whole current list.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.adapter.RecyclerLayoutHelper;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.provider.CategoryDetailProvider;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;

import org.json.JSONObject;

public class SubCategoryListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {
    private CategoryDetailProvider dataProvider;
    private AudioListAdapter contentAdapter;
    private RecyclerLayoutHelper layoutHelper;
    /**
     * One-shot flag: stays true only until the next onSuccess or onFailure, so each
     * setAutoOpen(true) yields at most one bus message.
     */
    private boolean autoOpenPending = false;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getContentAdapter();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getDataProvider();
    }

    @Override
    public void onItemClick(View view, Object o, int i) {
        handleItemClick(view, (StoryListItemModel) o, i);
    }

    public static SubCategoryListFragment newInstance(int categoryId, boolean autoOpen) {
        SubCategoryListFragment subCategoryListFragment = new SubCategoryListFragment();
        subCategoryListFragment.setCategoryId(categoryId);
        subCategoryListFragment.setAutoOpen(autoOpen);
        return subCategoryListFragment;
    }

    public void setCategoryId(int categoryId) {
        // Creates the provider if needed, so this can be called before the fragment is attached;
        // the provider is the only place the id is kept.
        getDataProvider().setId(categoryId);
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpenPending = autoOpen;
    }

    protected AudioListAdapter getContentAdapter() {
        if (contentAdapter == null) {
            contentAdapter = new AudioListAdapter(recyclerView, 1022, 101);
            contentAdapter.setOnItemClickListener(this);
        }
        return contentAdapter;
    }

    protected CategoryDetailProvider getDataProvider() {
        if (dataProvider == null) {
            dataProvider = new CategoryDetailProvider();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        List<StoryListItemModel> items = dataProvider.getItems();
        // layoutHelper is created in initView, so data must not arrive before the view exists.
        layoutHelper.setData(getContentAdapter(), items);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // A success also clears any error bar left by an earlier failure.
        dismissErrorBar();
        if (autoOpenPending) {
            autoOpenPending = false;
            RxBus.get().post("tag.category.detail.list.data.loaded", Integer.valueOf(1));
        }
    }

    @Override
    public void onFailure(Throwable error, int errorCode, String content, int failureTimes, JSONObject statusCode) {
        super.onFailure(error, errorCode, content, failureTimes, statusCode);
        // While the full-screen loading view is showing, the error bar is left untouched.
        if (loadingView != null && loadingView.isShown()) {
            // skip it.
        } else {
            String tips = HttpResultTipUtils.getFailureTip(getContext(), error, errorCode, content);
            // Only codes -103, -104 and 0 show the bar with a tip from HttpResultTipUtils; any
            // other code hides it. The tip is built before the switch even when it goes unused.
            switch (errorCode) {
                case -103:
                case -104:
                case 0:
                    showErrorBar(tips, errorCode);
                    break;
                default:
                    dismissErrorBar();
            }
        }
        // Posted after the error handling; -1 tells the listener the load failed, where onSuccess
        // posts 1.
        if (autoOpenPending) {
            autoOpenPending = false;
            RxBus.get().post("tag.category.detail.list.data.loaded", Integer.valueOf(-1));
        }
    }


    @Override
    protected void initView(ViewGroup collection, Bundle savedInstanceState) {
        // recycle view
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        layoutHelper = new RecyclerLayoutHelper(recyclerView);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    /**
     * Always opens the video player, whatever the item's type, with the provider's full list, its
     * id and the fixed value 2.
     */
    public void handleItemClick(View view, StoryListItemModel item, int i) {
        StoryNavigator.getInstance().openVideoWithList(getContext(), item,
                dataProvider.getItems(),
                getDataProvider().getId(),
                2);
    }

    @Override
    public void onDestroy() {
        // The adapter is released after the base teardown, and only if it was created.
        super.onDestroy();
        if (contentAdapter != null) {
            contentAdapter.onDestroy();
        }
    }
}
