/*
 * Shows the mixed "all" tab of search results and routes taps on its rows. The base class supplies
 * recyclerView and dataProvider. onDataSetChanged pushes dataProvider.getMixedItems() into a
 * lazily built SearchResultAdapter, and this fragment registers itself on that adapter as
 * row-click listener, host and story-click listener. Taps on topic sections and resource items
 * open pages through StoryNavigator, and resource taps also record the resource id in search
 * history. A tap on a count row posts its type on RxBus so SearchResultFragment can switch to the
 * matching tab.
 */
package com.zallemex.story.search.controllers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.adapter.SearchResultAdapter;
import com.zallemex.story.search.model.SearchCount;
import com.zallemex.story.search.model.SearchItem;
import com.zallemex.story.search.model.SearchSection;

import java.util.List;

/**
 * 搜索结果 - 全部
 *
 */

public class SearchAllFragment extends BaseSearchResultFragment implements
        RecyclerQuickAdapter.OnItemClickListener,
        SearchResultAdapter.ItemClickListener,
        SearchResultAdapter.SearchHost {

    private SearchResultAdapter adapter;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getSearchAdapter();
    }

    /**
     * Builds the adapter on first use and reuses it afterwards, so getAdapter and onDataSetChanged
     * always work on one instance; the anonymous subclass takes its footer row from the base
     * class's obtainFooterHolder.
     */
    protected SearchResultAdapter getSearchAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(recyclerView) {
                @Override
                public RecyclerQuickViewHolder getFooterViewHolder() {
                    return obtainFooterHolder();
                }

            };
            adapter.setOnItemClickListener(this);
            adapter.setHost(this);
            adapter.setItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected void onDataSetChanged() {
        getSearchAdapter().replaceAll(dataProvider.getMixedItems());
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        if (data instanceof SearchSection) {
            SearchSection section = (SearchSection) data;
            // Type 22 sections open through openByType with the section's wap URL; every other
            // type opens as a special topic by its id.
            if (section.getType() == 22){
                StoryNavigator.getInstance().openByType(getContext(), "", 4, section.getName(), section.getWapUrl(), false, "", "", false);
            } else {
                StoryNavigator.getInstance().openSpecialTopic(getContext(), section.getId(), section.getName());
            }
            UMengEventUtils.onEvent("search_results_special_click","name", section.getName(),"position", "全部");
            UMengEventUtils.onEvent("search_all_thematic_click", "全部");
        } else if (data instanceof SearchItem) {
            SearchItem searchItem = (SearchItem) data;
            UMengEventUtils.onEvent("search_results_page_click","name", searchItem.getName(),"position", "全部");
            UMengEventUtils.onEvent("search_all_resource_click", "全部");
            // Types 1 and 2 hand the tab-2 or tab-4 list to openResource, type 0 passes null, and
            // any other type opens nothing but is still saved to history below.
            List<StoryListItemModel> readStories = null;
            if (searchItem.getType() == 1) {
                readStories = dataProvider.getTab2Items();
                StoryNavigator.getInstance().openResource(getContext(), searchItem, readStories);
            }else if (searchItem.getType() == 0){
                StoryNavigator.getInstance().openResource(getContext(), searchItem,null);
            }else if (searchItem.getType() == 2) {
                readStories = dataProvider.getTab4Items();
                StoryNavigator.getInstance().openResource(getContext(), searchItem, readStories);
            }
            saveSearchHistory(searchItem.getResourceId());
        } else if (data instanceof SearchCount) {
            //更多
            UMengEventUtils.onEvent("search_list_more_click");
            int type = ((SearchCount)data).getType();
            // Received by SearchResultFragment.locateCurrentTab, which maps the type to a tab
            // index; for example type 3 selects tab 2.
            RxBus.get().post("SearchResultFragment_SEARCH_TAB", type);
        }
    }

    @Override
    protected int getResultType() {
        return 0;
    }

    @Override
    public void onStoryClick(StoryListItemModel item) {
        // Category 0 starts playback with the free stories filtered out of the tab-2 list and is
        // saved to history; other categories open as a topic and are not saved.
        if (item.getCategoryType() == 0) {
            ListenPlayUtils.playStory(item, ListenPlayUtils.filterFreeStories(dataProvider.getTab2Items()), 0, null);
            saveSearchHistory(item.getResourceId());
        } else {
            ListenPlayUtils.openSpecialTopic(item.getResourceId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }
}
