/*
 * Shows the VIP center as a pull-to-refresh list. A VipPackageListProvider loads the data, and
 * onDataSetChanged copies its packages and privileges into a VipCenterHolder header and its
 * display items into a MixedListAdapter. The adapter and provider are created lazily by their
 * getters and handed to the LoadingPtrFragment base through getAdapter and getPageDataProvider.
 * The fragment has no toolbar of its own, so its menu sits on the toolbar from MyCenterDivider.
 * RxBus events refresh the header's user info and store the new VIP status after a successful
 * order.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.VipPackageListProvider;
import com.zallemex.story.mycenter.adapter.MixedListAdapter;
import com.zallemex.story.mycenter.helper.MyCenterDivider;
import com.zallemex.story.mycenter.helper.VipUrls;
import com.zallemex.story.mycenter.vip.VipCenterHolder;

public class VipCenterFragment extends LoadingPtrFragment implements ToolbarHelper.OnMenuItemClickListener {

    /**
     * Header row of the list; it stays null until initView runs, which is why setUserInfo checks
     * it.
     */
    private VipCenterHolder headerView;
    private MixedListAdapter vipAdapter;
    private VipPackageListProvider dataProvider;
    /**
     * Supplies the toolbar that carries the menu; onDestroy releases it.
     */
    private MyCenterDivider toolbarScrollHelper;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getVipAdapter();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getPackageListProvider();
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a repeated onCreate from registering the fragment twice.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        // Null if the view was never built; it is released before super.onDestroy.
        if (toolbarScrollHelper != null) {
            toolbarScrollHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Creates the adapter once and returns the same instance after that; the adapter is built
     * around whatever recyclerView holds at the first call.
     */
    protected MixedListAdapter getVipAdapter() {
        if (vipAdapter == null) {
            vipAdapter = new MixedListAdapter(recyclerView);
        }
        return vipAdapter;
    }

    protected VipPackageListProvider getPackageListProvider() {
        if (dataProvider == null) {
            dataProvider = new VipPackageListProvider();

        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        headerView.setPackages(dataProvider.getPackages());
        headerView.setPrivileges(dataProvider.getSuperiorities());
        vipAdapter.replaceAll(dataProvider.getDisplayItems());

    }

    @Override
    protected void initView(ViewGroup viewGroup, Bundle bundle) {
        if (getContext() != null) {
            mainView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bai_ffffff));
        }
        // recyclerView is assigned before getVipAdapter() below, which hands it to the adapter.
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mtd_view_vip_center_header, recyclerView, false);

        headerView = new VipCenterHolder(getContext(), view);

        getVipAdapter().setHeaderView(headerView);
        toolbarScrollHelper = new MyCenterDivider(getContext(), recyclerView);

        // The fragment's own toolbar is turned off (isSupportToolBar returns false), so menu items
        // go on the toolbar supplied by toolbarScrollHelper.
        ToolbarHelper.addMenuItems(toolbarScrollHelper.getToolbar(), R.layout.mtd_menu_vip_center, this);

        // Fills in user info once at start; later changes arrive through setUserInfo.
        headerView.refreshUserInfo();

    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_vip_center;
    }

    @Override
    protected int getPullMode() {
        return 1;
    }


    @Override
    public void OnMenuItemClick(MenuItemWrapper menuWrapper) {
        // Menu id 1 opens the VIP record screen and id 2 opens the VIP FAQ URL in a web view; any
        // other id is ignored.
        switch (menuWrapper.getMenuId()) {
            case 1:
                UMengEventUtils.onEvent("vip_top_record_click","vip记录");
                StoryNavigator.getInstance().openVipDetail(getContext(),null);
                break;
            case 2:
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.webview.url", VipUrls.getVipProblemUrl());
                StoryNavigator.getInstance().openInterceptWebView(getActivity(), bundle, new int[0]);
                UMengEventUtils.onEvent("vip_top_record_click","vip常见问题");
                break;
            default:
                break;
        }

    }

    @Subscribe(tags = @Tag("tag.current.user.changed"))
    @Keep
    public void setUserInfo(Bundle bundle) {
        if (headerView != null) {
            headerView.refreshUserInfo();
        }
    }

    @Subscribe(tags = @Tag("tag.order.status.success"))
    @Keep
    public void payOrderSuccess(Bundle bundle) {
        // Only goods type 2 updates the VIP state. Missing extras read as 0, false and 0 by Bundle
        // defaults, so a missing type skips the update.
        int type = bundle.getInt("intent.extra.goods.type");
        if (type == 2){
            boolean isVip = bundle.getBoolean("intent.extra.is.vip");
            long vipExpireTime = bundle.getLong("intent.extra.vip.expire.time");
            ConfigManager.getInstance().updateVip(isVip, vipExpireTime);
        }
    }
}
