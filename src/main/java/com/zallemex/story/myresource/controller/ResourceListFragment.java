/*
 * Lists purchased resources in a paged, selectable list by plugging PurchasedListProvider and
 * TagAdapter into PagedListFragment. Clicks open either a category or a special-topic page
 * depending on the resource type, and confirmed deletes pass the provider's fav ids to
 * removeSpecialTopics on the action helper.
 */
package com.zallemex.story.myresource.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.adapter.TagAdapter;
import com.zallemex.story.myresource.model.FavoriteResource;
import com.zallemex.story.myresource.provider.BaseListProvider;
import com.zallemex.story.myresource.provider.PurchasedListProvider;

import java.util.Collection;
import java.util.List;

public class ResourceListFragment extends PagedListFragment {

    /**
     * The items reported as selected are the provider's fav ids, the same list that
     * onDeleteConfirmed sends.
     */
    @Override
    protected Collection getSelectedItems() {
        return getSelectedIds();
    }

    @Override
    public BaseListProvider createDataProvider() {
        return createListModel();
    }

    @Override
    protected SelectableAdapter createAdapter(RecyclerView recyclerView) {
        return newAdapter(recyclerView);
    }

    @Override
    public void onItemClick(View view, Object o, int position) {
        openResource(view, (FavoriteResource) o, position);
    }

    public PurchasedListProvider createListModel(){
        return new PurchasedListProvider();
    }

    protected TagAdapter newAdapter(RecyclerView recyclerView){
        return new TagAdapter(recyclerView);
    }

    /**
     * Replaces the adapter's whole content with the provider's current items after each data
     * change; the casts require the factory methods below to keep returning a
     * PurchasedListProvider and a TagAdapter.
     */
    @Override
    protected void onDataSetChanged() {
        ((TagAdapter) getListAdapter()).replaceAll(((PurchasedListProvider) getDataProvider()).getItems());
    }

    public void openResource(View view, FavoriteResource model, int position) {
        // Type "5" opens a category with the id parsed as an int, so a non-numeric id throws
        // NumberFormatException; every other type opens a special-topic unit.
        if (model.getResourceType().equals("5")) {
            StoryNavigator.getInstance().openCategory(getContext(), Integer.valueOf(model.getId()), model.getName());
        } else {
            StoryNavigator.getInstance().openSpecialTopicUnit(getContext(), model);
        }
    }

    @Override
    protected void onDeleteConfirmed() {
        List<String> selectedIds = getSelectedIds();
        getActionHelper().removeSpecialTopics(selectedIds, new PagedListFragment.ResourceLoadCallback());
    }

    protected List<String> getSelectedIds(){
        return ((PurchasedListProvider) getDataProvider()).getFavIds();
    }
}
