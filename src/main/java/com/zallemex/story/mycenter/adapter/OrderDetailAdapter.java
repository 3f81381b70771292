/*
 * Shows order details as a RecyclerView list in which every row is an OrderHolder, inflated from
 * mtd_view_order_detail and bound to an OrderModel from the adapter's data. With a single view
 * type, createHolder and bindItem are the two protected points a subclass can override to change
 * how rows are built or filled.
 */
package com.zallemex.story.mycenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.OrderModel;
import com.zallemex.story.mycenter.vip.OrderHolder;

/**
 * 订单详情
 */

public class OrderDetailAdapter extends RecyclerQuickAdapter {

    public OrderDetailAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }
    @Override
    protected int getViewType(int position) {
        // A constant 0 means every row reuses the same holder class and layout.
        return 0;
    }
    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
        return createHolder(convertView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean hasLoadedData) {
        bindItem((OrderHolder)holder,position,viewType,hasLoadedData);
    }


    protected OrderHolder createHolder(View convertView, int viewType) {
        return new OrderHolder(getContext(), convertView);
    }

    protected void bindItem(OrderHolder holder, int position, int viewType, boolean hasLoadedData) {
        holder.bindData((OrderModel) getData().get(viewType));
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_view_order_detail;
    }
}
