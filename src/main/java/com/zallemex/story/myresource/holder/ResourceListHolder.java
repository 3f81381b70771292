/*
 * Fills one list row from a `StoryCard`. It sets a category label chosen by type and loads the
 * cover with an optional GIF. It also writes a 1-based numbered title, the source count, the
 * formatted play number, the subtitle and a charge badge. Unlike the album row, the play number is
 * always set and there is no play icon to hide.
 */
package com.zallemex.story.myresource.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.util.ImageLoadHelper;
import com.zallemex.story.home.model.StoryCard;

public class ResourceListHolder extends RecyclerQuickViewHolder {

    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView resCountView;
    private TextView playNumView;
    private ImageView specialTypeView;
    private ImageView boutiqueIconView;

    public ResourceListHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        coverView = (ImageView) findViewById(R.id.iv_cover);
        specialTypeView = (ImageView) findViewById(R.id.iv_special_type);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        resCountView = (TextView) findViewById(R.id.tv_res_count);
        playNumView = (TextView) findViewById(R.id.tv_play_num);
        boutiqueIconView = (ImageView) findViewById(R.id.iv_boutique_icon);

    }

    public void bind(StoryCard storyCard, int index) {
        int typeResId;
        // Same mapping as the album row: 0 book, 1 audio, 2 video, anything else the placeholder
        // drawable.
        switch (storyCard.getType()) {
            case 0:
                typeResId = R.mipmap.mtd_png_category_label_book;
                break;
            case 1:
                typeResId = R.mipmap.mtd_png_category_label_audio;
                break;
            case 2:
                typeResId = R.mipmap.mtd_png_category_label_video;
                break;
            default:
                typeResId = R.drawable.mtd_patch_imageview_placeholder;
        }
        setImageResource(specialTypeView, typeResId);
        ImageLoadHelper.loadImageWithGif(storyCard.getPic(), storyCard.getGif(),
                getContext(), coverView);

        // A zero-based `index` of 4 with name "Moon" gives "5.Moon".
        setText(titleView, (index + 1) + "." + storyCard.getName());
        // The raw source count is formatted into the `album_resource_count_format` string
        // resource.
        setText(resCountView, getContext().getString(R.string.album_resource_count_format, storyCard.getSourceNum()));
        setText(playNumView, storyCard.getFormattedPlayNum());
        setText(subtitleView, storyCard.getSubtitle());
        // The fully qualified name selects the `helper` package's loader, which sets the badge
        // image from the charge value.
        com.zallemex.story.helper.ImageLoadHelper.loadBannerImage(boutiqueIconView, storyCard.getCharge());
    }

}
