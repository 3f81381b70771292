/*
 * Shows one category either as sliding tabs of its subcategories or as a single embedded
 * SubCategoryListFragment. initData reads the id, title and subcategory list from the bundle and
 * decides on tabs, and initView then builds the chosen layout, so initData must run first. When
 * the bundle has no subcategories, onDataSetChanged takes them from the provider's filter groups
 * and either fills the tabs or shows the empty state. The loading view is only removed once
 * dataLoaded is set, which happens on the empty path or on the RxBus list-loaded event.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingNetworkFragment;
import com.zallemex.story.common.widget.CommonSlidingTabTemplateView;
import com.zallemex.story.helper.IntRangeHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.HomePagerAdapter;
import com.zallemex.story.home.model.Category;
import com.zallemex.story.home.model.FilterGroup;
import com.zallemex.story.home.provider.CategoryIndexProvider;

import java.util.ArrayList;
import java.util.List;

public class CategoryVideoDetailFragment extends LoadingNetworkFragment {
    private FrameLayout contentWrapper;
    private CommonSlidingTabTemplateView tabView;

    private List<Category> subCategories;
    /**
     * Written in initData and read in initView to choose between the tab view and the embedded
     * list fragment.
     */
    private boolean useTabs = false;

    private int categoryId;
    private String categoryTitle;
    /**
     * Gates onDetachLoadingView. It is cleared when an animated loading view is attached, and set
     * when data arrives or the list turns out empty.
     */
    private boolean dataLoaded = false;
    private CategoryIndexProvider dataProvider;

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getDataProvider();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids a second registration if onCreate runs again for the same instance.
        if (!RxBus.get().isRegistered(this)){
            RxBus.get().register(this);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)){
            RxBus.get().unregister(this);
        }
    }

    @Override protected void initData(Bundle savedInstanceState) {
        // All three values come from the bundle passed in. A missing list leaves subCategories
        // null, which the later checks treat as empty.
        categoryId = savedInstanceState.getInt("intent.extra.category.id");
        categoryTitle = savedInstanceState.getString("intent.extra.category.title");
        subCategories = savedInstanceState.getParcelableArrayList("intent.extra.category2nd.list");

        setTitle(categoryTitle);

        // Tabs are used whenever the id is below the limit. Above the limit they are used only
        // with a non-empty list, so an id above the limit with an empty list falls back to the
        // list fragment.
        useTabs = IntRangeHelper.isBelowLimit(categoryId)
                || (IntRangeHelper.isAboveLimit(categoryId)
                && subCategories != null
                && !subCategories.isEmpty());
    }

    protected CategoryIndexProvider getDataProvider(){
        if (dataProvider==null){
            dataProvider = new CategoryIndexProvider(0);
        }
        return dataProvider;
    }

    @Override
    protected int configurePageDataLoadWhen() {
        // Keeps the base load timing only when the id is not above the limit and there are no
        // subcategories. Every other case returns 3.
        if (!IntRangeHelper.isAboveLimit(categoryId)
                && (subCategories == null||subCategories.isEmpty())) {
            return super.configurePageDataLoadWhen();
        }
        return 3;
    }

    @Override
    protected void onDataSetChanged() {
        // Reads the field directly, so getDataProvider must already have created it through
        // getPageDataProvider. The first group whose category id matches replaces subCategories;
        // if none matches, the bundle list is kept.
        ArrayList<FilterGroup> allItems = dataProvider.getItems();
        for (int i = 0;i < allItems.size();i++){
            FilterGroup group = allItems.get(i);
            if (group.getCategory().getCategoryId() == categoryId){
                subCategories = group.getItems();
                break;
            }
        }
        if (subCategories!=null&&!subCategories.isEmpty()) {
            // tabView is null in list-fragment mode, so the found subcategories are then kept but
            // not shown.
            if (tabView != null) {
                setupTabs();
            }
        }else {
            // dataLoaded must be set before the call, because the override below ignores detach
            // requests while it is false.
            dataLoaded = true;
            onDetachLoadingView();
            onDataSetEmpty();
        }
    }

    @Override protected void initView(ViewGroup container, Bundle savedInstanceState) {
        contentWrapper = (FrameLayout) mainView.findViewById(R.id.content_wrapper);
        if (useTabs) {
            tabView = new CommonSlidingTabTemplateView(getContext());
            setupTabs();
            contentWrapper.addView(tabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            SubCategoryListFragment fragment = SubCategoryListFragment.newInstance(categoryId,false);
            addSubFragment(fragment, R.id.content_wrapper, null, null);
        }
    }

    private void setupTabs(){
        if (subCategories == null || subCategories.isEmpty() ){
            return;
        }
        // Tab indices are offset by one, since position 0 is a tab ahead of the subcategories. If
        // the id matches the item at index 2, tab 3 is selected; with no match, tab 0 is selected.
        // When several items match, the last one wins.
        int curPosition = 0;
        for (int i = 0;i < subCategories.size();i++){
            Category category = subCategories.get(i);
            if (categoryId == category.getId()){
                curPosition = i + 1;
            }
        }
        // The first subcategory's type is used for the whole adapter.
        int type = subCategories.get(0).getType();
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager(),type,subCategories);
        tabView.setupWithAdapter(pagerAdapter,curPosition);
        tabView.setOnTabSelectedListener(new CommonSlidingTabTemplateView.TabSelectedListener() {
            @Override
            public void onTabSelected(int position, String tag) {
                // Clicks on tab 0 are not reported to analytics.
                if (position==0){
                    return;
                }
                UMengEventUtils.onEvent("category_two_classification_click",tag);
            }
        });
        tabView.setOnMenuOperationListener(new CommonSlidingTabTemplateView.MenuOperationAdapter(){
            @Override
            public void onMenuShown() {
                UMengEventUtils.onEvent("category_two_classification_unfold_click");
            }
        });
    }

    @Subscribe(
            tags = {
                    @Tag("tag.category.detail.list.data.loaded")
            }
    )
    @Keep
    public void categoryDetailListDataLoaded(Integer size){
        dataLoaded = true;
        onDetachLoadingView();
    }

    @Override
    protected void onAttachLoadingView(boolean animation) {
        super.onAttachLoadingView(animation);
        // Only an animated, actually attached loading view resets the flag, so the next detach
        // waits for fresh data.
        if (loadingView != null && loadingView.getParent() != null && animation){
            dataLoaded = false;
        }
    }

    @Override
    protected void onDetachLoadingView() {
        if (dataLoaded){
            super.onDetachLoadingView();
        }
    }

    @Override protected void initToolBar() {
        setupNavigationToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override protected int getLayoutID() {
        return R.layout.mtd_fragment_category_detail;
    }

}
