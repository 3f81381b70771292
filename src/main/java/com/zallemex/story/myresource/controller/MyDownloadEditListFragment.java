/*
 * Shows one type of downloaded story in an editable list, read through a StoryByTypeProvider for
 * the "type" argument. Each data change copies the provider's stories into a list held by the
 * fragment, and refreshList copies that list again into the adapter. Deletion therefore works
 * locally: the selected items go to a DeleteStoryProvider, are removed from the held list and
 * redrawn, and no reload happens. A tag.download.refresh.success event reloads everything from the
 * provider.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.download.DeleteStoryProvider;
import com.zallemex.story.manager.download.StoryByTypeProvider;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.adapter.ResourceAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyDownloadEditListFragment extends EditableListFragment {

    /**
     * Created on the first getPageDataProvider call for the current type.
     */
    private StoryByTypeProvider provider;
    private DeleteStoryProvider deleter;
    protected int type;
    /**
     * The fragment's own copy of the current stories. It stays null until the first
     * onDataSetChanged, and deletion and selection read it.
     */
    private List<StoryListItemModel> items;

    @Override
    public void onItemClick(View view, Object item, int position) {
        onResourceItemClick(view, (StoryListItemModel) item, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field value is the fallback when the bundle has no "type".
            type = getArguments().getInt("type", type);
        }
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected SelectableAdapter createAdapter(RecyclerView view) {
        return createResourceAdapter(view);
    }

    protected ResourceAdapter createResourceAdapter(RecyclerView view) {
        return new ResourceAdapter(view);
    }

    public void onResourceItemClick(View view, StoryListItemModel model, int position) {
        // Unlike the favorites list, this opens the detail route without a VIP check, passing the
        // adapter's full list.
        StoryNavigator.getInstance().openResourceDetail(getContext(), model, ((ResourceAdapter)getListAdapter()).getData());
    }

    public static EditableListFragment newInstance(int type) {
        MyDownloadEditListFragment frag = new MyDownloadEditListFragment();
        frag.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (provider == null) {
            provider = new StoryByTypeProvider(type);
        }
        return provider;
    }

    private DeleteStoryProvider getDeleter() {
        if (deleter == null) {
            deleter = new DeleteStoryProvider();
        }
        return deleter;
    }

    @Override
    protected void onDataSetChanged() {
        List<StoryListItemModel> models = new ArrayList<>();
        // Copies the provider's stories so later removals from items leave the provider's list
        // untouched.
        models.addAll(provider.getStories());
        items = models;
        refreshList();
    }

    private void refreshList() {
        // A second copy keeps the adapter's list separate from items, so onDeleteConfirmed can
        // edit items without altering what the adapter holds.
        List<StoryListItemModel> models = new ArrayList<>();
        models.addAll(items);
        ((ResourceAdapter)getListAdapter()).replaceAll(models);
        // Deleting the last entries switches to the empty view without a reload.
        if (items.isEmpty()) {
            onDataSetEmpty();
        }
    }

    @Override
    protected EmptyView onCreateEmptyView() {
        EmptyView emptyView = super.onCreateEmptyView();
        // Replaces the default empty state with the download icon and tip, and hides the button.
        emptyView.setEmptyIcon(R.mipmap.mtd_png_loading_default_empty_download, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyView.setEmptyTip(R.string.mtd_loaded_download_nothing);
        emptyView.setEmptyBtnVisiable(View.GONE);
        return emptyView;
    }

    @Override
    protected int getPullMode() {
        return 3;
    }

    @Override
    protected void onDeleteConfirmed() {
        // Example: items A, B and C with B selected give [B]. B is deleted, items becomes A and C,
        // and the list redraws. The removal matches elements with equals.
        List<StoryListItemModel> models = collectSelectedItems();
        getDeleter().deleteStories(models);
        items.removeAll(models);
        refreshList();
    }

    protected List<StoryListItemModel> collectSelectedItems() {
        List<StoryListItemModel> models = new ArrayList<>();
        // Needs items to be set, so it only works after data has loaded once.
        for (StoryListItemModel item : items) {
            if (item.isSelected()) {
                models.add(item);
            }
        }
        return models;
    }

    @Override
    protected Collection getSelectedItems() {
        // Returns the selected models themselves, not ids.
        return collectSelectedItems();
    }

    @Keep
    @Subscribe(
            tags = {@Tag("tag.download.refresh.success")}
            )
    public void refreshData(Bundle bundle) {
        // Reloads from the provider whenever the download refresh succeeds.
        onReloadData();
    }

}
