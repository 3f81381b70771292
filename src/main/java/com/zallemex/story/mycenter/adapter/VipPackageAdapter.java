/*
 * Fills a grid of VIP packages, one VipPackageViewHolder per VipPackage, each inflated from
 * mtd_cell_vip_package. Each holder receives its own position together with the adapter's current
 * selectedIndex.
 */
package com.zallemex.story.mycenter.adapter;

import android.content.Context;
import android.view.View;

import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.VipPackage;
import com.zallemex.story.mycenter.vip.VipPackageViewHolder;

/**
 * vip礼包
 */

public class VipPackageAdapter extends GridViewLayout.GridViewLayoutAdapter {

    /**
     * Starts at 0, so position 0 is the selected index until setSelectedIndex changes it.
     */
    private int selectedIndex;

    public VipPackageAdapter(Context context) {
        super(context);
    }

    @Override
    protected GridViewLayout.GridViewLayoutViewHolder onCreateView(View convertView) {
        return createHolder(convertView);
    }

    @Override
    protected void onBindView(GridViewLayout.GridViewLayoutViewHolder holder, int position) {
        bindItem((VipPackageViewHolder)holder, position);
    }

    protected VipPackageViewHolder createHolder(View convertView) {
        return new VipPackageViewHolder(getContext(), convertView);
    }


    protected void bindItem(VipPackageViewHolder holder, int position) {
        holder.bindData((VipPackage) getData().get(position),position,selectedIndex);
    }


    /**
     * Only stores the index; cells that are already bound keep the value they were given until
     * they are bound again.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected int getItemLayoutID() {
        return R.layout.mtd_cell_vip_package;

    }
}
