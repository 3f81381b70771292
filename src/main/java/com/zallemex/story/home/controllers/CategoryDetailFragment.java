/*
 * Shows one category's content either as a single content fragment or as sliding tabs. Tabs are
 * used for special categories and for grouped categories that have second-level subcategories.
 * initData reads the id, title and subcategory list from the bundle and decides showTabs, which
 * initView then uses to choose between the two layouts. When CategoryPageDataProvider delivers
 * groups, onDataSetChanged swaps in the matching group's subcategories and either rebuilds the
 * tabs or shows the empty state. The loading view stays up until dataLoaded is set, either by that
 * empty case or by a list-loaded event on RxBus. The fragment listens to that event, and to the
 * cellular playback prompt, only while resumed.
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
import com.zallemex.story.base.controllers.LoadingPageFragment;
import com.zallemex.story.application.AppSettings;
import com.zallemex.story.helpers.CategoryHelper;
import com.zallemex.story.helpers.ToolBarHelper;
import com.zallemex.story.common.widget.CommonSlidingTabTemplateView;
import com.zallemex.story.common.widget.dialog.ConfirmDialog;
import com.zallemex.story.common.widget.dialog.DialogButton;
import com.zallemex.story.home.adapters.CategoryTabAdapter;
import com.zallemex.story.home.models.CategoryGroup;
import com.zallemex.story.home.models.CategoryItem;
import com.zallemex.story.home.providers.CategoryPageDataProvider;
import com.zallemex.story.listen.service.ListenService;

import java.util.ArrayList;

public class CategoryDetailFragment extends LoadingPageFragment  {
    private int categoryId;
    private String categoryTitle;
    private FrameLayout contentWrapper;
    private CommonSlidingTabTemplateView tabView;
    /**
     * Starts as the bundle's list and may be replaced by a group's list from the provider.
     */
    private ArrayList<CategoryItem> subCategories;
    private CategoryPageDataProvider categoryProvider;
    private ConfirmDialog confirmDialog;
    /**
     * Decided once in initData; tabView is created only when this is true.
     */
    private boolean showTabs = false;

    /**
     * 指示列表数据是否加载完成，true表示全部加载完成
     * 目的是防止页面的loadingview过早消失，显示“暂无内容”
     */
    private boolean dataLoaded = false;

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getCategoryProvider();
    }

    @Override
    protected void initData(Bundle bundle) {
        // A missing id reads as 0, the Bundle default for getInt.
        categoryId = bundle.getInt("intent.extra.category.id");// 分类
        categoryTitle = bundle.getString("intent.extra.category.title");// 标题

        // 二级分类列表
        subCategories = bundle.getParcelableArrayList("intent.extra.category2nd.list");

        setTitle(categoryTitle);
        // 当且仅当特殊分类或者有二级分类才展示tab
        showTabs = CategoryHelper.isSpecialCategory(categoryId) ||
                (CategoryHelper.isGroupedCategory(categoryId) && subCategories != null
                        && !subCategories.isEmpty());
    }

    protected CategoryPageDataProvider getCategoryProvider() {
        if (categoryProvider == null) {
            // Created lazily with 0; onDataSetChanged reads the categoryProvider field directly,
            // so it relies on this getter having run before data arrives.
            categoryProvider = new CategoryPageDataProvider(0);
        }
        return categoryProvider;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    protected int configurePageDataLoadWhen() {
        // Grouped categories, or any page already given subcategories, return 3 instead of the
        // base class default.
        if (CategoryHelper.isGroupedCategory(categoryId) ||
                (subCategories != null && !subCategories.isEmpty())) {
            return 3;
        }

        return super.configurePageDataLoadWhen();
    }

    @Override
    protected void onDataSetChanged() {
        ArrayList<CategoryGroup> groups = categoryProvider.getGroups();
        // 二级分类
        CategoryGroup group = null;
        // Takes the first group whose category's groupId equals categoryId; if none matches,
        // subCategories keeps its earlier value from the bundle or a previous load.
        for (int i = 0; i < groups.size(); i++) {
            group = groups.get(i);
            if (group.getCategory().getGroupId() == categoryId) {
                subCategories = group.getSubCategories();
                break;
            }
        }

        // With no subcategories, no tab list will report completion, so dataLoaded is set here to
        // let the loading view close before the empty state appears.
        if (subCategories == null || subCategories.isEmpty()) {
            dataLoaded = true;
            onDetachLoadingView();// 恢复显示内容列表
            onDataSetEmpty();
        } else {
            // tabView is null when showTabs was false, so a page built without tabs never gains
            // them here.
            if (tabView != null) {
                setupTabs();
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_category_detail;
    }

    @Override
    protected void initView(ViewGroup root, Bundle savedInstanceState) {
        contentWrapper = (FrameLayout) mainView.findViewById(R.id.content_wrapper);
        if (showTabs) {
            tabView = new CommonSlidingTabTemplateView(getContext());

            // 解析分类id，初始化tabs
            setupTabs();

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            contentWrapper.addView(tabView, lp);
        } else {
            // Without tabs, a single content fragment for the category fills the wrapper directly.
            addSubFragment(ContentFragmentFactory.create(categoryId, false), R.id.content_wrapper, null, null);
        }
    }

    /**
     * 初始化tabs
     */
    private void setupTabs() {
        if (subCategories == null || subCategories.isEmpty()) {
            return;
        }
        // 解析分类id，初始化tabs
        CategoryItem sc;
        int selectedIndex = 0;
        // The last subcategory whose id equals categoryId wins, shifted by one. With ids [5, 8, 9]
        // and categoryId 8, i is 1 and selectedIndex is 2; with no match it stays 0.
        for (int i = 0; i < subCategories.size(); i++) {
            sc = subCategories.get(i);
            if (categoryId == sc.getId()) {
                // tab0预留给全部分类
                selectedIndex = i + 1;
            }
        }

        // All tabs share the group id of the first subcategory.
        int groupId = subCategories.get(0).getGroupId();
        CategoryTabAdapter adapter
                = new CategoryTabAdapter(getChildFragmentManager(),
                groupId, subCategories);
        tabView.setTabAdapter(adapter, selectedIndex);
        tabView.setOnTabSelectedListener(new CommonSlidingTabTemplateView.TabSelectedListener() {
            @Override
            public void onTabSelected(int tabIndex, String tabTitle) {
                // Only subcategory tabs are reported to analytics; tab 0 is skipped.
                if (tabIndex != 0) {
                    UMengEventUtils.onEvent("category_two_classification_click", tabTitle);
                }
            }
        });
        tabView.setOnMenuOperationListener(new CommonSlidingTabTemplateView.MenuOperationListener() {
            @Override
            public void onMenuOperation() {
                UMengEventUtils.onEvent(
                        "category_two_classification_unfold_click");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.category.detail.list.data.loaded")})
    public void categoryDetailListDataLoaded(Integer payload) {
        // The payload is ignored; any list-loaded event unlocks and removes the loading view.
        dataLoaded = true;
        onDetachLoadingView();// 恢复显示内容列表
    }

    @Override
    protected void onAttachLoadingView(boolean showError) {
        super.onAttachLoadingView(showError);
        // When an error loading view is actually attached, dataLoaded is cleared so the next
        // detach waits for a fresh load-complete signal.
        if (loadingView != null && loadingView.getParent() != null
                && showError) {
            dataLoaded = false;
        }
    }

    @Override
    protected void onDetachLoadingView() {
        // Detach requests are dropped until dataLoaded is true, which keeps the loading view up
        // instead of an early empty message.
        if (dataLoaded) {
            super.onDetachLoadingView();
        }
    }

    @Override
    protected void initToolBar() {
        // Sets up the navigation toolbar without calling the superclass's initToolBar.
        setupNavigationToolBar();
        ToolBarHelper.apply(this);
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.confirm.play.in.mobile")})
    public void showNetConfirm(String msg) {
        // Built once on the first event; later events reuse and reshow the same dialog.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getContext());
            confirmDialog.setTitle(R.string.dialog_title_warm_prompt);
            confirmDialog.setMessage(R.string.play_with_cellular);
            confirmDialog.applyDefaults();
            confirmDialog.addButton(DialogButton.newButton(getContext()).build())
                    .addButton(
                    DialogButton.newButton()
                            .setText(getContext().getString(R.string.play_continue))
                            .setCallback(CategoryDetailFragment::playAfterConfirm).build());
        }
        confirmDialog.show();
    }

    private static void playAfterConfirm(DialogButton button) {
        // Allows cellular playback from now on, clears the play source and replays the current
        // index.
        AppSettings.getInstance().setPlayWithCellular(true);
        ListenService.getInstance().setPlaySource(null);// 取消播放源设置
        ListenService.getInstance().play(ListenService.getInstance().getPlayIndex());
    }
}
