/*
 * Shows the user's purchased items in a pull-to-refresh vertical list. The base fragment gets its
 * data from `getPageDataProvider`, which lazily creates one `SpecialPayListProvider`. When the
 * data changes, `onDataSetChanged` copies the provider's items into the single `TagListAdapter`
 * that `getAdapter` builds on first use. Tapping a row opens the paid special topic for that
 * card's id and name. The adapter is built around whatever `recyclerView` holds on the first
 * `getAdapter` call, so `initView` assigns the view before asking for the adapter.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.adapter.TagListAdapter;
import com.zallemex.story.myresource.provider.SpecialPayListProvider;

public class MyPurchaseFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {
    private TagListAdapter resourceAdapter;
    private SpecialPayListProvider dataProvider;

    protected RecyclerView.Adapter createAdapter() {
        return getAdapter();
    }

    @Override
    public void onItemClick(View view, Object o, int position) {
        // Every clicked item is cast to `StoryCard`; an item of any other type throws
        // `ClassCastException` here.
        onStoryClick(view, (StoryCard) o, position);
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after `getAdapter` has run, so a fragment destroyed before that
        // skips the adapter cleanup.
        if (resourceAdapter != null) {
            resourceAdapter.onDestroy();
        }
        super.onDestroy();
    }

    protected TagListAdapter getAdapter() {
        // Lazy creation lets `createAdapter` and `initView` share the same instance, so the click
        // listener set in `initView` stays on the adapter that is displayed.
        if (resourceAdapter == null) {
            resourceAdapter = new TagListAdapter(recyclerView);

        }
        return resourceAdapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new SpecialPayListProvider();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // The whole adapter list is replaced on each change, not appended. Both fields must
        // already exist, which holds once `initView` and `getPageDataProvider` have run.
        resourceAdapter.replaceAll(dataProvider.getItems());
    }

    @Override
    protected EmptyView onCreateEmptyView() {
        EmptyView emptyView = super.onCreateEmptyView();
        // Customises the base empty state with a purchase-specific icon and tip, and hides its
        // action button.
        emptyView.setEmptyIcon(R.mipmap.mtd_png_loading_default_empty_favorites,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        emptyView.setEmptyTip(R.string.mtd_Loaded_purchase_nothing);
        emptyView.setEmptyBtnVisiable(View.GONE);
        return emptyView;
    }

    @Override
    protected void initView(ViewGroup contentView, Bundle savedInstanceState) {
        // The view must be found before `getAdapter` below, because the adapter takes
        // `recyclerView` in its constructor.
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        getAdapter().setOnItemClickListener(this);
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(getString(R.string.my_purchase));
        ToolbarHelper.setupFragmentToolbar(this);
    }

    /**
     * Only the card's id and name are used; the clicked view and position are ignored.
     */
    public void onStoryClick(View v, StoryCard item, int iPosition) {
        StoryNavigator.getInstance().openPaidSpecialTopic(
                getContext(),
                item.getId(),
                item.getName());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }
}
