/*
 * Album list for one category. getPageDataProvider creates an AggregateListProvider for categoryId
 * once, and after each load onDataSetChanged copies its items into a one-view-type adapter whose
 * rows are AlbumPlayButtonHolders. Clicks go from the adapter through onItemClick to
 * handleItemClick, which subclasses extend. The adapter is released in onDestroy.
 */
package com.zallemex.story.home.controllers;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.holder.AlbumPlayButtonHolder;
import com.zallemex.story.home.model.AggregateItem;
import com.zallemex.story.home.model.SeriesItem;
import com.zallemex.story.home.provider.AggregateListProvider;

public class HomeListFragment extends ContentListFragment {
    private AlbumListAdapter adapter;
    /**
     * Protected so that subclasses can change the provider's id and read its items.
     */
    protected AggregateListProvider provider;

    @Override
    public void onItemClick(View view, Object model, int position) {
        handleItemClick(view, (SeriesItem) model, position);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Created once and then reused. The fragment registers itself as the click listener, which
        // is how clicks reach onItemClick.
        if (adapter == null) {
            adapter = new AlbumListAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (provider == null) {
            provider = new AggregateListProvider(categoryId);
        }
        return provider;
    }

    @Override
    protected void onDataSetChanged() {
        // Replaces the whole adapter dataset with the provider's current items. adapter is only
        // assigned in getAdapter, so this depends on getAdapter having run first.
        adapter.replaceAll(provider.getItems());
    }

    @Override
    public void handleItemClick(View view, SeriesItem item, int position) {
        super.handleItemClick(view, item, position);

        // Only categories whose name contains this literal log the two song events. The second
        // event carries the clicked item's name.
        if (categoryName.contains("儿歌")) {
            UMengEventUtils.onEvent("songs_of_the_page_click");
            UMengEventUtils.onEvent("kids_sounds_list_click", item.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }


    /**
     * Every position reports view type 0 and the same layout, so every holder is an
     * AlbumPlayButtonHolder. That is what makes the casts in the bind methods hold.
     */
    private static class AlbumListAdapter extends RecyclerQuickAdapter {
        public AlbumListAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        protected int getItemLayoutID(int viewType) {
            return R.layout.mtd_recyclerview_album_list_item;
        }

        @Override
        protected int getViewType(int position) {
            return 0;
        }

        @Override
        protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
            return createAlbumViewHolder(itemView, viewType);
        }

        protected AlbumPlayButtonHolder createAlbumViewHolder(View itemView, int viewType) {
            return new AlbumPlayButtonHolder(getContext(), itemView);
        }

        protected void bindAlbumViewHolder(AlbumPlayButtonHolder holder, int recyclerViewPosition, int dataIndex, boolean isRecycled) {
            // dataIndex indexes getData(), whose entries are cast to AggregateItem, the type of
            // the items the provider delivers.
            holder.bindAlbumType((AggregateItem) (getData().get(dataIndex)), dataIndex);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int recyclerViewPosition, int dataIndex, boolean isRecycled) {
            bindAlbumViewHolder((AlbumPlayButtonHolder) holder, recyclerViewPosition, dataIndex, isRecycled);
        }

    }
}
