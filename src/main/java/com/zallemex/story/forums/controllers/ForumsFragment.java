/*
 * Shows a forum topic list in a RecyclerView whose adapter holds a carousel header above the topic
 * rows, with a ForumsDataProvider as the data source. The base list fragment obtains the provider
 * and adapter through getPageDataProvider and getAdapter. After each load, onDataSetChanged gives
 * the carousel the banner count and replaces the adapter's topics. The carousel then reads each
 * banner's image and title back by index through getCarouseImageUrl and getCarouseTitle, and taps
 * on a banner are routed by its type. The fragment registers with RxBus in onCreate and
 * unregisters in onDestroy, so the toolbar's unread dot follows the unread-count tag while it
 * lives.
 */
package com.zallemex.story.forums.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.CarouseView;
import com.zallemex.story.common.widget.DividerItemDecoration;
import com.zallemex.story.common.widget.ToastUtils;
import com.zallemex.story.base.controllers.BaseListFragment;
import com.zallemex.story.forums.adapters.ForumsAdapter;
import com.zallemex.story.forums.models.BannerItem;
import com.zallemex.story.forums.models.ForumTopicItem;
import com.zallemex.story.forums.providers.ForumsDataProvider;
import com.zallemex.story.helpers.ToolbarHelper;
import com.zallemex.story.manager.router.Router;
import com.zallemex.story.message.helpers.MessageState;

/**
 * 育儿社区列表页
 */
public class ForumsFragment extends BaseListFragment implements RecyclerQuickAdapter.OnItemClickListener, CarouseView.CarouseDataDelegate{

    private ForumsDataProvider dataProvider;
    private ForumsAdapter adapter;
    private ForumsFragment.CarouselHeader headerHolder;

    /**
     * Looks up the tapped banner by the carousel's index in the provider's current banner list, so
     * the indices must match the count given in onDataSetChanged.
     */
    private CarouseView.CarouseItemClickListener bannerClickListener = new CarouseView.CarouseItemClickListener() {
        @Override
        public void onBannerClick(int index) {
            BannerItem banner = dataProvider.getBanners().get(index);
            // Type 1 goes to the router's banner handler and type 2 opens a web page built from
            // the banner's own fields; both record the same click event, and any other type only
            // shows a toast.
            if (banner.getType() == 1) {
                UMengEventUtils.onEvent("community_banner_click", banner.getTitle());
                Router.getInstance().openBanner(getContext(), banner);
            } else if (banner.getType() == 2) {
                UMengEventUtils.onEvent("community_banner_click", banner.getTitle());
                // For type 2, the page gets the banner's title, url, image and summary, with
                // sharing on and client refresh off.
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.webview.title", banner.getTitle());
                bundle.putString("intent.extra.webview.url", banner.getUrl());
                bundle.putBoolean("intent.extra.webview.client.refresh", false);
                bundle.putBoolean("intent.extra.webview.can.share", true);
                bundle.putString("intent.extra.webview.image.url", banner.getImageUrl());
                bundle.putString("intent.extra.webview.summary", banner.getSummary());
                Router.getInstance().openWithBundle(getContext(), bundle, new int[0]);
            } else {
                ToastUtils.show(getContext(), "类型错误");
            }
        }
    };

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getForumsAdapter();
    }

    /**
     * The adapter is created lazily and keeps recyclerView from the moment it is built, so it must
     * first be created after recyclerView is assigned in initView.
     */
    protected ForumsAdapter getForumsAdapter() {
        if (adapter == null) {
            adapter = new ForumsAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new ForumsDataProvider();
        }
        return dataProvider;
    }

    /**
     * Relies on initView having already built headerHolder. With three banners, the carousel is
     * told 3 and asks for indices 0 to 2 through the two delegate methods below; the topic rows
     * are then replaced wholesale rather than appended.
     */
    @Override
    protected void onDataSetChanged() {
        if (dataProvider != null) {
            headerHolder.carouselView.setDataCount((dataProvider.getBanners().size()));
            headerHolder.carouselView.setAutoPlay(true);
            getForumsAdapter().replaceAll(dataProvider.getTopics());
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_forums;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        // The order matters: recyclerView is assigned before getForumsAdapter runs, and the header
        // is inflated with the list as parent but not attached, because the adapter hosts it as
        // its header.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        View bannerView = LayoutInflater.from(getContext())
                .inflate(R.layout.mtd_recyclerview_header_forums_carouse_view, recyclerView, false);
        headerHolder = new CarouselHeader(getContext(), bannerView);
        // The carousel gets its banner data from this fragment by index instead of holding a copy,
        // so it reflects whatever the provider holds at that moment.
        headerHolder.carouselView.setCarouseGetDataDelegate(this);
        headerHolder.carouselView.setCarouseItemClickListener(bannerClickListener);
        getForumsAdapter().setHeaderView(headerHolder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    protected int getPullMode() {
        return 2;
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        ToolbarHelper.setTitle(this, "育儿社区");
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpacingDecoration(getContext());
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        if (data instanceof ForumTopicItem) {
            ForumTopicItem topicItem = (ForumTopicItem) data;
            UMengEventUtils.onEvent("community_list_click", topicItem.getTitle());
            Router.getInstance().openTopic(getContext(), topicItem);
        }
    }

    @Override
    public String getCarouseImageUrl(int index) {
        return dataProvider.getBanners().get(index).getImageUrl();
    }

    @Override
    public String getCarouseTitle(int index) {
        return dataProvider.getBanners().get(index).getTitle();
    }

    @Override
    protected String getUmengPageTitle() {
        return "小鹿社区";
    }

    /**
     * Holds only the carousel view found in the header layout; it needs no further setup, so
     * initView is left empty.
     */
    class CarouselHeader extends RecyclerQuickViewHolder {

        public CarouseView carouselView;

        public CarouselHeader(Context context, View itemView) {
            super(context, itemView);
            carouselView = (CarouseView) itemView.findViewById(R.id.view_carouse_view);
        }

        @Override
        protected void initView() {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a registration is present, so a destroy without a matching
        // register does not call unregister.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Subscribe(tags = {@Tag("tag.unread.num.changed")})
    @Keep
    public void unreadNumChanged(Bundle bundle) {
        ImageView iv = (ImageView) getToolBar().findViewById(R.id.view_message_num);
        if (MessageState.hasUnreadMessage()) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
    }

    class SpacingDecoration extends DividerItemDecoration {

        private final int spacing;

        public SpacingDecoration(Context context) {
            super(0, -1);
            // Six dp are converted to pixels once, when the decoration is built.
            spacing = DensityUtils.dip2px(context, 6);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.f(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            int viewType = adapter.getItemViewType(pos);
            // All four sides are reset first, so any row that has neither of the two checked view
            // types gets no offset; only those two types get the spacing, one below and one above.
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            if (viewType == -1001) {
                outRect.bottom = spacing;
            }
            if (viewType == -1002) {
                outRect.top = spacing;
            }
        }
    }
}
