/*
 * Lists VIP orders in a RecyclerView: each row is a VipOrderViewHolder inflated from
 * mtd_cell_vip_order_detail and bound to an OrderBean from the adapter's data. Creation and
 * binding both pass through the protected createHolder and bindItem, so a subclass can swap either
 * step.
 */
package com.zallemex.story.mycenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.OrderBean;
import com.zallemex.story.mycenter.vip.VipOrderViewHolder;

/**
 * vip订单
 */

public class VipOrderAdapter extends RecyclerQuickAdapter {

    public VipOrderAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getViewType(int position) {
        // Every row is type 0, so one holder class and the single layout from getItemLayoutID
        // serve all rows.
        return 0;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
        return createHolder(convertView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean hasLoadedData) {
        // The cast holds because createItemViewHolder only creates VipOrderViewHolder.
        bindItem((VipOrderViewHolder)holder,position,viewType,hasLoadedData);
    }


    protected VipOrderViewHolder createHolder(View convertView, int viewType) {
        return new VipOrderViewHolder(getContext(), convertView);
    }

    protected void bindItem(VipOrderViewHolder holder, int position, int viewType, boolean hasLoadedData) {
        holder.bindData((OrderBean) getData().get(viewType));
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_cell_vip_order_detail;
    }
}
