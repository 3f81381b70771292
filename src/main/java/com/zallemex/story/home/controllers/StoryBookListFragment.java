/*
 * Picture-book home page. BookListProvider loads grouped items, activities and category tabs, and
 * onDataSetChanged pushes the items into HomeListAdapter and the other two into the
 * EssentialCategoryViewHolder that initView installs as the adapter's header. Three bus
 * subscriptions keep the page current: a user change reloads everything, an unlock-success message
 * marks matching free-recommend groups as unlocked and redraws their rows, and a restore event
 * refreshes the header icons after a delay. Toolbar menu id 1 opens search.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.book.header.EssentialCategoryViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.HomeListAdapter;
import com.zallemex.story.home.model.StoryGroupModel;
import com.zallemex.story.home.provider.BookListProvider;
import com.zallemex.story.manager.router.StoryNavigator;

public class StoryBookListFragment extends LoadingPtrFragment implements ToolbarHelper.OnMenuItemClickListener,HomeListAdapter.OnStoryClickListener {
    private BookListProvider provider;
    private HomeListAdapter adapter;
    private String title;
    private EssentialCategoryViewHolder headerView;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getHomeAdapter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Read from the bundle the base class passes in. The default title is used when the key is
        // absent.
        title = savedInstanceState.getString("intent.extra.nav.title", "绘本故事");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check prevents a second registration of the same instance. The matching check in
        // onDestroy skips unregistering when the instance is not registered.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    protected HomeListAdapter getHomeAdapter() {
        if (adapter == null) {
            adapter = new HomeListAdapter(recyclerView);
            adapter.setListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (provider == null) {
            provider = new BookListProvider();
        }
        return provider;
    }

    @Override
    protected void onDataSetChanged() {
        // headerView is assigned in initView, so that must have run before the first data
        // callback.
        getHomeAdapter().replaceAll(provider.getHomeItems());
        headerView.bindActivities(provider.getActivities());
        headerView.bindCategories(provider.getTabSort());
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),
                LinearLayoutManager.VERTICAL, false));

        // 初始化HeadView
        View headView = LayoutInflater.from(this.getContext())
                .inflate(R.layout.mtd_recyclerview_header_book_list, recyclerView, false);
        // 初始化HeadViewHolder
        headerView = new EssentialCategoryViewHolder(getContext(), headView);
        // Once a header is set, adapter positions are shifted by one, and updatePageByPurchase
        // accounts for this shift.
        getHomeAdapter().setHeaderView(headerView);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(title);
        ToolbarHelper.setupSlidingTabToolbar(this);
        // The menu layout's clicks come back to this fragment through OnMenuItemClick.
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_story_book_list, this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper item) {
        // Only menu id 1 is handled. It logs two search events and then opens search with type 3.
        if (item.getMenuId() == 1) {
            UMengEventUtils.onEvent("search_book_enter_click");
            UMengEventUtils.onEvent("search_book_story_enter_click", "看绘本");
            StoryNavigator.getInstance().openSearchType(getContext(), 3);
        }
    }

    @Override
    public void onStoryClick(StoryListItemModel book, int position) {
        UMengEventUtils.onEvent("book_hot_list_click", book.getName());
        StoryNavigator.getInstance().openBook(getContext(), book);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    /**
     * 重新加载绘本头部分类
     */
    @Subscribe(tags = {@Tag("tag.daily.book.restore")})
    @Keep
    public void restoreDailyPic(String msg) {
        if (headerView != null) {
            // Posted on the list view's queue with a 1000 ms delay instead of running at once.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerView.updateCategoryIcon();
                }
            }, 1000L);
        }
    }

    /**
     * 用户改变，重新加载当前页面
     */
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    @Keep
    public void updatePageByUser(Bundle bundle) {
        onReloadData();
    }

    /**
     * 解锁成功，修改当前页面数据
     */
    @Subscribe(tags = {@Tag("tag.special.unlock.success")})
    @Keep
    public void updatePageByPurchase(String msg) {
        // An empty or null message is ignored. Otherwise the message is compared with each
        // free-recommend group's value.
        if (TextUtils.isEmpty(msg)) return;

        for (StoryGroupModel group : provider.getFreeRecommends()) {
            if(!msg.equals(group.getValue())) continue;

            // Sets the charge status to 1 and then has prepareItems rebuild the group's items
            // before the row is redrawn.
            group.getChargeExt().setStatus(1);
            group.prepareItems();
            int position = getHomeAdapter().getData().indexOf(group);
            // The adapter position is the data index plus one when a header exists. For example, a
            // group at index 2 with a header redraws item 3.
            getHomeAdapter().notifyItemChanged(position + (getHomeAdapter().getHeaderViewHolder() != null ? 1 : 0));
        }
    }
}
