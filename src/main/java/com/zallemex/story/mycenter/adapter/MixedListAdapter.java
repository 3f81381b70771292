/*
 * Shows a mixed list of VIP sections in one RecyclerView. getViewType maps each data entry to a
 * type by its class, createItemViewHolder builds the matching holder, and onBindItemViewHolder
 * casts both holder and entry back to that pairing. SectionHolderModel entries go to
 * VipPrivilegeSectionHolder as type 0 and SectionModel entries go to VipSectionHolder as type 1.
 * All cells share one item layout.
 */
package com.zallemex.story.mycenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.models.BaseModel;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.SectionHolderModel;
import com.zallemex.story.mycenter.pay.SectionModel;
import com.zallemex.story.mycenter.vip.VipPrivilegeSectionHolder;
import com.zallemex.story.mycenter.vip.VipSectionHolder;

public class MixedListAdapter extends RecyclerQuickAdapter<BaseModel,RecyclerQuickViewHolder>{

    public MixedListAdapter(RecyclerView view) {
        super(view);
    }


    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
        RecyclerQuickViewHolder holder;
        switch (viewType){
            case 0:
                holder = new VipPrivilegeSectionHolder(getContext(), convertView);
                break;
            case 1:
                holder = new VipSectionHolder(getContext(), convertView);
                break;
            // Unknown types fall back to the privilege holder, which matches getViewType's
            // fallback of 0.
            default:
                holder = new VipPrivilegeSectionHolder(getContext(), convertView);
                break;
        }
        return holder;
    }

    @Override
    protected int getViewType(int position) {
        BaseModel object = getData().get(position);
        // SectionHolderModel is tested first, so an object that is both classes is typed 0.
        if(object instanceof SectionHolderModel){
            return 0;
        }else if(object instanceof SectionModel){
            return 1;
        }
        return 0;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean hasLoadedData) {
        // The switch uses getItemViewType(position), and the cast in each branch must match the
        // holder that createItemViewHolder built for that type.
        switch (getItemViewType(position)){
            case 0:
                ((VipPrivilegeSectionHolder)holder).bindData((SectionHolderModel) getData().get(viewType));
                break;
            case 1:
                ((VipSectionHolder)holder).bindData((SectionModel) getData().get(viewType));
                break;
            default:
                break;
        }
    }



    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_layout_common_item_recyclerview;
    }
}
