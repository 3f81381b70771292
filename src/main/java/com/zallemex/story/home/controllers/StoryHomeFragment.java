/*
 * Builds a story home page: a pull-to-refresh list fed by HomePageProvider's display items, with
 * scene, collection and daily-recommendation rows whose clicks come back here through the
 * adapter's listeners. The adapter and provider are created lazily on first request, and
 * onDataSetChanged then reads the fields directly. Each click handler logs an analytics event and
 * opens a screen through StoryNavigator, while story and quick-play clicks both go through
 * playResource. The toolbar takes its title from the bundle and gets a menu whose item with id 1
 * opens search.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.StoryListAdapter;
import com.zallemex.story.home.model.CategoryItem;
import com.zallemex.story.home.model.SeriesGroup;
import com.zallemex.story.home.model.SeriesItem;
import com.zallemex.story.home.provider.HomePageProvider;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief:     听故事首页
 */
public class StoryHomeFragment extends LoadingPtrFragment implements ToolbarHelper.OnMenuItemClickListener, StoryListAdapter.CollectionClickListener, StoryListAdapter.SceneClickListener, StoryListAdapter.StoryClickListener {

    private StoryListAdapter adapter;
    private HomePageProvider dataProvider;
    private String navTitle;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Falls back to the built-in title when the bundle holds no nav title key.
        navTitle = savedInstanceState.getString("intent.extra.nav.title", "听故事");
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // All three click listeners are set once, when the adapter is first built.
        if (adapter == null) {
            adapter = new StoryListAdapter(recyclerView);
            adapter.setSceneListener(this);
            adapter.setCollectionListener(this);
            adapter.setStoryListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new HomePageProvider();
        }
        return dataProvider;
    }

    @Override
    protected void initView(ViewGroup parent, Bundle savedInstanceState) {
        recyclerView = mainView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    @Override
    protected void onDataSetChanged() {
        adapter.replaceAll(dataProvider.getDisplayItems());
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(navTitle);
        ToolbarHelper.setupFragmentToolbar(this);
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_story_book_list, this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        // Only the menu item with id 1 acts; any other id is ignored.
        if (menuItem.getMenuId() == 1) {
            UMengEventUtils.onEvent("search_story_click");
            UMengEventUtils.onEvent("search_book_story_enter_click","听故事");
            StoryNavigator.getInstance().openSearchType(getContext(), 2);
        }
    }

    @Override
    public void onSceneClick(CategoryItem category, int position) {
        UMengEventUtils.onEvent("story_nav_click", category.getName());
        StoryNavigator.getInstance().openByType(getContext(), category.getValue(), category.getType(),
                category.getName(), category.getValue(), false, null, null, category.isScreen());
    }

    @Override
    public void onCollectionStoryClick(SeriesGroup seriesGroup, SeriesItem collectionItem, int position) {
        UMengEventUtils.onEvent("story_all_resource_click", collectionItem.getName());
        // Type 1 opens a category by numeric id, type 2 a special topic by its string id; any
        // other type only logs the click.
        if (collectionItem.getType() == 1) {
            int keyId = 0;
            // A null or non-numeric id, such as "12a", falls back to 0 instead of throwing, so the
            // category opens with id 0.
            try {
                keyId = Integer.valueOf(collectionItem.getId());
            } catch (Exception e) {
                keyId = 0;
            }
            StoryNavigator.getInstance().openCategory(getContext(), keyId, collectionItem.getName());
        } else if (collectionItem.getType() == 2) {
            // 专题打开方式
            StoryNavigator.getInstance().openSpecialTopic(getContext(), collectionItem.getId(), collectionItem.getName());
        }
    }

    @Override
    public void onCollectionItemClick(SeriesGroup seriesGroup, int position) {
        UMengEventUtils.onEvent("story_juhe_more_click", seriesGroup.getTitle());
        // 专辑列表入口
        StoryNavigator.getInstance().openAlbumListByIdName(getContext(), seriesGroup.getId(), seriesGroup.getTitle());
    }

    @Override
    public void onStoryItemClick(StoryListItemModel story, int position) {
        UMengEventUtils.onEvent("story_today_resource_click", story.getName());
        // 播放今日推荐内容
        playResource(story);
    }

    @Override
    public void onQuickPlayClick() {
        UMengEventUtils.onEvent("story_quick_play_click");
        playResource(null);
    }

    /**
     * A null story means quick play. Nothing happens without a daily recommendation or with an
     * empty or null list.
     */
    private void playResource(StoryListItemModel story) {
        if (dataProvider == null || dataProvider.getDayRecommend() == null) {
            return;
        }
        List<StoryListItemModel> playlist = dataProvider.getDayRecommend().getList();
        if (playlist == null || playlist.isEmpty()) {
            return;
        }
        // 播放器中已是该列表且没有传入播放内容时，直接跳转进入播放器
        if (ListenPlayUtils.isSamePlaylist(playlist) && story == null) {
            StoryNavigator.getInstance().openAudioPlayer(getContext(), new Bundle());
            return;
        }
        // 若传入了播放内容，则播放该内容，否则播放该列表的第一个
        StoryNavigator.getInstance().openResource(getContext(), story == null ? playlist.get(0) : story, new ArrayList<>(playlist));
    }
}
