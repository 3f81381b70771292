/*
 * Lists one type of favorite in an editable, paged list. It reads its type from the "type"
 * argument and builds a FavoriteListProvider for that type. Each data change copies the provider's
 * items into a fresh list for a BaseResourceAdapter. Deletion collects the selected resource ids
 * from the provider and asks the action helper to uncollect them, reporting through a
 * ResourceLoadCallback. A current-user change reloads the list through the RxBus subscription,
 * which is registered in onCreate and dropped in onDestroy.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.adapter.BaseResourceAdapter;
import com.zallemex.story.myresource.provider.BaseListProvider;
import com.zallemex.story.myresource.provider.FavoriteListProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyCollectionResourceEditListFragment extends PagedListFragment {

    protected int type;

    @Override
    public void onItemClick(View view, Object item, int position) {
        onResourceItemClick(view, (StoryListItemModel) item, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read after super.onCreate, with the field value as the fallback, so an instance from
            // newInstance keeps its type when the bundle lacks the key.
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


    /**
     * Stores the type in both the field and the arguments bundle so a re-created fragment gets the
     * same type back in onCreate.
     */
    public static EditableListFragment newInstance(int type) {
        MyCollectionResourceEditListFragment frag = new MyCollectionResourceEditListFragment();
        frag.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public BaseListProvider createDataProvider() {
        // A new FavoriteListProvider is made on every call; createFavoriteProvider can be
        // overridden to supply another provider for the same type.
        return createFavoriteProvider();
    }

    public FavoriteListProvider createFavoriteProvider() {
        return new FavoriteListProvider(type);
    }

    @Override
    protected void onDataSetChanged() {
        List<StoryListItemModel> items = new ArrayList<>();
        // Copies into a new list so the adapter does not share the provider's list object.
        items.addAll(((FavoriteListProvider)getDataProvider()).getItems());
        ((BaseResourceAdapter)getListAdapter()).replaceAll(items);
    }

    @Override
    protected SelectableAdapter createAdapter(RecyclerView view) {
        return createResourceAdapter(view);
    }

    protected BaseResourceAdapter createResourceAdapter(RecyclerView view) {
        return new BaseResourceAdapter(view);
    }

    @Override
    protected void onDeleteConfirmed() {
        // Removes favorites by the ids from getSelectedResourceIds. getSelectedItems reports that
        // same list.
        List<String> ids = getSelectedIds();
        // The callback object handles the result of the uncollect request.
        ResourceLoadCallback loadCallback =  new ResourceLoadCallback();
        getActionHelper().uncollectResources(ids, loadCallback);
    }

    protected List<String> getSelectedIds() {
        // The provider, not the adapter, knows which items are selected.
        return ((FavoriteListProvider)getDataProvider()).getSelectedResourceIds();
    }

    @Override
    protected Collection getSelectedItems() {
        // The selection is returned as id strings, so its size equals the number of selected
        // favorites.
        return getSelectedIds();
    }

    public void onResourceItemClick(View view, StoryListItemModel model, int position) {
        // Opens the tapped resource through the VIP-checking route, passing the adapter's full
        // list.
        StoryNavigator.getInstance().openResourceWithVipCheck(getContext(), model, ((BaseResourceAdapter)getListAdapter()).getData());
    }

    @Keep
    @Subscribe(
            tags = {@Tag("tag.current.user.changed")}
    )
    public void refreshData(Bundle bundle) {
        // Reloads favorites for the new user.
        onReloadData();
    }

}
