/*
 * Shows a pull-to-refresh list of order entries. getAdapter and getPageDataProvider hand the
 * LoadingPtrFragment base a lazily created OrderDetailAdapter and OrderListProvider, and
 * onDataSetChanged copies the provider's orders into the adapter wholesale. initView sets up the
 * RecyclerView and attaches a contact-service footer, while the empty state launches
 * WechatMiniProgramAction with a source tag when clicked.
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
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.mycenter.account.OrderListProvider;
import com.zallemex.story.mycenter.adapter.OrderDetailAdapter;
import com.zallemex.story.mycenter.vip.ContactServiceHolder;
import com.zallemex.story.mycenter.widget.EmptyStateView;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;

/**
 * T币明细
 */
public class CoinDetailFragment extends LoadingPtrFragment {
    /**
     * Created lazily; onDataSetChanged reads these fields directly, so it relies on both getters
     * having run first.
     */
    private OrderDetailAdapter coinAdapter;
    private OrderListProvider coinDataProvider;

    /**
     * Returns the adapter that getCoinAdapter creates lazily. getPageDataProvider likewise returns
     * the provider that getOrderListProvider creates lazily.
     */
    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getCoinAdapter();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getOrderListProvider();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle("T币明细");
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    protected OrderDetailAdapter getCoinAdapter() {
        if (coinAdapter == null) {
            // The adapter captures recyclerView when built; initView assigns recyclerView before
            // calling this getter, so that first call gets the real view.
            coinAdapter = new OrderDetailAdapter(recyclerView);
        }
        return coinAdapter;
    }

    protected OrderListProvider getOrderListProvider() {
        if (coinDataProvider == null) {
            coinDataProvider = new OrderListProvider();
        }
        return coinDataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // replaceAll swaps in the provider's full current order list rather than appending a page.
        coinAdapter.replaceAll(coinDataProvider.getOrders());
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
        // Inflated with recyclerView as parent only for layout params and not attached; the
        // adapter's footer slot takes it through ContactServiceHolder.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.mtd_view_tbi_detail_footer, recyclerView, false);
        ContactServiceHolder contactServiceHolder = new ContactServiceHolder(getContext(), footerView);
        getCoinAdapter().setFooterView(contactServiceHolder);
    }

    @Override
    protected EmptyView onCreateEmptyView() {
        return new EmptyStateView(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMiniProgramAction wechatMiniProgramAction = new WechatMiniProgramAction(getContext());
                // The string tags this entry point; VipRecordFragment passes a different one.
                wechatMiniProgramAction.openMiniProgram("T币明细无数据");
            }
        });
    }

    @Override
    protected boolean supportsNoMoreFooter() {
        // Returning false opts this list out of the base class's no-more footer.
        return false;
    }
}
