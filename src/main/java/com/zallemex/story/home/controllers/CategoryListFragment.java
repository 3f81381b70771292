/*
 * Lists category groups with their sub-categories in a pull-to-refresh list fed by
 * CategoryIndexProvider, and opens a category detail screen when a sub-category is clicked. The
 * title comes from the arguments with a default, the adapter and provider are created lazily, and
 * every data change replaces the adapter's rows with the provider's items. A nested decoration
 * adds spacing between rows except at the two ends.
 */
package com.zallemex.story.home.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.CategoryListAdapter;
import com.zallemex.story.home.model.Category;
import com.zallemex.story.home.model.FilterGroup;
import com.zallemex.story.home.provider.CategoryIndexProvider;
import com.zallemex.story.manager.router.StoryNavigator;

public class CategoryListFragment extends LoadingPtrFragment implements CategoryListAdapter.CategoryClickListener {
    private CategoryIndexProvider dataProvider;
    private CategoryListAdapter categoryAdapter;
    private String navTitle;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getCategoryAdapter();
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // When the argument is absent the literal default is used as the title.
        navTitle = bundle.getString("intent.extra.nav.title", "分类");
    }

    protected CategoryListAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            // The adapter takes whatever recyclerView holds at this first call and is not rebuilt
            // afterwards.
            categoryAdapter = new CategoryListAdapter(recyclerView);
            categoryAdapter.setClickListener(this);
        }
        return categoryAdapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {

        if (dataProvider == null) {
            dataProvider = new CategoryIndexProvider(0);
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Replaces all rows at once rather than appending, so each load shows exactly the
        // provider's current items.
        getCategoryAdapter().replaceAll(dataProvider.getItems());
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
        return R.layout.mtd_fragment_category_list;
    }

    @Override
    protected int getPullMode() {
        return 3;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new CategoryItemDecoration(getContext());
    }


    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(navTitle);
        ToolbarHelper.setupFragmentToolbar(this);
    }


    @Override
    public void onCategoryClick(FilterGroup categoryFilter, int categoryPosition,
                                Category category, int subPosition) {
        // Empty categories are ignored: no analytics event is logged and nothing opens.
        if (category.isEmpty()) {
            return;
        }
        UMengEventUtils.onEvent("category_primary_classification_click", categoryFilter.getCategory().getName());
        UMengEventUtils.onEvent("category_two_classification_click", category.getName());
        // The keys are the same ones CategoryDetailListFragment.initData reads back.
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.category.id", category.getId());
        bundle.putString("intent.extra.category.title", category.getName());
        StoryNavigator.getInstance().openCategoryDetail(getContext(), bundle);

    }

    /**
     * Uses the base divider with an 8dp value, converted to pixels for the screen density, as its
     * second argument; getItemOffsets then clears the top offset for the first and last rows.
     */
    class CategoryItemDecoration extends ListDividerDecoration {
        public CategoryItemDecoration(Context context) {
            super(0, DensityUtils.dip2px(context, 8.0F), 0, 0, 0);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childPosition = parent.getChildAdapterPosition(view);
            // Despite its name this holds the last index: with 10 items it is 9, so positions 0
            // and 9 get a top offset of 0.
            int itemCount = parent.getAdapter().getItemCount() - 1;
            if (childPosition == 0 || childPosition == itemCount) {
                outRect.top = 0;
            }
        }
    }
}
