/*
 * Shows a two-level category browser, with a top tab bar of primary categories and a sliding pager
 * of secondary categories for the chosen primary. CategoryDataProvider(1) loads the categories,
 * onDataSetChanged rebuilds the top tabs and selects the first one, and each selection builds a
 * new CategoryPagerAdapter. The base class's loading view is kept on screen until an RxBus event
 * says that a category detail list has loaded. For that reason, the registration in onCreate and
 * the unregistration in onDestroy are part of the loading flow.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.base.controllers.BaseDataFragment;
import com.zallemex.story.helpers.ToolbarHelper;
import com.zallemex.story.common.TabEntity;
import com.zallemex.story.common.widget.CommonSlidingTabTemplateView;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.home.adapters.CategoryPagerAdapter;
import com.zallemex.story.home.models.CategoryInfo;
import com.zallemex.story.home.models.PrimaryCategory;
import com.zallemex.story.home.models.SecondaryCategory;
import com.zallemex.story.home.providers.CategoryDataProvider;
import com.zallemex.story.manager.router.Router;

import java.util.ArrayList;

/**
 * 首页-听故事-分类
 */
public class ListenStoryCategoryFragment extends BaseDataFragment implements ToolbarHelper.OnMenuItemListener {

    private CommonTabLayout tabLayout;
    private CommonSlidingTabTemplateView slidingTabView;

    private CategoryDataProvider categoryDataProvider;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private boolean categoryLoaded = false;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_listen_story_category;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        tabLayout = (CommonTabLayout) mainView.findViewById(R.id.ctl_listen_story_category_1st);
        slidingTabView = (CommonSlidingTabTemplateView) mainView.findViewById(R.id.common_sliding_tab_template_view);

        // 第一个子视图高度撑满
        View firstTab = tabLayout.getChildAt(0);
        ViewGroup.LayoutParams lp = firstTab.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        firstTab.setLayoutParams(lp);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int i) {
                selectPrimaryCategory(i);
            }

            // Reselecting a tab does nothing, so the current pager and its pages are kept.
            @Override
            public void onTabReselect(int i) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (categoryDataProvider == null) {
            categoryDataProvider = new CategoryDataProvider(1);
        }
        return categoryDataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        ArrayList<PrimaryCategory> list = categoryDataProvider.getCategories();
        // Clearing the list first stops a reload from appending a second set of tabs; each tab
        // gets only the category name, with both icon arguments set to 0.
        tabEntities.clear();
        for (int i = 0; i < list.size(); i++) {
            final CategoryInfo info = list.get(i).getInfo();
            final String tabName = info.getName();
            tabEntities.add(new TabEntity(tabName, 0, 0));
        }
        tabLayout.setTabData(tabEntities);
        // Fills the pager for the first tab; if the list is empty, the guard in
        // selectPrimaryCategory returns without doing anything.
        selectPrimaryCategory(0);
    }

    private void selectPrimaryCategory(int i) {
        // Returns early if the provider is missing, the index is out of range (with 3 categories,
        // i = 3 stops here), or the fragment has no context.
        if (categoryDataProvider == null || categoryDataProvider.getCategories().size() <= i || getContext() == null) return;
        final PrimaryCategory primaryCategory = categoryDataProvider.getCategories().get(i);
        final CategoryInfo info = primaryCategory.getInfo();
        UMengEventUtils.onEvent("category_primary_classification_click", info.getName());
        ArrayList<SecondaryCategory> list = primaryCategory.getSubCategories();

        // A new adapter with the primary's id and sub-categories replaces the old one each time,
        // and the pager is reset to position 0.
        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), info.getId(), list);
        slidingTabView.setPagerAdapter(pagerAdapter, 0);
        slidingTabView.setOnTabSelectedListener(new CommonSlidingTabTemplateView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index, String title) {
                // Every secondary tab selection records the primary's name again, while the
                // secondary title is recorded only for tabs after index 0.
                UMengEventUtils.onEvent("category_primary_classification_click", info.getName());
                if (index != 0) {
                    UMengEventUtils.onEvent("category_two_classification_click", title);
                }
            }
        });
    }

    @Subscribe(tags = {@Tag("tag.category.detail.list.data.loaded")})
    @Keep
    public void categoryDetailListDataLoaded(Integer quey_id) {
        categoryLoaded = true;
        onDetachLoadingView();
    }

    @Override
    protected void onDetachLoadingView() {
        // Suppresses the base class's detach until the first detail-list event arrives. The flag
        // is never reset, so later reloads detach at once.
        if (categoryLoaded) {
            super.onDetachLoadingView();
        }
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(getContext().getString(R.string.listen_story_category_title));
        ToolbarHelper.setupBack(this);
        // This fragment is the menu listener, so taps on the inflated menu reach
        // onMenuItemSelected.
        ToolbarHelper.inflateMenu(getToolBar(), R.layout.mtd_menu_story_book_list, this);
    }

    @Override
    public void onMenuItemSelected(MenuItemWrapper item) {
        // Only menu id 1 is handled, and it opens search with argument 2; other ids are ignored.
        switch (item.getMenuId()) {
            case 1:
                UMengEventUtils.onEvent("search_click");
                Router.getInstance().openSearch(getContext(), 2);
                break;
        }
    }
}
