/*
 * Fills a grid of recharge amount choices, one TubiItemHolder per RechargeOptionModel, each
 * inflated from mtd_view_tbi_amount_cell. The style value set on the adapter is passed to every
 * holder at bind time, together with its option.
 */
package com.zallemex.story.mycenter.adapter;

import android.content.Context;
import android.view.View;

import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.RechargeOptionModel;
import com.zallemex.story.mycenter.vip.TubiItemHolder;

/**
 * 充值数额选择器
 */

public class TubiAmountAdapter extends GridViewLayout.GridViewLayoutAdapter<RechargeOptionModel> {
    /**
     * Stays 0 until setStyle is called. setStyle only stores the value, so cells that are already
     * bound keep the style they were given.
     */
    private int style;
    public void setStyle(int style){
        this.style = style;
    }
    public TubiAmountAdapter(Context context) {
        super(context);
    }

    @Override
    protected GridViewLayout.GridViewLayoutViewHolder onCreateView(View convertView) {
        return createHolder(convertView);
    }

    @Override
    protected void onBindView(GridViewLayout.GridViewLayoutViewHolder holder, int position) {
        bindItem((TubiItemHolder) holder,position);
    }

    protected TubiItemHolder createHolder(View convertView) {
        return new TubiItemHolder(getContext(), convertView);
    }

    protected void bindItem(TubiItemHolder holder, final int position) {
        holder.bindData(getData().get(position),style);
    }

    @Override
    protected int getItemLayoutID() {
        return R.layout.mtd_view_tbi_amount_cell;
    }
}
