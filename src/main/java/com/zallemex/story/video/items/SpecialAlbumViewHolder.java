/*
 * Binds one album card into a list row. initView looks up the cover, title, count and badge views
 * once, and bind fills them from a StoryCard each time the row is shown, so bind depends on
 * initView having run first.
 */
package com.zallemex.story.video.items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.model.StoryCard;

/**
 * 分区专辑：专辑
 */

public class SpecialAlbumViewHolder extends RecyclerQuickViewHolder {

    private ImageView specialIcon;
    private TextView specialTitle;
    private TextView specialCount;
    private ImageView boutiqueIcon;

    public SpecialAlbumViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        specialIcon = (ImageView) findViewById(R.id.iv_special_icon);
        specialTitle = (TextView) findViewById(R.id.tv_special_title);
        specialCount = (TextView) findViewById(R.id.tv_special_spare);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
    }

    public void bind(StoryCard card) {
        setImageUrl(specialIcon, card.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        setText(specialTitle, card.getName());
        // The count line is built by formatting the card's source number into the
        // album_resource_count_format string resource.
        setText(specialCount, getContext().getString(R.string.album_resource_count_format, card.getSourceNum()));
        // ImageLoadHelper picks the badge image from the card's charge value.
        ImageLoadHelper.loadBannerImage(boutiqueIcon, card.getCharge());
    }

}
