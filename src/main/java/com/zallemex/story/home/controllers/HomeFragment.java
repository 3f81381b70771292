/*
 * Runs the home page: a toolbar with a rotating search hint and an age selector, a header holder
 * with banner and menu grid, and a mixed recycler list fed by HomeIndexProvider. Each data change
 * binds the header and list, then loads play history and inserts a recent-play row when there are
 * enough entries. The same pass also runs a one-time startup task, a one-time redirect and a
 * delayed VIP ad. RxBus events for age, user, red dot and age animation, along with network
 * changes, refresh the page or patch the header. Scrolling the header above a quarter of the
 * screen height toggles the tab icon highlight.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.util.DeviceHelper;
import com.zallemex.story.entity.ChildModel;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.PopupHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.AgeSelectPopup;
import com.zallemex.story.home.adapter.HomeMixedAdapter;
import com.zallemex.story.home.adapter.ListGridAdapter;
import com.zallemex.story.home.holder.HomeHeaderHolder;
import com.zallemex.story.home.holder.MenuItemHolder;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.home.model.StoryListModel;
import com.zallemex.story.home.provider.HomeIndexProvider;
import com.zallemex.story.home.widget.VipAdView;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.provider.HistoryListProvider;
import com.zallemex.story.search.controllers.SearchHintRotator;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 首页
 */
public class HomeFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {
    private SearchHintRotator searchController;
    private HomeIndexProvider homeDataProvider;
    private HomeHeaderHolder headerView;
    private TextView ageInfoText;
    private ImageView ageInfoIcon;
    private VipAdView vipAdView;
    private HomeMixedAdapter homeAdapter;
    private PopupHelper guidePopupHelper;
    /**
     * Recommended age at the last successful load. Network and age-change handlers compare against
     * it to decide whether a refresh is needed.
     */
    private int lastAgeSelection = 0;
    /**
     * Ensures the startup timer in onDataSetChanged is scheduled only after the first data set.
     */
    private boolean startupHandled;
    /**
     * True while the header top sits more than a quarter screen height above the list top. Used so
     * the tab icon only changes on transitions.
     */
    private boolean headerPastHalf = false;

    /**
     * Created lazily by initToolBar. onUserVisible and onDestroy then use the field directly, so
     * they rely on the toolbar having been set up.
     */
    public SearchHintRotator getSearchController() {
        if (searchController == null){
            searchController = new SearchHintRotator();
        }
        return searchController;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getHomeAdapter();
    }

    @Override
    public void onItemClick(View view, Object animData, int position) {
        onModelClicked(view, (BaseModel) animData, position);
    }

    /**
     * 绑定并设置选择年龄
     */
    public void bindAgeInfoViews(){
        // updateAgeInf writes to these views, so they must be bound before any age-change event
        // arrives.
        ageInfoText=(TextView) getToolBar().findViewById(R.id.tv_age_info);
        ageInfoIcon=(ImageView) getToolBar().findViewById(R.id.iv_age_info);
        getToolBar().findViewById(R.id.parent_age_info).setOnClickListener(view -> {
            onAgeInfoClick(view);
        });

    }

    private void onAgeInfoClick(View view) {
        // Rapid repeated taps are dropped so the popup is not opened twice.
        if (ClickUtils.isFastDoubleClick()) return;
        showGuidePopup();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Records the age the current data was loaded for.
        lastAgeSelection = ConfigManager.getInstance().getRecommendAge();
    }

    @Override
    protected void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        if (visible){
            searchController.start();
            // Re-applies the highlight on return without posting the event again, because the
            // state did not change.
            if (headerPastHalf) {
                updateTabIcon(true, false);
            }
            // The banner only auto-plays while the page is visible.
            if (headerView.getBannerView() != null) {
                headerView.getBannerView().setAutoPlay(true);
            }
        }else {
            searchController.pause();
            if (headerView.getBannerView() != null) {
                headerView.getBannerView().setAutoPlay(false);
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
        // Status changes are delivered on the main thread because the handler touches the refresh
        // layout. registerSubscriber keeps the subscription with the fragment.
        registerSubscriber(NetworkStatusManager.asObservable().observeOn(AndroidSchedulers.mainThread()).
                subscribe(netStatus -> {onNetworkStatusChanged(netStatus);}));
    }

    private void onNetworkStatusChanged(NetworkStats netStatus) {
        // A refresh starts only when the network is back and the age differs from the last load,
        // for example after the age was changed while offline.
        if (netStatus.networkAvalible() && lastAgeSelection != ConfigManager.getInstance().getRecommendAge()) {
            getPtrFrameLayout().setRefreshing(true);
            onRefresh();
        }
    }

    @Override protected void initView(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // The header is inflated with the list as parent for layout params, but not attached; the
        // adapter places it.
        View headerViewParent =  LayoutInflater.from(getContext()).inflate(R.layout.mtd_recyclerview_header_home_list, recyclerView, false);
        headerView = new HomeHeaderHolder(getContext(),headerViewParent);
        getHomeAdapter().setHeaderView(headerView);
        lastAgeSelection = ConfigManager.getInstance().getRecommendAge();
        guidePopupHelper = new PopupHelper(getContext());
        AgeSelectPopup popup = new AgeSelectPopup(getContext());
        guidePopupHelper.setDelegate(popup);
        vipAdView = (VipAdView) mainView.findViewById(R.id.v_ad);
    }

    protected HomeMixedAdapter getHomeAdapter() {
        if (homeAdapter==null){
            // The adapter needs recyclerView, so it must not be created before initView assigns
            // it, which happens at the line that sets the header.
            homeAdapter = new HomeMixedAdapter(recyclerView);
            homeAdapter.setOnItemClickListener(this);
        }
        return homeAdapter;
    }

    @Override public boolean checkCanDoRefresh() {
        return super.checkCanDoRefresh();
    }

    @Override
    protected void initToolBar() {
        super.setupNavigationToolBar();
        ToolbarHelper.setupSearchToolbar(this,getSearchController(),0);
        bindAgeInfoViews();
    }

    @Override protected IPageDataProvider getPageDataProvider() {
        return homeDataProvider == null ? homeDataProvider =  new HomeIndexProvider() : homeDataProvider;
    }

    @Override protected void onDataSetChanged() {
        // Skips if the provider was never created, since the header and list would have nothing to
        // bind.
        if (homeDataProvider == null) return;
        headerView.bindHome(homeDataProvider.getHeader());
        getHomeAdapter().replaceAll(homeDataProvider.getItems());
        loadRecentPlay();
        // Runs once, posting onto the main thread after 1 ms. It does nothing if the fragment has
        // already left its activity.
        if (startupHandled == false){
            startupHandled = true;
            registerSubscriber(Observable.timer(1,TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onStartupDelay((Long) o);
                        }

                        public void onStartupDelay(Long aLong) {
                            if (getActivity() == null) {
                                return;
                            }
                            ((ApplicationActivity) HomeFragment.this.getActivity()).isAdjustResize();
                        }
                    }));
        }

        // Opens the configured redirect target when a redirect type is set. The flag written right
        // after keeps it from opening again while the flag stays set.
        if (ConfigManager.getInstance().getRedirectType() != 0 && !(Boolean) Config.getValue(PreferenceKey.IS_OPENED_REDIRECT_ACTIVITY)) {
            StoryNavigator.getInstance().openByType(getContext(), ConfigManager.getInstance().getRedirectValue(), ConfigManager.getInstance().getRedirectType(), ConfigManager.getInstance().getRedirectTitle(), ConfigManager.getInstance().getRedirectValue(), false, "", "", false);
            Config.setValue(PreferenceKey.IS_OPENED_REDIRECT_ACTIVITY, true);
        }
        // Scheduled on every data change, so the ad is rebound after each reload.
        loadHomeAd();
    }

    @Override
    protected void onReloadData() {
        // Resets the history provider so the next loadRecentPlay issues a new request instead of
        // being skipped as already loaded.
        if (recentPlayProvider!=null) {
            recentPlayProvider.init();
        }
        super.onReloadData();
    }

    private HistoryListProvider recentPlayProvider;
    /**
     * The recent-play row inserted by the last successful history load, or null when none was
     * inserted.
     */
    private StoryListModel recentRow;

    private void loadRecentPlay(){
        if (recentPlayProvider==null)
            recentPlayProvider = new HistoryListProvider(1);
        // Skipping while loading, or while loaded and the list keeps the row it got, prevents
        // duplicate requests and a second inserted row. A page reload that answers after the row
        // came (the start's token refresh reloads the page) rebuilds the list without it.
        if (recentPlayProvider.isDataLoading() || recentPlayProvider.isDataLoaded()
                && (recentRow == null || homeDataProvider.getItems().contains(recentRow)))
            return;
        recentPlayProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onFailure(Throwable e, int statusCode, String content, int errorType, JSONObject headers) {
            }

            @Override
            public void onSuccess() {
                // Cleared first so that a load with four or fewer items leaves no stale row
                // reference.
                recentRow = null;
                // Needs at least five entries. With five, the row goes in at list index 1, after
                // the first item.
                if (recentPlayProvider.getItems().size()>4){
                    StoryListModel storyListModel = recentRow = new StoryListModel();
                    storyListModel.setTitle("最近播放");
                    storyListModel.setItems(recentPlayProvider.getItems());
                    homeDataProvider.getItems().add(1,storyListModel);
                    homeAdapter.replaceAll(homeDataProvider.getItems());
                }
                // The entries are handed to ListenManager, then the provider is emptied and its
                // start key reset so its next load begins from the first page.
                ListenManager.getInstance().addRecentItems(recentPlayProvider.getItems());
                recentPlayProvider.getItems().clear();
                recentPlayProvider.setStartKey("");
            }
        });
    }


    @Override public void onDestroy() {
        super.onDestroy();
        // Uses the field directly; it was created during initToolBar.
        searchController.stop();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        if (homeAdapter!=null)
            homeAdapter.onDestroy();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    @Override
    public void scrollToTop() {
        // Nothing to scroll without an attached adapter holding items.
        if (this.recyclerView == null || this.recyclerView.getAdapter() == null || this.recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }
        // Near the top (first visible position 4 or less), it smooth-scrolls unless the header is
        // already at the top. Farther down, it jumps to position 4 and marks a pending
        // scroll-to-top rather than animating the whole distance.
        if (this.getFirstVisiblePosition() <= 4) {
            if (this.headerView.itemView.getTop() == 0) {
                return;
            }
            this.recyclerView.smoothScrollToPosition(0);
        } else {
            this.scrollToTopPending = true;
            this.recyclerView.scrollToPosition(4);
        }
    }

    @Override
    protected void checkLoadMore(int firstVisibleItem) {
        super.checkLoadMore(firstVisibleItem);
        // The tab icon and event only change when the threshold is crossed, not on every scroll
        // step.
        if (isHeaderPastHalf()) {
            if (!headerPastHalf) {
                headerPastHalf = true;
                updateTabIcon(true, true);
            }
        } else {
            if (headerPastHalf) {
                headerPastHalf = false;
                updateTabIcon(false, true);
            }
        }
    }

    private boolean isHeaderPastHalf() {
        // The threshold is a quarter of the device height. On a 1920-pixel-high screen, the header
        // top must be below -480.
        return headerView.itemView.getTop() < -DeviceHelper.getDeviceHeightPixels(BunnyEarsStoryApplication.getInstance()) / 4;
    }

    private void updateTabIcon(boolean isHot, boolean postEvent) {
        if (postEvent) {
            // The event is posted only for scroll-driven changes. Restoring on visibility calls
            // this without posting.
            RxBus.get().post("tag.application.record.tab.icon", isHot);
        }
        if (getContext() instanceof ApplicationActivity) {
            ((ApplicationActivity) getContext()).setTabIconHighlight(isHot);
        }
    }

    @Subscribe(
            tags = {
                    @Tag("tag.new.resources.red.dot.invalidate")
            }
    )
    @Keep public void invalidateNewResourcesRedDot(Bundle bundle) {
        // Events can arrive before initView has created the header.
        if (headerView == null){
            return;
        }
        headerView.refreshMenu();
    }


    @Override
    protected void onDataChanged() {
        resetLoadingState();
    }

    private ImageView getAgeHeaderImage() {
        if (headerView != null) {
            // Assumes the menu grid uses a ListGridAdapter. Returns null when there is no header
            // or no selected holder.
            ListGridAdapter adapter = (ListGridAdapter) headerView.getMenuGrid().getAdapter();
            MenuItemHolder selectedHolder = adapter.getSelectedHolder();
            if (selectedHolder != null) {
                    return (ImageView) selectedHolder.itemView.findViewById(R.id.iv_home_list_header_gridview_item);
            }
        }
        return null;
    }


    private TextView getAgeHeaderText() {
        if (headerView != null) {
            ListGridAdapter adapter = (ListGridAdapter) headerView.getMenuGrid().getAdapter();
            MenuItemHolder selectedHolder = adapter.getSelectedHolder();
            if (selectedHolder != null) {
                return (TextView) selectedHolder.itemView.findViewById(R.id.tv_home_list_header_gridview_item);
            }
        }
        return null;
    }


    /**
     * Swings 0 to 6 degrees about the top centre (x 0.5, y 0) over 2000 ms. It runs four cycles
     * and starts after a 1000 ms delay.
     */
    private RotateAnimation createAgeTagAnimation() {
        //4倍摆动周期
        CycleInterpolator interpolator = new CycleInterpolator(4f);
        RotateAnimation shakeAnimation = new RotateAnimation(0, 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        shakeAnimation.setDuration(2000);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setStartOffset(1000);
        shakeAnimation.setInterpolator(interpolator);
        return shakeAnimation;
    }


    @Subscribe(
            tags = {
                    @Tag("tag.home.page.age.animation")
            }
    )
    @Keep  public void startAgeTagAnimation(Boolean flag) {
        View view = getAgeHeaderImage();
        if (view == null) {
            return;
        }
        // Starts only when the preference flag is on and the view has no animation set, so
        // repeated events do not restart it.
        if ((Boolean) Config.getValue(PreferenceKey.IS_HOME_PAGE_TAG_AGE_ANIMATION) && view.getAnimation() == null) {
            view.startAnimation( createAgeTagAnimation());
        }
    }


    @Subscribe(
            tags = {
                    @Tag("tag.current.user.changed")
            }
    )
    @Keep public void setUserInfo(Bundle bundle) {
        // Logged out or extra flag off leads to a full reload instead of patching the header.
        if (ConfigManager.getInstance().isLoggedIn() == false || ConfigManager.getInstance().isExtraFlag() == false) {
            onReloadData();
            return;
        }
        ChildModel childModel = ConfigManager.getInstance().getCurrentUser().getChild();
        // Without an age recommendation nothing is patched, and the header keeps its current
        // content.
        if (childModel != null && childModel.getAgeRecomModel() != null) {
            headerView.applyAgeRecommend();

            if (getAgeHeaderImage() != null) {
                ImageUtils.loadImage(getContext(), getAgeHeaderImage(), childModel.getAgeRecomModel().getPic(), R.drawable.mtd_drawable_small_imageview_placeholder_gray);
            }
            TextView title = getAgeHeaderText();
            if (title != null) {
                title.setText(childModel.getAgeRecomModel().getTitle());
            }
        }
    }

    public void onModelClicked(View view, BaseModel stackFrom, int position) {
        if (stackFrom instanceof StoryCard) {
            StoryCard storyCard = (StoryCard) stackFrom;
            UMengEventUtils.onEvent("home_special_total_click", storyCard.getName());
            UMengEventUtils.onEvent("home_overall_click_of_thematic_module_click", storyCard.getName());
            // A charge of 2 or more is reported as paid ("付费"), anything lower as non-paid.
            if (storyCard.getCharge() >= 2) {
                UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click", "付费");
            } else {
                UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click", "非付费");
            }
            StoryNavigator.getInstance().openSpecialTopic(getContext(), storyCard.getId(), storyCard.getName());

        }
    }

    @Override protected int getLayoutID() {
        return R.layout.mtd_fragment_home;
    }

    @Override protected String getUmengPageTitle() {
        return "home_statistics";
    }

    @Override protected int getPullMode() {
        return 2;
    }

    private void showGuidePopup() {
        // No context means the fragment is detached, so there is no window to anchor the popup to.
        if (getContext() == null)  return;
        guidePopupHelper.showPopup(getContext().getWindow().getDecorView());
    }

    @Subscribe(
            tags = {
                    @Tag("tag.current.age.changed")
            }
    )
    @Keep
    public void updateAgeInf(Integer age) {
        // Ages 1, 2 and 4 each set a label and icon. Any other value leaves both unchanged but
        // still goes through the refresh check below.
        switch (age) {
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
        // Picking the current age again does not reload the page.
        if (age == lastAgeSelection) {
            return;
        }
        getPtrFrameLayout().setRefreshing(true);
        onRefresh();
        // The refresh rebuilds the list, so the highlight is turned off and the event posted to
        // match.
        if (headerPastHalf) {
            headerPastHalf = false;
            updateTabIcon(false, true);
        }
    }

    private void loadHomeAd() {
        // Waits 100 ms, then binds the ad on the main thread. It only does so when the provider
        // has an ad, the ad was not closed today and the user is not VIP2.
        Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return homeDataProvider.getVipAd() != null
                                && !DateUtils.isWithinToday((Long) Config.getValue(PreferenceKey.TIME_HOME_AD_CLOSE))
                                && ConfigManager.getInstance().isVip2()==false;
                    }
                }).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (vipAdView != null) {//更新广告
                            vipAdView.bindAd(homeDataProvider.getVipAd());
                        }
                    }
                });
    }
}
