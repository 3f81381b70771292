/*
 * Shows a pull-to-refresh list of VIP order entries, built the same way as the coin detail screen.
 * A lazily created VipOrderAdapter and VipOrderListProvider are handed to the LoadingPtrFragment
 * base through getAdapter and getPageDataProvider, and onDataSetChanged replaces the adapter's
 * contents with the provider's orders. initView attaches a contact-service footer, and the empty
 * state opens a mini program with this screen's own source tag.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.mycenter.account.VipOrderListProvider;
import com.zallemex.story.mycenter.adapter.VipOrderAdapter;
import com.zallemex.story.mycenter.vip.ContactServiceHolder;
import com.zallemex.story.mycenter.widget.EmptyStateView;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;

/**
 * VIP订单记录
 */
public class VipRecordFragment extends LoadingPtrFragment {
    /**
     * onDataSetChanged reads both fields directly, so the lazy getters must have run before it.
     */
    private VipOrderAdapter vipAdapter;
    private VipOrderListProvider vipDataProvider;

    /**
     * Returns the adapter that getVipAdapter creates lazily.
     */
    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getVipAdapter();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle("VIP记录");
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    protected RecyclerQuickAdapter getVipAdapter() {
        if (vipAdapter == null) {
            // Captures recyclerView, which initView assigns before its first call to this getter.
            vipAdapter = new VipOrderAdapter(recyclerView);
        }
        return vipAdapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (vipDataProvider == null) {
            vipDataProvider = new VipOrderListProvider();
        }
        return vipDataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Replaces the whole list with the provider's current orders rather than appending.
        vipAdapter.replaceAll(vipDataProvider.getOrders());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        mainView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bai_ffffff));
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The parent is given only for layout params; attachToRoot false leaves adding the view to
        // the adapter's footer slot.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.mtd_view_tbi_detail_footer, recyclerView, false);
        ContactServiceHolder contactServiceHolder = new ContactServiceHolder(getContext(), footerView);
        getVipAdapter().setFooterView(contactServiceHolder);
    }

    @Override
    protected EmptyView onCreateEmptyView() {
        return new EmptyStateView(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMiniProgramAction wechatMiniProgramAction = new WechatMiniProgramAction(getContext());
                // A source tag distinct from the one CoinDetailFragment passes, marking this
                // list's empty state as the entry point.
                wechatMiniProgramAction.openMiniProgram("vip订单明细底部");
            }
        });
    }

    @Override
    protected boolean supportsNoMoreFooter() {
        // Opts this list out of the base class's no-more footer.
        return false;
    }
}
