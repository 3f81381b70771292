/*
 * Builds the learning tab: a carousel header with navigation and a teaching card, a mixed card
 * list, a toolbar with rotating search hints and an age selector. LearningPageProvider loads the
 * page; onDataSetChanged then pushes ads, navigation, teach data and list items into the header
 * holder and adapter. lastRefreshAge holds the recommended age of the last successful load. Bus
 * events for an age change, a user change or an unlock, and the return of network access, trigger
 * a refresh or a partial update. initView must run before data arrives, and initToolBar must run
 * before the visibility and age callbacks, because those read fields these methods set.
 */
package com.zallemex.story.forums.controllers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.model.StoryGroupModel;
import com.zallemex.story.common.widget.CarouseView;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.forums.adapter.MixedCardAdapter;
import com.zallemex.story.forums.holder.SchoolHeaderHolder;
import com.zallemex.story.forums.model.ForumLink;
import com.zallemex.story.forums.request.LearningPageProvider;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.helper.PopupHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.AgeSelectPopup;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.controllers.SearchHintRotator;

import rx.android.schedulers.AndroidSchedulers;

public class LearningFragment extends LoadingPtrFragment implements CarouseView.ItemProxy {
    private MixedCardAdapter adapter;
    /**
     * Created in initView; until then onDataSetChanged returns early and nothing is bound.
     */
    private SchoolHeaderHolder carouselHeader;
    private PopupHelper agePopupHelper;
    private TextView ageInfoText;
    private ImageView ageInfoIcon;
    /**
     * Compared with the configured recommended age to decide whether a reload is needed. It is
     * seeded in initView and updated in onSuccess.
     */
    private int lastRefreshAge = 0;
    private LearningPageProvider learningPageProvider;
    private SearchHintRotator searchController;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getForumAdapter();
    }

    /**
     * onUserVisible and onDestroy read the searchController field directly, so they depend on
     * initToolBar having called this getter first.
     */
    public SearchHintRotator getSearchController() {
        if (searchController == null) {
            searchController = new SearchHintRotator();
        }
        return searchController;
    }

    public void bindAgeInfoViews() {
        // These views live in the toolbar, so this must run after the search toolbar is set up;
        // updateAgeInf writes to them.
        ageInfoText = (TextView) getToolBar().findViewById(R.id.tv_age_info);
        ageInfoIcon = (ImageView) getToolBar().findViewById(R.id.iv_age_info);
        getToolBar().findViewById(R.id.parent_age_info).setOnClickListener(view -> onAgeInfoClick(view));
    }

    private void onAgeInfoClick(View view) {
        // Repeated taps in quick succession are dropped so the popup is not opened twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        showAgePopup();
    }

    protected com.zallemex.story.forums.adapter.MixedCardAdapter getForumAdapter() {
        if (adapter == null) {
            // Built with the recyclerView assigned in initView, which calls this getter only after
            // setting that field.
            adapter = new com.zallemex.story.forums.adapter.MixedCardAdapter(recyclerView);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (learningPageProvider == null) {
            learningPageProvider = new LearningPageProvider();
        }
        return learningPageProvider;
    }

    @Override
    protected void onDataSetChanged() {
        if (learningPageProvider == null || carouselHeader == null) {
            return;
        }
        // The carousel page count comes from the ad list, and carouselClickListener and bindItem
        // index into that same list.
        carouselHeader.carousel.setItemCount(learningPageProvider.getAds().size());
        carouselHeader.carousel.setAutoPlay(true);
        carouselHeader.setItems(learningPageProvider.getNavigation());
        carouselHeader.bind(learningPageProvider.getTeach());
        getForumAdapter().replaceAll(learningPageProvider.getListData());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_learning;
    }

    @Override
    protected String getUmengPageTitle() {
        return "school_statistics";
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // A spacing of zero dp, so the default decoration adds no gap between cards.
        return new BaseFragment.DefaultSpaceItemDecoration(DensityUtils.dip2px(getContext(), 0));
    }

    @Override
    protected int getPullMode() {
        return 2;
    }

    @Override
    protected void initView(ViewGroup parent, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Inflated with the RecyclerView as parent only to get layout params; the adapter attaches
        // it as its header.
        View header = LayoutInflater.from(getContext()).inflate(
                R.layout.mtd_recyclerview_header_learning_carouse_view, recyclerView, false);
        carouselHeader = new SchoolHeaderHolder(getContext(), header);
        // The carousel calls back into this fragment for page layout and binding (getLayoutResId,
        // bindItem) and for taps.
        carouselHeader.carousel.setItemProxy(this);
        carouselHeader.carousel.setCarouseItemClickListener(carouselClickListener);
        getForumAdapter().setHeaderView(carouselHeader);
        // Seeding with the current age means a network event right after startup reloads only if
        // the age has since changed.
        lastRefreshAge = ConfigManager.getInstance().getRecommendAge();

        agePopupHelper = new PopupHelper(getContext());
        AgeSelectPopup agePopup = new AgeSelectPopup(getContext());
        agePopupHelper.setDelegate(agePopup);
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        ToolbarHelper.setupSearchToolbar(this, getSearchController(), 1);
        bindAgeInfoViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @Subscribe methods below for their bus tags; onDestroy unregisters them.
        RxBus.get().register(this);
        // Network changes are delivered on the main thread because the handler touches the refresh
        // view. The subscription is passed to registerSubscriber.
        registerSubscriber(NetworkStatusManager.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((stats) -> {
                    onNetworkStatusChanged(stats);
                }));
    }

    private void onNetworkStatusChanged(NetworkStats stats) {
        // Example: the page loaded with age 1, then the user picked age 2 while offline. When the
        // network returns, 2 differs from 1, so the list refreshes; with the age unchanged,
        // nothing happens.
        if (stats.networkAvalible() && lastRefreshAge != ConfigManager.getInstance().getRecommendAge()) {
            // The refresh indicator is shown first so the reload started by onRefresh is visible.
            getPtrFrameLayout().setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    protected void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        if (firstVisible) {
            searchController.start();
        } else {
            searchController.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchController.stop();
        // Unregistering is guarded so the bus is left alone when this object is not registered.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        // The adapter may never have been built if the view was not created.
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    /**
     * 展示切换年龄弹出菜单
     */
    private void showAgePopup() {
        if (getContext() == null) {
            return;
        }
        agePopupHelper.showPopup(getContext().getWindow().getDecorView());
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Recording the loaded age means a later age event or network event with the same age
        // skips the reload.
        lastRefreshAge = ConfigManager.getInstance().getRecommendAge();
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.current.age.changed")})
    public void updateAgeInf(Integer inf) {
        // Only 1, 2 and 4 change the label and icon; any other value leaves them as they are but
        // still reaches the refresh check. Example: with lastRefreshAge 1, an event of 2 sets the
        // 3-to-6 label and starts a refresh, while an event of 1 only updates the label.
        switch (inf) {
            case 1:
                ageInfoText.setText(R.string.age_select_0to3);
                ageInfoIcon.setImageResource(R.mipmap.mtd_png_age_select_zero_select);
                break;
            case 2:
                ageInfoText.setText(R.string.age_select_3to6);
                ageInfoIcon.setImageResource(R.mipmap.mtd_png_age_select_three_select);
                break;
            case 4:
                ageInfoText.setText(R.string.age_select_above6);
                ageInfoIcon.setImageResource(R.mipmap.mtd_png_age_select_six_select);
                break;
        }
        if (inf == lastRefreshAge) {
            return;
        }
        getPtrFrameLayout().setRefreshing(true);
        onRefresh();
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    public void updatePage(Bundle user) {
        // A user change reloads the whole page instead of patching single items.
        onReloadData();
    }

    /**
     * 解锁成功后,刷新列表中对应的故事组
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.special.unlock.success")})
    public void updatePageByPurchase(String groupId) {
        // Null or empty ids are ignored.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // Every recommended group with this id is marked with status 1 and saved. Only its row is
        // redrawn. Adapter positions count the header, so a group at data index 3 is notified at
        // position 4 when a header exists.
        for (StoryGroupModel group : learningPageProvider.getRecommendList())
            if (groupId.equals(group.getGroupId())) {
                group.getChargeExt().setStatus(1);
                group.saveStoryList();
                int index = getForumAdapter().getData().indexOf(group);
                getForumAdapter().notifyItemChanged(getForumAdapter().getHeaderViewHolder() != null ? index + 1 : index);
            }
    }

    private CarouseView.OnCarouseItemClickListener carouselClickListener = new CarouseView.OnCarouseItemClickListener() {
        @Override
        public void onCarouseItemClick(int index) {
            // index is a position in the same ad list whose size set the carousel's item count.
            ForumLink link = learningPageProvider.getAds().get(index);
            UMengEventUtils.onEvent("community_banner_click", link.getTitle());
            // Dispatches on getLinkType(). Values other than 1, 2, 6 and 35 only show an error toast.
            if (link.getLinkType() == 1) {
                StoryNavigator.getInstance().openForumsTopic(getContext(), link);
            } else if (link.getLinkType() == 2) {
                // The web view receives its title, URL, share image and summary through these
                // extras, with page refresh turned off, sharing turned on and full screen taken
                // from the link.
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.webview.title", link.getTitle());
                bundle.putString("intent.extra.webview.url", link.getUrl());
                bundle.putBoolean("intent.extra.webview.client.refresh", false);
                bundle.putBoolean("intent.extra.webview.can.share", true);//是否可以展示分享按钮
                bundle.putString("intent.extra.webview.image.url", link.getPicUrl());
                bundle.putString("intent.extra.webview.summary", link.getSummary());
                bundle.putBoolean("intent.extra.is.fullscreen", link.isScreen());
                StoryNavigator.getInstance().openWebView(getContext(), bundle, new int[0]);
            } else if (link.getLinkType() == 6) {
                // The id is passed as a string, as openSpecialTopic expects.
                StoryNavigator.getInstance().openSpecialTopic(getContext(),
                        link.getId().toString(), link.getTitle());
            } else if (link.getLinkType() == 35) {
                StoryNavigator.getInstance().openVipCenter(getContext(), null);
            } else {
                Toaster.showToast(getContext(), "类型错误");
            }
        }
    };

    @Override
    public void bindItem(Context context, View view, int dataPosition) {
        // Each carousel page loads the ad's picture and GIF URLs into iv_picture. The icon view is
        // handled by a different ImageLoadHelper class, which receives the ad's charge value.
        com.zallemex.story.common.util.ImageLoadHelper.loadImageWithGif(learningPageProvider.getAds().get(dataPosition).getPicUrl(),
                learningPageProvider.getAds().get(dataPosition).getGifUrl(),
                context, (ImageView) view.findViewById(R.id.iv_picture));
        ImageLoadHelper.loadBannerImage((ImageView) view.findViewById(R.id.iv_boutique_icon), learningPageProvider.getAds().get(dataPosition).getCharge());
    }

    @Override
    public int getLayoutResId() {
        // Each carousel page is inflated from this layout, which must contain the iv_picture and
        // iv_boutique_icon views that bindItem looks up.
        return R.layout.mtd_view_home_carouse_view_pager;
    }
}
