/*
 * Shows one special topic. initData copies the topic id, name and paid flag from the arguments
 * into SpecialDetailProvider and audioListModel, and onDataSetChanged then spreads the loaded
 * detail over the header, audioListModel and both child fragments. The two children live in
 * separate containers, and switching tabs only toggles which container is visible. The fragment
 * stays on RxBus from onCreate to onDestroy, and every handler first compares the event's topic id
 * with topicId. audioListModel is the state that sharing and the share-result check read, while
 * collected mirrors the collect menu icon.
 */
package com.zallemex.story.home.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.BundleUtils;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.base.LoadingNetworkFragment;
import com.zallemex.story.common.TabItem;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.model.StoryInfo;
import com.zallemex.story.home.provider.SpecialDetailProvider;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.controller.CollectController;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;
import com.zallemex.story.thirdparty.share2.ShareResponse;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 专题详情: the topic's cover and info over two tabs, the item list (SpecialDetailListFragment) and
 * the introduction (SpecialDescribeFragment). The toolbar collects and shares the topic. A share of
 * the topic unlocks a share-to-unlock topic, and a successful unlock or payment reloads it.
 */
public class SpecialDetailFragment extends LoadingNetworkFragment implements OnTabSelectListener,
        ToolbarHelper.OnMenuItemClickListener {

    private String topicId;
    private String topicName;
    /**
     * Created lazily by getPageDataProvider; initData forces that before it sets the id.
     */
    private SpecialDetailProvider dataProvider;
    /**
     * Holds the id and name from the arguments at first, then the full detail through setData;
     * getAudioListModel hands out this same instance.
     */
    private AudioListUnitModel audioListModel = new AudioListUnitModel();

    private ImageView coverImage;
    private TextView titleText;
    private TextView instructionText;
    private View listContainer;
    private View describeContainer;
    private SpecialDetailListFragment listFragment;
    private SpecialDescribeFragment describeFragment;
    private ShareDialogFragment shareDialog;
    private CollectController collectController = new CollectController();
    private MenuItemWrapper collectionMenuItem;
    /**
     * Mirrors the selected state of collectionMenuItem; the two bus handlers are the only code
     * that sets it.
     */
    private boolean collected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        topicId = BundleUtils.getString(bundle, "SPECIAL_TOPIC_ID_KEY");
        topicName = BundleUtils.getString(bundle, "SPECIAL_TOPIC_NAME_KEY");
        audioListModel.setId(topicId);
        audioListModel.setName(topicName);
        // Called for its side effect: it creates dataProvider, which is still null here, so the
        // next two lines don't fail.
        getPageDataProvider();
        dataProvider.setId(topicId);
        // Missing key means not paid.
        dataProvider.setPaid(bundle.getBoolean("SPECIAL_TOPIC_IS_PAY_KEY", false));
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new SpecialDetailProvider();
        }
        return dataProvider;
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(topicName);
        ToolbarHelper.setupFragmentToolbar(this);
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_common_nav_share_and_collection_btn, this);
        // Only findable after addMenuItems has put the menu layout into the toolbar.
        collectionMenuItem = (MenuItemWrapper) getToolBar().findViewById(R.id.menu_collection);
        collectController.loadSpecialTopicStatus(topicId);
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        coverImage = (ImageView) mainView.findViewById(R.id.iv_special_topic_img);
        titleText = (TextView) mainView.findViewById(R.id.tv_special_title);
        instructionText = (TextView) mainView.findViewById(R.id.tv_special_instruction);
        listContainer = mainView.findViewById(R.id.fl_special_list);
        describeContainer = mainView.findViewById(R.id.fl_special_describe);

        CommonTabLayout tabLayout = (CommonTabLayout) mainView.findViewById(R.id.sliding_tab_layout);
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        // Tab order fixes the positions that onTabSelect relies on: 0 is the list, 1 the
        // introduction; the zeros give text-only tabs.
        tabs.add(new TabItem(getString(R.string.special_detail_tab_list), 0, 0));
        tabs.add(new TabItem(getString(R.string.special_detail_tab_describe), 0, 0));
        tabLayout.setTabData(tabs);
        tabLayout.setOnTabSelectListener(this);

        listFragment = new SpecialDetailListFragment();
        describeFragment = new SpecialDescribeFragment();
        addSubFragment(listFragment, R.id.fl_special_list, null, null);
        addSubFragment(describeFragment, R.id.fl_special_describe, null, null);
        // Both children are added up front and the introduction is hidden, so the list shows
        // first, matching tab 0.
        describeContainer.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_special_detail;
    }

    @Override
    protected void onDataSetChanged() {
        StoryInfo detail = dataProvider.getDetail();
        audioListModel.setData(detail);
        // The loaded name replaces the title taken from the arguments.
        setTitle(detail.getName());
        ImageUtils.loadImage(getContext(), coverImage, detail.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        titleText.setText(detail.getName());
        instructionText.setText(detail.getInstruction());
        // A child whose view isn't created yet is skipped and gets no data from this call.
        if (listFragment.getView() != null) {
            listFragment.setAccessStatus(detail.getCharge());
            listFragment.setResources(dataProvider.getItems());
        }
        if (describeFragment.getView() != null) {
            describeFragment.setDescription(detail.getContent());
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Exactly one of the two containers is visible for position 0 or 1.
        listContainer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        describeContainer.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        // 1: 收藏, 2: 分享
        if (menuItem.getMenuId() != 1) {
            // Any menu id other than 1 shares.
            share();
        } else if (!ConfigManager.getInstance().isLoggedIn()) {
            StoryNavigator.getInstance().openLogin(getContext(), null);
        } else if (collected) {
            // Collected topics go through the list form with a one-element list; neither call
            // passes a callback, so the icon changes only in the bus handlers.
            collectController.collectSpecialTopics(Collections.singletonList(topicId), null);
        } else {
            collectController.collectSpecialTopic(topicId, null);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.collect.status")})
    public void onCollectStatus(Intent intent) {
        // Events for other topics are ignored; TextUtils.equals also accepts a null id. A missing
        // status extra reads as not collected.
        if (TextUtils.equals(topicId, intent.getStringExtra("SPECIAL_TOPIC_ID_KEY"))) {
            collected = intent.getBooleanExtra("intent.extra.collect.status", false);
            collectionMenuItem.setSelected(collected);
        }
    }

    /**
     * Flag 1 collected and -1 uncollected, each with its toast; 2 and 3 are a failed collect or
     * uncollect, whose state stays as it was, with the failure's text.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.collection.records.changed")})
    public void onCollectChanged(Intent intent) {
        if (!TextUtils.equals(topicId, intent.getStringExtra("SPECIAL_TOPIC_ID_KEY"))) {
            return;
        }
        int flag = intent.getIntExtra("intent.extra.collect.changed", 0);
        // Flag 3, a failed uncollect, leaves it collected and flag 2, a failed collect, leaves it
        // uncollected; a missing flag reads as 0, so not collected.
        collected = flag == 1 || flag == 3;
        collectionMenuItem.setSelected(collected);
        String failureMessage = intent.getStringExtra("tag.onfailure.string");
        // A failure text wins over the success toast; flags 2 and 3 without text show nothing.
        if (!TextUtils.isEmpty(failureMessage)) {
            Toaster.showToast(getActivity(), failureMessage);
        } else if (flag == 1 || flag == -1) {
            Toaster.showToast(getActivity(), flag == 1 ? R.string.collect_success : R.string.collect_cancel);
        }
    }

    public String getTopicId() {
        return topicId;
    }

    public AudioListUnitModel getAudioListModel() {
        return audioListModel;
    }

    /**
     * Shares the topic; the result carries the topic id so that a share-to-unlock topic unlocks.
     */
    public void share() {
        // Nothing to share until the detail has supplied a share URL.
        if (TextUtils.isEmpty(audioListModel.getShareUrl())) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialogFragment();
        }
        // Keeps a second tap from showing the reused dialog twice.
        if (shareDialog.isAdded()) {
            return;
        }
        ShareMessage shareMessage = new ShareMessage(audioListModel.getShareUrl(), audioListModel.getName(),
                audioListModel.getDesc(), new MediaImage(audioListModel.getSquareImgUrl()));
        Bundle extra = new Bundle();
        // Returned in the share result, where onShareResult matches it against topicId.
        extra.putString("intent.extra.topic.id", topicId);
        shareMessage.setExtraBundle(extra);
        shareDialog.setShareCallback(shareMessage);
        // The dialog picture falls back on the square image when no dialog image is set.
        shareDialog.setShareContent(TextUtils.isEmpty(audioListModel.getDialogImgUrl())
                ? audioListModel.getSquareImgUrl() : audioListModel.getDialogImgUrl(), null);
        shareDialog.show(getChildFragmentManager(), "");
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.third.party.share.result")})
    public void onShareResult(Bundle bundle) {
        ShareResponse response = ShareResponse.fromBundle(bundle);
        // Only result code 1 with extras goes on; anything else is dropped.
        if (response == null || response.getResultCode() != 1 || response.getExtras() == null) {
            return;
        }
        // Only a share-to-unlock topic that is still locked is unlocked by sharing.
        if (TextUtils.equals(topicId, response.getExtras().getString("intent.extra.topic.id"))
                && audioListModel.getCharge() == 1 && audioListModel.getShareStatus() == 0) {
            // Example: charge 1 with shareStatus 0 opens the unlock; shareStatus 1 or any other
            // charge does nothing.
            StoryNavigator.getInstance().openBoutiqueUnlock(getContext(), topicId);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.special.unlock.success")})
    public void onUnlockSuccess(String id) {
        if (TextUtils.equals(id, topicId)) {
            // Reloads through the provider, so onDataSetChanged shows the unlocked state.
            onReloadData();
        }
    }
}
