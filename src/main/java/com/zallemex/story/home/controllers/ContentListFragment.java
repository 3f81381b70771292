/*
 * Shows a list of albums for the category id given in the arguments, loaded through
 * VoiceAlbumListProvider, and opens a special topic or a category screen when a row is clicked.
 * initData reads the id and name and sets the title; the provider is created lazily with that id,
 * so initData must run before getPageDataProvider. Each data change replaces the adapter's rows
 * with the provider's items.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.AlbumListAdapter;
import com.zallemex.story.home.model.SeriesItem;
import com.zallemex.story.home.provider.VoiceAlbumListProvider;
import com.zallemex.story.manager.router.StoryNavigator;

public class ContentListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    protected String categoryId;
    protected String categoryName;
    private AlbumListAdapter contentAdapter;
    private VoiceAlbumListProvider dataProvider;

    @Override
    public void onItemClick(View view, Object o, int i) {
        handleItemClick(view, (SeriesItem) o, i);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Both keys default to null, and a null id is handed to the provider as it is.
        categoryId = bundle.getString("id", null);
        categoryName = bundle.getString("name", null);
        setTitle(categoryName);

    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (contentAdapter == null) {
            contentAdapter = new AlbumListAdapter(recyclerView);
            contentAdapter.setOnItemClickListener(this);
        }
        return contentAdapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            // Created once, so a later change to categoryId does not reach the provider.
            dataProvider = new VoiceAlbumListProvider(categoryId);
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Reads the field directly, so it relies on getAdapter having created the adapter earlier.
        contentAdapter.replaceAll(dataProvider.getItems());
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
    protected void initToolBar() {
        super.initToolBar();
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new ListDividerDecoration(getContext());
    }

    /**
     * Type 2 opens a special topic with the item's id and name; type 1 opens a category, which
     * takes a numeric id; any other type does nothing.
     */
    public void handleItemClick(View view, SeriesItem item, int i) {
        if (item.getType() == 2) {
            StoryNavigator.getInstance().openSpecialTopic(getContext(), item.getId(), item.getName());
        } else if (item.getType() == 1) {
            Integer categoryId;
            // A non-numeric or null id falls back to 0 instead of throwing, so an id of "abc"
            // opens category 0.
            try {
                categoryId = Integer.valueOf(item.getId());
            } catch (Exception e) {
                categoryId = 0;
            }
            StoryNavigator.getInstance().openCategory(getContext(), categoryId, item.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released only if it was ever created.
        if (contentAdapter != null) {
            contentAdapter.onDestroy();
        }
    }
}
