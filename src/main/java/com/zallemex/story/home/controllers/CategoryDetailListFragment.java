/*
 * Shows the contents of one category as a pull-to-refresh list, with an optional header of special
 * topics and a two-tab strip that jumps between that header and the item list. initData reads the
 * category id and title from the arguments and builds an AudioListUnitModel that both the adapter
 * and audio navigation receive. The adapter and provider are created lazily from categoryId, so
 * initData has to run before either getter. On each data change the list is refilled, the host
 * activity's player is shown or hidden, and the tabs and header are filled only when specials
 * exist; scrolling picks the selected tab and tab clicks scroll the list.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.TabItem;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.holder.SpecialListViewHolder;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.home.provider.CategoryDetailProvider;
import com.flyco.tablayout.CommonTabLayout;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.helper.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CategoryDetailListFragment extends LoadingPtrFragment implements OnTabSelectListener, RecyclerQuickAdapter.OnItemClickListener {

    /**
     * Created lazily by getDataProvider with categoryId, but onDataSetChanged and handleItemClick
     * read this field directly, so they rely on it having been created first.
     */
    private CategoryDetailProvider dataProvider;
    private AudioListAdapter contentAdapter;
    /**
     * Built in initView and installed as the adapter's header view; bound to the special-topic
     * list in onDataSetChanged and used to measure scroll distances for the tabs.
     */
    private SpecialListViewHolder headerHolder;
    private int categoryId;
    private String categoryTitle;
    private CommonTabLayout tabLayout;
    /**
     * Describes the current list as the category id with type 2; passed both to the adapter and to
     * openStoryAudio so they refer to the same source.
     */
    private AudioListUnitModel audioUnitModel;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getContentAdapter();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getDataProvider();
    }

    @Override
    public void onItemClick(View view, Object o, int i) {
        // The adapter holds StoryListItemModel rows, so the cast matches what it reports.
        handleItemClick(view, (StoryListItemModel) o, i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the guarded unregister in onDestroy.
        RxBus.get().register(this);
    }

    @Override
    protected int getPullMode() {
        return 1;
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // These keys are the ones CategoryListFragment.onCategoryClick puts in its Bundle; a
        // missing id reads as 0 and a missing title as null.
        categoryId = bundle.getInt("intent.extra.category.id");
        categoryTitle = bundle.getString("intent.extra.category.title");
        // Built here so that getContentAdapter, which hands it to the adapter, finds it ready.
        audioUnitModel = new AudioListUnitModel();
        audioUnitModel.setId(String.valueOf(categoryId));
        audioUnitModel.setType(2);
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(categoryTitle);
        ToolbarHelper.setupFragmentToolbar(this);
    }

    /**
     * The setters run only when the adapter is first created, so a call before initData would fix
     * the source id at "0" and the current audio at null, and later calls would not update them.
     */
    protected AudioListAdapter getContentAdapter() {
        if (contentAdapter == null) {
            contentAdapter = new AudioListAdapter(recyclerView);
            contentAdapter.setOnItemClickListener(this);
            contentAdapter.setSourceId(String.valueOf(categoryId));
            contentAdapter.setSourceType(2);
            contentAdapter.setCurrentAudio(audioUnitModel);
            contentAdapter.setEventId("classification_list_of_details_click");

        }
        return contentAdapter;
    }

    /**
     * Same lazy pattern: the provider's id is set only on first creation.
     */
    protected CategoryDetailProvider getDataProvider() {
        if (dataProvider == null) {
            dataProvider = new CategoryDetailProvider();
            dataProvider.setId(categoryId);
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        List<StoryListItemModel> items = dataProvider.getItems();
        // Runs before the specials check, so the player visibility follows the type label even
        // when no specials came back.
        updateTabVisibility();
        getContentAdapter().replaceAll(items);
        List<StoryCard> specials = dataProvider.getSpecialList();
        // With specials the tab data is rebuilt on every data change: the first tab uses the
        // special-topic string and the second the provider's type label.
        if (!specials.isEmpty()) {
            tabLayout.setVisibility(View.VISIBLE);
            String[] titles = new String[]{getResources().getString(R.string.special_topic), dataProvider.getTypeLabel()};

            ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                tabEntities.add(new TabItem(titles[i], 0, 0));
            }
            tabLayout.setTabData(tabEntities);
            tabLayout.setOnTabSelectListener(this);
            // The header is rebound only in this branch, together with the paging info and type
            // label.
            headerHolder.bindSpecials(specials,
                    dataProvider.getSpecialPagingInfo(), dataProvider.getTypeLabel());
        } else {
            // Without specials the strip is hidden and the header keeps whatever it last showed.
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(ViewGroup collection, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        tabLayout = (CommonTabLayout) mainView.findViewById(R.id.sliding_tab_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Inflated with the RecyclerView as parent but not attached, so layout params come from
        // the RecyclerView while the adapter adds the view itself.
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.mtd_recyclerview_category_detail_header, recyclerView, false);
        headerHolder = new SpecialListViewHolder(getContext(), headerView);
        // recyclerView is assigned above, so if the adapter is created by this call its
        // constructor receives the real view.
        getContentAdapter().setHeaderView(headerHolder);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_category_detail_list;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    /**
     * Chooses a screen by item type: 0 opens a picture book, 1 an audio player and 2 a video
     * player; any other type does nothing. Each branch logs two analytics events and passes the
     * provider's full item list. Types 0 and 2 pass the category id as text with source type 2,
     * while type 1 passes audioUnitModel.
     */
    public void handleItemClick(View view, StoryListItemModel item, int i) {
        switch (item.getType()) {
            case 0:
                UMengEventUtils.onEvent("classification_picture_book_play_click");
                UMengEventUtils.onEvent("two_classification_detail_audio_click", "绘本");
                StoryNavigator.getInstance().openBookWithList(getContext(),
                        item, dataProvider.getItems(), String.valueOf(categoryId), 2);
                break;

            case 1:
                UMengEventUtils.onEvent("classification_audio_frequency_play_click");
                UMengEventUtils.onEvent("two_classification_detail_audio_click", "音频");
                StoryNavigator.getInstance().openStoryAudio(getContext(),
                        item, dataProvider.getItems(), audioUnitModel);
                break;
            case 2:
                UMengEventUtils.onEvent("classification_video_playback_click");
                UMengEventUtils.onEvent("two_classification_detail_audio_click", "视频");
                StoryNavigator.getInstance().openVideoWithList(getContext(),
                        item, dataProvider.getItems(), String.valueOf(categoryId), 2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Checks registration first, so unregister runs only while this instance is registered.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        if (headerHolder != null) {
            headerHolder.onDestroy();
        }
        if (contentAdapter != null) {
            contentAdapter.onDestroy();
        }
        // Header and adapter are released before the base teardown.
        super.onDestroy();
    }


    @Override
    public void onTabSelect(int position) {

        // Tab 0 scrolls smoothly to the top, where the header is. Tab 1 scrolls by the header's
        // height plus its top, which is where its bottom edge now lies: a 600px header with top at
        // -200 scrolls 400px more, so the list starts right below it.
        switch (position) {
            case 0:
                recyclerView.smoothScrollToPosition(0);
                UMengEventUtils.onEvent("two_classification_detail_label_click", "专题");
                break;
            case 1:
                int move = headerHolder.itemView.getHeight() + headerHolder.itemView.getTop();
                recyclerView.scrollBy(0, move);
                UMengEventUtils.onEvent("two_classification_detail_label_click", "单个资源");
                break;
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Besides the base load-more check, keeps the selected tab in step with the scroll position.
     */
    @Override
    protected void checkLoadMore(int i) {
        super.checkLoadMore(i);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Position 1 is the first row after the header.
        View headView = layoutManager.findViewByPosition(1);
        // When that row is not laid out, the tab changes only if the list cannot scroll further
        // down, in which case tab 1 is selected; otherwise the current tab stays.
        if (headView == null) {
            Timber.e("-------------");

            if (!recyclerView.canScrollVertically(1)) {
                tabLayout.setCurrentTab(1);
            }
        } else {
            Timber.e("top %s, %s", headView.getTop(), headerHolder.getResourceTypeView().getHeight());
            // Tab 1 is chosen once the first row's top rises to within the resource-type view's
            // height plus the tab strip's height: with 100 and 120 the limit is 220, so a top of
            // 200 selects tab 1 and 300 selects tab 0.
            if (headView.getTop() <= headerHolder.getResourceTypeView().getHeight() + tabLayout.getHeight()) {
                tabLayout.setCurrentTab(1);
            } else {
                tabLayout.setCurrentTab(0);
            }
        }

    }

    /**
     * Shows the host activity's player only when the provider's type label equals the literal
     * below and hides it otherwise. The host must be a CategoryDetailActivity for the cast, and
     * nothing happens while detached.
     */
    private void updateTabVisibility() {
        if (dataProvider.getTypeLabel().equals("音频")) {
            if (getActivity() != null) {
                ((CategoryDetailActivity) getActivity()).setPlayerVisibility(View.VISIBLE);
            }
        } else {
            if (getActivity() != null) {
                ((CategoryDetailActivity) getActivity()).setPlayerVisibility(View.GONE);
            }
        }
    }
}
