/*
 * Shows a ranked list of hot-playing stories loaded by a CategoryListProvider built from a list
 * type and sort key, and opens the tapped story with the shown list as its playlist. The base
 * loading fragment gets the adapter and provider through getAdapter and getPageDataProvider, and
 * both are created lazily on first request. newInstance must set listType and sortKey before the
 * provider is first requested, since they are read only then. onDataSetChanged copies the
 * provider's items into the adapter, and clicks come back through onItemClick to be opened and
 * logged.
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
import com.zallemex.story.home.adapter.RankHotListAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.model.FormattedStory;
import com.zallemex.story.home.provider.CategoryListProvider;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;

public class HotBroadcastListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    private RankHotListAdapter adapter;
    private CategoryListProvider dataProvider;
    /**
     * Set by newInstance and passed into the provider; it also picks the analytics event names in
     * onRankItemClick, 1 giving the audio names and any other value the book names.
     */
    private int listType;
    private String sortKey;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getRankAdapter();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getDataProvider();
    }

    @Override
    public void onItemClick(View view, Object model, int position) {
        onRankItemClick(view, (FormattedStory) model, position);
    }

    /**
     * Built once on whatever recyclerView holds at the first call, which initView sets, and
     * registers this fragment so row clicks reach onItemClick.
     */
    protected RankHotListAdapter getRankAdapter() {
        if (adapter == null) {
            adapter = new RankHotListAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    /**
     * Built once from listType and sortKey as they stand at the first call; later changes to those
     * fields do not reach an existing provider.
     */
    protected CategoryListProvider getDataProvider() {
        if (dataProvider == null) {
            dataProvider = new CategoryListProvider(listType, sortKey);
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        getRankAdapter().replaceAll(getDataProvider().getItems());
    }

    @Override
    protected void initView(ViewGroup parent, Bundle savedInstanceState) {
        recyclerView = mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    /**
     * Stores type and sort key straight into fields before any provider exists, so getDataProvider
     * picks them up on its first call.
     */
    public static HotBroadcastListFragment newInstance(int type, String sortKey) {
        HotBroadcastListFragment fragment = new HotBroadcastListFragment();
        fragment.listType = type;
        fragment.sortKey = sortKey;
        return fragment;
    }

    public void onRankItemClick(View view, FormattedStory model, int position) {
        // 以adapter中的数据作为播放列表
        ArrayList<StoryListItemModel> playlist = new ArrayList<StoryListItemModel>(getRankAdapter().getData());
        // The copied list gives the navigator its own playlist, so later changes to the adapter's
        // data do not alter it.
        StoryNavigator.getInstance().openResource(getContext(), model, playlist);

        // Example: tapping the third row (position 2) with listType 1 logs the story name under
        // the audio resource event and the string 3 under the audio seat event.
        if (listType == 1) {
            UMengEventUtils.onEvent("hot_audio_hotbroadcast_resource_click", model.getName());
            UMengEventUtils.onEvent("hot_audio_hotbroadcast_seat_click", "" + (position + 1));   // 跟排名对应，从1开始
        } else {
            UMengEventUtils.onEvent("hot_book_hotbroadcast_resource_click", model.getName());
            UMengEventUtils.onEvent("hot_book_hotbroadcast_seat_click", "" + (position + 1));   // 跟排名对应，从1开始
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is released only if it was ever created, and before the base class tears
        // down.
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroy();
    }
}
