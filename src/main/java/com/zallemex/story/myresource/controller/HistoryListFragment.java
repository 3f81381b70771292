/*
 * Shows one category of history entries as a vertical list inside a HistoryTabFragment. The base
 * class loads pages through a lazily built HistoryListProvider, and when data arrives or turns out
 * empty this fragment pushes the items into a single lazily built BaseResourceAdapter and tells
 * the parent tab fragment whether its tab can be edited. The category comes from the "type"
 * argument, which also selects the parent tab index. A current-user change on the RxBus triggers a
 * full reload, so the fragment registers in onCreate and unregisters in onDestroy.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.adapter.BaseResourceAdapter;
import com.zallemex.story.myresource.provider.HistoryListProvider;

public class HistoryListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    /**
     * Created on first getPageDataProvider call with the current type; null until then.
     */
    private HistoryListProvider provider;
    /**
     * Category code, kept both in the field and in the arguments bundle.
     */
    private int type;
    private BaseResourceAdapter adapter;

    @Override
    public void onItemClick(View view, Object item, int position) {
        onResourceItemClick(view, (StoryListItemModel)item, position);
    }

    public static HistoryListFragment newInstance(int type) {
        HistoryListFragment frag = new HistoryListFragment();
        // Set directly so the instance works at once, and also put in the arguments so onCreate
        // can restore it when the system re-creates the fragment from its bundle.
        frag.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The current field value is the fallback, so a bundle without "type" leaves it
            // unchanged.
            type = getArguments().getInt("type", type);
        }
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        // Gives the adapter a chance to release its own resources before the fragment goes away.
        if (adapter != null) {
            adapter.onDestroy();
        }
        // Unregisters only when registered.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getResourceAdapter();
    }

    protected BaseResourceAdapter getResourceAdapter() {
        // One adapter per fragment: getAdapter and initView both come here, so the click listener
        // set in initView lands on the same adapter the base class displays.
        if (adapter == null) {
            adapter = new BaseResourceAdapter(recyclerView);
        }
        return adapter;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (provider == null) {
            provider = new HistoryListProvider(type);
        }
        return provider;
    }

    @Override
    protected void onDataSetChanged() {
        // Assumes the provider and adapter already exist; the adapter receives the provider's item
        // list itself.
        adapter.replaceAll(provider.getItems());
        if (getParentFragment() != null) {
            // The parent must be a HistoryTabFragment, otherwise the cast throws.
            HistoryTabFragment parent = (HistoryTabFragment)getParentFragment();
            // Maps type to tab: type 1 gives tab 0, type 0 gives tab 1, and any other value gives
            // tab 2; true marks that tab as editable because it has data.
            int tabIndex = type == 1 ? 0 : type == 0 ? 1 : 2;
            parent.updateEditState(true, tabIndex);
        }
    }

    @Override
    protected void onDataSetEmpty() {
        super.onDataSetEmpty();
        if (getParentFragment() != null) {
            HistoryTabFragment parent = (HistoryTabFragment)getParentFragment();
            int tabIndex = type == 1 ? 0 : type == 0 ? 1 : 2;
            // Reports the same tab as not editable, so the parent can disable editing for it.
            parent.updateEditState(false, tabIndex);
        }
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        // The recycler view is looked up before getResourceAdapter runs, so an adapter first built
        // here receives the real view.
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
        getResourceAdapter().setOnItemClickListener(this);
    }

    public boolean isDataEmpty() {
        // A fragment whose provider was never created counts as empty.
        return provider == null || provider.isEmpty();
    }

    public void clearData() {
        // Needs the provider to exist; it empties the provider's list in place and then runs the
        // empty path, which also sets the parent tab to not editable.
        provider.getItems().clear();
        onDataSetEmpty();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }


    public void onResourceItemClick(View view, StoryListItemModel model, int position) {
        // Passes the whole adapter list along with the tapped model to the navigator.
        StoryNavigator.getInstance().openResourceWithVipCheck(getContext(), model, getResourceAdapter().getData());
    }

    /**
     * Kept from code shrinking because the bus reaches this method through its annotation rather
     * than a direct call; any current-user change reloads the list.
     */
    @Keep
    @Subscribe(
            tags = {@Tag("tag.current.user.changed")}
    )
    public void refreshData(Bundle bundle) {
        onReloadData();
    }
}
