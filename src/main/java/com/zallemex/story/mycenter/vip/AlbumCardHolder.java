/*
 * Binds a BookItem into the inherited album card views: cover, title, subtitle, either the
 * resource count or the play icon, and a badge chosen from the charge value. bindAlbumAt is for
 * grid positions and widens the first card when the count is odd. bindAlbum always uses a square
 * cover.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.holder.AlbumItemHolder;
import com.zallemex.story.home.model.BookItem;

public class AlbumCardHolder extends AlbumItemHolder {

    public AlbumCardHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public void bindAlbumAt(BookItem bookItem, int position, int itemCount) {
        // 数量为单数时第一个卡片使用宽图
        if (position == 0 && itemCount % 2 == 1) {
            // Example: with 5 items, position 0 gives 5 % 2 == 1, so it loads the rectangular
            // picture with a 328:143 ratio. Every other position, and every position in an even
            // list, gets the square picture.
            com.zallemex.story.common.util.ImageLoadHelper.loadImageFitCenter(bookItem.getRectPic(), getContext(), coverImage,
                    R.drawable.mtd_patch_imageview_placeholder);
            coverLayoutParams.dimensionRatio = "H,328:143";
        } else {
            com.zallemex.story.common.util.ImageLoadHelper.loadImageFitCenter(bookItem.getPic(), getContext(), coverImage,
                    R.drawable.mtd_patch_imageview_placeholder);
            coverLayoutParams.dimensionRatio = "H,1:1";
        }
        setText(titleText, bookItem.getName());
        setText(subtitleText, bookItem.getSubtitle());

        // Type 1 shows only the play icon. Any other type shows the count formatted from
        // getSourceNum and hides the icon. Both visibilities are set on each bind, so a recycled
        // card never keeps the old state.
        if (bookItem.getType() == 1) {
            resCountText.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
        } else {
            resCountText.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            resCountText.setText(getContext().getString(R.string.album_resource_count_format,
                    bookItem.getSourceNum()));
        }
        int special = bookItem.getCharge();
        ImageLoadHelper.loadBannerImage(boutiqueIcon, special);
    }

    public void bindAlbum(BookItem bookItem) {
        // Loads the square picture through loadImage with no placeholder argument and never uses
        // the rectangular picture.
        com.zallemex.story.common.util.ImageLoadHelper.loadImage(bookItem.getPic(), getContext(), coverImage);
        coverLayoutParams.dimensionRatio = "H,1:1";
        setText(titleText, bookItem.getName());
        setText(subtitleText, bookItem.getSubtitle());

        if (bookItem.getType() == 1) {
            resCountText.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
        } else {
            resCountText.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            resCountText.setText(getContext().getString(R.string.album_resource_count_format,
                    bookItem.getSourceNum()));
        }
        int special = bookItem.getCharge();
        ImageLoadHelper.loadBannerImage(boutiqueIcon, special);
    }
}
