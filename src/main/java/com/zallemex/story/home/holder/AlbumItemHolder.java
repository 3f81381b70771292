/*
 * Binds one album or book card. bind picks the cover picture and its aspect ratio from the item's
 * class and list position, fills the title and subtitle, then shows either a play icon or a
 * resource count, plus a charge badge. initView must run before bind, because bind writes into the
 * cached views and the cover's layout params.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.util.ImageLoadHelper;
import com.zallemex.story.home.model.BookItem;
import com.zallemex.story.home.model.CommonItemModel;
import com.zallemex.story.home.model.EntryItem;

public class AlbumItemHolder extends RecyclerQuickViewHolder {

    protected ImageView coverImage;
    protected TextView resCountText;
    protected ImageView playIcon;
    protected TextView titleText;
    protected TextView subtitleText;
    protected ImageView boutiqueIcon;
    /**
     * Taken once in initView, so that bind can change the cover's dimensionRatio in place on every
     * rebind.
     */
    protected ConstraintLayout.LayoutParams coverLayoutParams;

    public AlbumItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        coverImage = (ImageView) findViewById(R.id.iv_image);
        resCountText = (TextView) findViewById(R.id.tv_res_count);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        titleText = (TextView) findViewById(R.id.tv_title);
        subtitleText = (TextView) findViewById(R.id.tv_subtitle);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
        coverLayoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
    }

    public void bind(BookItem data, int position) {
        // EntryItem and CommonItemModel always use the square picture with a 1:1 dimensionRatio.
        if (data instanceof EntryItem) {
            ImageLoadHelper.loadImage(data.getPic(), getContext(), coverImage);
            coverLayoutParams.dimensionRatio = "H,1:1";
        } else if (data instanceof CommonItemModel) {
            ImageLoadHelper.loadImage(data.getPic(), getContext(), coverImage);
            coverLayoutParams.dimensionRatio = "H,1:1";
        } else {
            // Only plain BookItems reach here. The one at position 0 gets the wide rectangle
            // picture, where "H,328:143" makes ConstraintLayout derive the height from the width,
            // so a 328-wide cover is 143 tall. Later positions are square.
            if (position == 0) {
                ImageLoadHelper.loadImage(data.getRectPic(), getContext(), coverImage);
                coverLayoutParams.dimensionRatio = "H,328:143";
            } else {
                ImageLoadHelper.loadImage(data.getPic(), getContext(), coverImage);
                coverLayoutParams.dimensionRatio = "H,1:1";
            }
        }
        setText(titleText, data.getName());
        setText(subtitleText, data.getSubtitle());
        // Item type 1 swaps the count for the play icon. Both branches set both visibilities
        // because a recycled holder keeps the previous item's state.
        if (data.getItemType() == 1) {
            resCountText.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
        } else {
            resCountText.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            resCountText.setText(getContext().getString(R.string.album_resource_count_format, data.getSourceNum()));
        }
        // This call is fully qualified because the simple name ImageLoadHelper already means the
        // common.util class imported above.
        com.zallemex.story.helper.ImageLoadHelper.loadBannerImage(boutiqueIcon, data.getCharge());
    }

}
