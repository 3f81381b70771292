/*
 * Shows one story resource as a cover image, a name and a charge badge. initView finds the three
 * views once. bindResource sets all of them from a StoryListItemModel on every call, using a
 * generic placeholder for the cover. The holder keeps no item state and attaches no click
 * handling.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ImageLoadHelper;

public class ResourceItemHolder extends RecyclerQuickViewHolder {

    private ImageView iconView;
    private ImageView boutiqueIcon;
    private TextView nameView;

    public ResourceItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        iconView = (ImageView) findViewById(R.id.iv_resource_icon);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
        nameView = (TextView) findViewById(R.id.tv_resource_name);
    }

    public void bindResource(StoryListItemModel resource){
        setImageUrl(iconView, resource.getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
        setText(nameView, resource.getName());
        ImageLoadHelper.loadBannerImage(boutiqueIcon, resource.getCharge());
    }
}
