/*
 * Shows one special topic as a header card followed by its story list, loaded by a
 * SpecialTopicDataProvider for the topic id read from the bundle. When loading succeeds,
 * onDataSetChanged fills the header and rebinds the list through one shared adapter, and the
 * toolbar's share and collect buttons are enabled; on failure they are disabled. Tapping a story
 * or the header's play-all button hands the whole story list to ChildInfoManager as the play
 * queue. Collection state arrives through RxBus events, so the fragment registers in onCreate and
 * unregisters in onDestroy. The cached collected flag decides whether the collect button adds or
 * removes.
 */
package com.zallemex.story.home.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.BundleUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.application.AppContext;
import com.zallemex.story.base.fragment.StoryBaseFragment;
import com.zallemex.story.helper.ShareCollectionHelper;
import com.zallemex.story.common.adapter.DetailListAdapter;
import com.zallemex.story.common.adapter.RecyclerDataBinder;
import com.zallemex.story.common.model.StoryInfo;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.ToastUtils;
import com.zallemex.story.home.model.SpecialTopicInfo;
import com.zallemex.story.home.provider.SpecialTopicDataProvider;
import com.zallemex.story.home.view.SpecialTopicHeaderView;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenService;
import com.zallemex.story.manager.story.ChildInfoManager;
import com.zallemex.story.myresource.controller.CollectionController;
import com.zallemex.story.navigation.provider.TopicDetailLoader;
import com.zallemex.story.thirdparty.share.model.ShareContent;
import com.zallemex.story.thirdparty.share.model.ShareListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialTopicDetailListFragment extends StoryBaseFragment implements RecyclerQuickAdapter.OnItemClickListener
        , ShareCollectionHelper.ShareMenuListener, SpecialTopicHeaderView.PlayAllListener {

    /**
     * Created lazily by createAdapter and shared by getAdapter, initView and onDataSetChanged, so
     * the header view attached in initView stays on the adapter that later receives the data.
     */
    private DetailListAdapter adapter;
    private RecyclerDataBinder dataBinder;
    private SpecialTopicDataProvider dataProvider;
    private SpecialTopicHeaderView headerView;
    private String topicId;
    private String topicName;


    private ShareDialog shareDialog;
    /**
     * Starts false and changes only when a collection event for this topic arrives. It picks
     * between add and remove in onMenuItemClick.
     */
    private boolean collected;
    /**
     * Both menu items stay null when no share base URL is configured, and setMenuEnabled then does
     * nothing.
     */
    private MenuItemWrapper shareMenuItem;
    private MenuItemWrapper collectionMenuItem;
    private CollectionController collectionController;
    @Override
    protected RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        StoryInfo info = (StoryInfo) data;
        playStory(view, info, position);
    }

    @Override
    protected int getPullMode() {
        return 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists so that collect-status events posted during loading
        // are not missed. It is paired with the unregister in onDestroy.
        RxBus.get().register(this);
    }

    @Override
    protected void initToolBar() {
        super.setupNavigationToolBar();
        setTitle(topicName);
        ShareCollectionHelper.setListener(this);
        // The share and collect buttons are added only when a share base URL exists, because the
        // share link is built from it. They start disabled until the topic has loaded.
        if (!TextUtils.isEmpty(AppContext.getInstance().getShareBaseUrl())) {
            ShareCollectionHelper.addMenu(getToolBar(), R.layout.mtd_menu_common_nav_share_and_collection_btn, this);
            shareMenuItem = (MenuItemWrapper) getToolBar().findViewById(R.id.menu_share);
            collectionMenuItem = (MenuItemWrapper) getToolBar().findViewById(R.id.menu_collection);
            setMenuEnabled(false);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing keys give null strings. A null topicId is still passed to loadTopic and
        // checkCollectStatus.
        topicId = BundleUtils.getString(savedInstanceState, "SPECIAL_TOPIC_ID_KEY");
        topicName = BundleUtils.getString(savedInstanceState, "SPECIAL_TOPIC_NAME_KEY");
        // Called for its side effect: it creates dataProvider if needed, so the loadTopic call
        // below cannot hit a null field.
        getPageDataProvider();

        dataProvider.loadTopic(topicId);

        collectionController = new CollectionController();
        collectionController.checkCollectStatus(topicId);

        //获取推送中的情况
        long pushId = BundleUtils.getLong(savedInstanceState, "intent.extra.push.id", 0L);
        // A push id of 0 is the default when the key is absent, so only a real push id triggers
        // the extra load.
        if(pushId!=0){
            loadPushTopic(String.valueOf(pushId));
        }

    }

    protected DetailListAdapter createAdapter() {
        if (adapter == null) {
            adapter = new DetailListAdapter(recyclerView, 1022, 101);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new SpecialTopicDataProvider();
        }
        return dataProvider;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Load callbacks may arrive off the main thread, and toolbar views must be touched on it.
        // A detached fragment has no activity, so the update is skipped.
        if (getActivity() != null) {

            getActivity().runOnUiThread(this::enableMenuItems);
        }
    }

    final void enableMenuItems() {
        setMenuEnabled(true);
    }


    @Override
    public void onFailure(Throwable error, int errorCode, String errorMessage, int page, JSONObject rawData) {
        super.onFailure(error, errorCode, errorMessage, page, rawData);
        if (getActivity() != null) {

            getActivity().runOnUiThread(this::disableMenuItems);
        }
    }

    final void disableMenuItems() {
        setMenuEnabled(false);
    }

    @Override
    protected void onDataSetChanged() {
        // Relies on initView having created headerView and dataBinder. The header receives the
        // topic info together with the list size, for example 12 when the topic has 12 stories.
        headerView.bind(dataProvider.getTopicInfo() , dataProvider.getStoryList().size());
        dataBinder.bind(createAdapter(), dataProvider.getStoryList());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        // The list, its data binder and the header all share this RecyclerView. The header is
        // inflated with the RecyclerView as parent only to get correct layout params; it is not
        // attached here.
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        dataBinder = new RecyclerDataBinder(recyclerView);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.mtd_recyclerview_special_topic_detail_list_header, recyclerView, false);
        headerView = new SpecialTopicHeaderView(getContext(), header);
        headerView.setPlayAllListener(this);
        createAdapter().setHeaderView(headerView);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    @Override
    protected void updateHeaderHeight(int height) {
        View header = getHeaderView();
        if (header != null) {
            // The height argument is not used. The header either wraps its content or collapses to
            // 0 depending on isHeaderVisible, and requestLayout is needed for the new params to
            // take effect.
            header.getLayoutParams().height = isHeaderVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            header.requestLayout();
        }
    }

    public void playStory(View clickView, StoryInfo storyInfo, int position) {
        // The whole topic list is passed with the tapped story, so playback continues through the
        // topic after this story.
        ChildInfoManager.getInstance().play(getContext(), storyInfo, dataProvider.getStoryList());
    }

    @Override
    public void onPlayAllClick(View view) {
        // Does nothing until the provider holds at least one story. It then starts the first story
        // with the full list as queue and switches the player to loop mode when the service is
        // running.
        if(dataProvider!=null && dataProvider.getStoryList()!=null && !dataProvider.getStoryList().isEmpty()){
            UMengEventUtils.onEvent("special_play_click");
            ArrayList<StoryInfo> list = dataProvider.getStoryList();
            ChildInfoManager.getInstance().play(getContext(), list.get(0), list);
            if(ListenService.getInstance()!=null) ListenService.getInstance().setPlayMode(ListenManager.PlayMode.LOOP);
        }
    }

    @Override
    public void onMenuItemClick(MenuItemWrapper menuItem) {
        // 1: 收藏按钮, 2: 分享按钮
        if (menuItem.getMenuId() == 1) {
            UMengEventUtils.onEvent("special_share_collect_click" , "收藏");
            // The button's selected state flips at once. The collected flag itself waits for the
            // collection-changed event, so a failed request leaves the flag matching the server.
            if(!collected){
                collectionController.addCollection(topicId, null);
                menuItem.setSelected(true);
            }else{
                // removeCollection takes a list of ids, so the single topic id is wrapped in one.
                List<String> list = new ArrayList<>();
                list.add(topicId);
                collectionController.removeCollection(list, null);
                menuItem.setSelected(false);
            }
        } else if (menuItem.getMenuId() == 2) {
            UMengEventUtils.onEvent("special_share_collect_click" , "分享");
            // Share is only reachable after onSuccess has enabled the menu, so the topic info is
            // expected to be loaded here.
            SpecialTopicInfo topicInfo = dataProvider.getTopicInfo();
            UMengEventUtils.onEvent("share_operation_click", "<专题详情页>标题:" + topicInfo.getTitle());
            if (null == shareDialog) {
                shareDialog = new ShareDialog(getContext());
            }
            // The link is the base URL followed by the topic id and ".html": a base of "base/" and
            // id "42" give "base/42.html".
            String shareUrl = AppContext.getInstance().getShareBaseUrl() + dataProvider.getTopicId() + ".html";

            ShareContent content = new ShareContent(shareUrl, topicInfo.getTitle(),
                    topicInfo.getCoverUrl(), new ShareListener(topicInfo.getId()));

            shareDialog.show(content);
        }
    }

    void setMenuEnabled(boolean enabled) {
        // Both items exist together or not at all, depending on whether initToolBar added the
        // menu.
        if (shareMenuItem != null && collectionMenuItem != null) {
            shareMenuItem.setEnabled(enabled);
            collectionMenuItem.setEnabled(enabled);
        }
    }

    @Subscribe(tags = {@Tag("tag.collect.status")})
    @Keep
    public void onCollectStatus(Intent intent) {
        boolean status = intent.getBooleanExtra("intent.extra.collect.status", false);
        String topicId = intent.getStringExtra("SPECIAL_TOPIC_ID_KEY");
        // Events carry a topic id. Events for other topics, or with an empty id, are ignored
        // because several topic screens may be subscribed at once.
        if (!TextUtils.isEmpty(topicId) && TextUtils.equals(topicId, String.valueOf(this.topicId))) {
            this.collected = status;
            if (collectionMenuItem != null) {
                this.collectionMenuItem.setSelected(status);
            }
        }
    }

    @Subscribe(tags = {@Tag("tag.collection.records.changed")})
    @Keep
    public void onCollectChanged(Intent intent) {
        String topicId = intent.getStringExtra("SPECIAL_TOPIC_ID_KEY");
        int flag = intent.getIntExtra("intent.extra.collect.changed", 0);
        String errorMsg = intent.getStringExtra("tag.onfailure.string");
        if (!TextUtils.isEmpty(topicId) && TextUtils.equals(topicId, String.valueOf(this.topicId))) {
            // Flags -1 and 1 update the flag and show a cancel or success toast without touching
            // the button, since onMenuItemClick already set its state. Flags 2 and 3 update flag
            // and button silently.
            switch (flag) {
                case -1:
                    this.collected = false;
                    ToastUtils.show(getActivity(), R.string.collect_cancel);
                    break;
                case 1:
                    this.collected = true;
                    ToastUtils.show(getActivity(), R.string.collect_success);
                    break;
                case 2:
                    this.collected = false;
                    if (collectionMenuItem != null) collectionMenuItem.setSelected(false);
                    break;
                case 3:
                    this.collected = true;
                    if (collectionMenuItem != null) collectionMenuItem.setSelected(true);
                    break;
                default:
                    break;
            }

            // Any error text in the event is shown whatever the flag was.
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.show(getActivity(), errorMsg);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The registration check avoids unregistering twice if onDestroy is reached without a
        // matching onCreate registration.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    private void loadPushTopic(String topicId) {
        TopicDetailLoader topicDetailLoader = new TopicDetailLoader(topicId, 7);
        topicDetailLoader.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Throwable error, int errorCode, String errorMessage, int page, JSONObject rawData) {

            }
        });
    }

}
