/*
 * Shows one ranked list of topics for a resource type and tab. Pages come from a list provider
 * built from those two values, and each loaded page is pushed into the adapter. The adapter and
 * the provider are created on first request and then cached in fields, so getAdapter and
 * getPageDataProvider always return the same instances. A tapped row opens that topic through the
 * navigator and logs two analytics events whose names depend on resourceType and tabType. Both
 * values must be set before the provider is first created, because the provider receives them only
 * when it is constructed.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.home.adapter.RankSpecialListAdapter;
import com.zallemex.story.home.model.HomeStoryModel;
import com.zallemex.story.home.provider.SecondaryListProvider;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * Rank List Fragment
 */

public class RankListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    private RankSpecialListAdapter adapter;
    private SecondaryListProvider dataProvider;
    private int resourceType;
    private String tabType;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return createDataProvider();
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        handleItemClick(v, (HomeStoryModel)data, position);
    }

    protected RankSpecialListAdapter createAdapter() {
        if (adapter == null) {
            // The adapter is bound to recyclerView as it stands at the first call. initView is
            // where this class assigns that field, so the first call must come after initView.
            adapter = new RankSpecialListAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    protected SecondaryListProvider createDataProvider() {
        if (dataProvider == null) {
            // The provider copies resourceType and tabType once. Changing the fields later does
            // not reach a provider that already exists.
            dataProvider = new SecondaryListProvider(resourceType,tabType);
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Replaces the whole adapter contents with the provider's current items. Both cached
        // instances must already have been created through their getters.
        adapter.replaceAll(dataProvider.getItems());
    }

    @Override
    protected void initView(ViewGroup group, Bundle savedInstanceState) {
        recyclerView = (RecyclerView)mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The field values are used as defaults, so a missing key keeps what newInstance
            // assigned. After the system recreates the fragment, the fields start out empty and
            // only the arguments restore them. Reading them before super.onCreate means they are
            // in place once the base setup runs.
            resourceType = args.getInt("resourceType", resourceType);
            tabType = args.getString("tabType", tabType);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Both values are kept in fields and in the arguments, and must be set before the provider is
     * first created.
     */
    public static RankListFragment newInstance(int resourceType,String tabType){
        RankListFragment fragment = new RankListFragment();
        fragment.resourceType = resourceType;
        fragment.tabType = tabType;
        Bundle args = new Bundle();
        args.putInt("resourceType", resourceType);
        args.putString("tabType", tabType);
        fragment.setArguments(args);
        return fragment;

    }

    public void handleItemClick(View v, HomeStoryModel model, int position){
        // Navigation happens first, so the events below are logged even though the topic is
        // already opening.
        StoryNavigator.getInstance().openSpecialTopic(getContext(),model.getStoryId(),model.getName());
        // resourceType 1 selects the audio event names and any other value selects the book names.
        // tabType "special" selects the thematic events and any other tab selects the new-list
        // events. The zero-based position is logged one-based, so the third row (position 2) is
        // sent as "3".
        if (resourceType == 1){
            if (tabType.equals("special")){
                UMengEventUtils.onEvent("hot_audio_thematic_resource_click",model.getName());
                UMengEventUtils.onEvent("hot_audio_thematic_seat_click",(position + 1) + "");
            }else{
                UMengEventUtils.onEvent("hot_audio_new_resource_click",model.getName());
                UMengEventUtils.onEvent("hot_audio_new_seat_click",(position + 1) + "");
            }
        }else{
            if (tabType.equals("special")){
                UMengEventUtils.onEvent("hot_book_thematic_resource_click",model.getName());
                UMengEventUtils.onEvent("hot_book_thematic_seat_click",(position + 1) + "");
            }else{
                UMengEventUtils.onEvent("hot_book_new_resource_click",model.getName());
                UMengEventUtils.onEvent("hot_book_new_seat_click",(position + 1) + "");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // The adapter is only non-null if createAdapter ran, so it is released here before the
            // base teardown.
            adapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutID() {
        // This shared layout must contain R.id.recycler_view, which initView looks up.
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }
}
