/*
 * Shows a paged list of topics for one resource type under a titled toolbar. Tapping a row logs
 * the topic name and opens that topic unit. The resource type and title come from the bundle
 * passed to initData, and the page provider is built lazily from resourceType. initData therefore
 * has to run before getPageDataProvider. Each loaded page replaces the adapter contents in
 * onDataSetChanged.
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
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.SpecialTopicAdapter;
import com.zallemex.story.home.model.StoryInfo;
import com.zallemex.story.home.provider.SpecialListProvider2;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 更多专题   Fragment
 */

public class SpecialTopicListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    private SpecialTopicAdapter adapter;
    private SpecialListProvider2 dataProvider;
    private int resourceType;
    private String navTitle;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        handleItemClick(v, (StoryInfo) data, position);
    }


    protected SpecialTopicAdapter createAdapter() {
        if (adapter == null) {
            adapter = new SpecialTopicAdapter(recyclerView);

        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            // The provider captures resourceType once, on first request.
            dataProvider = new SpecialListProvider2(resourceType);
        }
        return dataProvider;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing keys fall back to -1 and the default title "专题". The bundle is dereferenced
        // directly, so it must be non-null here.
        resourceType = savedInstanceState.getInt("intent.extra.resource.type", -1);
        navTitle = savedInstanceState.getString("intent.extra.nav.title", "专题");
    }

    @Override
    protected void onDataSetChanged() {
        // Relies on getPageDataProvider having already created dataProvider.
        createAdapter().replaceAll(dataProvider.getItems());
    }

    @Override
    protected void initView(ViewGroup group, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A half-dp divider converted to pixels. At density 2 this is about 1 px.
        recyclerView.addItemDecoration(new ListDividerDecoration(DensityUtils.dip2px(getContext(), 0.5f)));
        // The click listener is attached here, not in createAdapter, so it takes effect only once
        // initView has run.
        createAdapter().setOnItemClickListener(this);
    }


    public void handleItemClick(View v, StoryInfo model, int position) {
        UMengEventUtils.onEvent("special_special_list_click",model.getName());
        StoryNavigator.getInstance().openSpecialTopicUnit(getContext(), model);
    }

    @Override
    protected void initToolBar() {
        super.setupNavigationToolBar();
        // navTitle must already have been set by initData, or the title is null.
        setTitle(navTitle);
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }
}
