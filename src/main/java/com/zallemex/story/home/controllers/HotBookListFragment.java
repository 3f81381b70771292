/*
 * Shows the hot book list from HotListProvider in a pull-to-refresh list with a thin divider and
 * opens the tapped resource. The adapter and provider are created lazily on first request, and
 * each data change replaces the rows with the provider's items. A click logs an analytics event
 * with the item's name and passes the full current list to the navigator.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.provider.HotListProvider;
import com.zallemex.story.manager.router.StoryNavigator;

public class HotBookListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {
    private HotListProvider dataProvider;
    /**
     * Created on the first getContentAdapter call and released in onDestroy.
     */
    private AudioListAdapter contentAdapter;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getContentAdapter();
    }

    @Override
    public void onItemClick(View view, Object o, int i) {
        handleItemClick(view, (StoryListItemModel) o, i);
    }

    @Override
    public void onDestroy() {
        // Released before the base teardown, and only if it was created.
        if (contentAdapter != null) {
            contentAdapter.onDestroy();
        }
        super.onDestroy();
    }

    protected AudioListAdapter getContentAdapter() {
        if (contentAdapter == null) {
            contentAdapter = new AudioListAdapter(recyclerView);
            // The click listener is set once, when the adapter is first built.
            contentAdapter.setOnItemClickListener(this);
        }
        return contentAdapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {

        if (dataProvider == null) {
            dataProvider = new HotListProvider();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        getContentAdapter().replaceAll(dataProvider.getItems());
    }

    @Override
    protected void initView(ViewGroup collection, Bundle savedInstanceState) {
        // recycle view
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The 0.5dp width is converted to pixels, so the divider keeps about the same physical
        // thickness on every screen density.
        return new ListDividerDecoration(DensityUtils.dip2px(getContext(), 0.5f));
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(getContext().getString(R.string.hot_story_book));
        ToolbarHelper.setupFragmentToolbar(this);
    }

    /**
     * Passes the provider's items as the surrounding list, so the opened screen gets the same rows
     * the adapter shows.
     */
    public void handleItemClick(View view, StoryListItemModel item, int i) {
        UMengEventUtils.onEvent("book_hot_list_click", item.getName());
        StoryNavigator.getInstance().openResource(getContext(), item, dataProvider.getItems());
    }
}
