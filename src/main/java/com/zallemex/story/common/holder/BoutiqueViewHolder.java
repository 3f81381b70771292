/*
 * Binds a list item into a card that loads the item's image URL into the logo view, with a
 * placeholder drawable, and passes the item's charge value to ImageLoadHelper.loadBannerImage for
 * the icon view. initView looks up the three image views, bind fills them, and onViewRecycled
 * cancels their Glide loads.
 */
package com.zallemex.story.common.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ImageLoadHelper;

/**
 * 精品专区
 *
 */
public class BoutiqueViewHolder extends SimpleViewHolder {
    ImageView logoView;
    ImageView logoTagView;
    ImageView boutiqueIconView;

    public BoutiqueViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        logoView = (ImageView) findViewById(R.id.logo_image);
        logoTagView = (ImageView) findViewById(R.id.logo_image_tag);
        boutiqueIconView = (ImageView) findViewById(R.id.iv_boutique_icon);
    }

    @Override
    public void bind(StoryListItemModel itemModel) {
        setImageUrl(logoView, itemModel.getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
        ImageLoadHelper.loadBannerImage(boutiqueIconView, itemModel.getCharge());
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Clearing each view cancels its pending Glide request, so a late load for the old item
        // cannot land in a reused holder.
        Glide.clear(logoView);
        Glide.clear(logoTagView);
        Glide.clear(boutiqueIconView);
    }
}
