/*
 * Fills one album row from a `FavoriteResource`. `bind` picks a category label from the numeric
 * type and loads the cover, with an optional GIF. It then writes a 1-based numbered title, the
 * play count (hidden when its text is empty), a formatted resource count, a subtitle and a charge
 * badge. `initView` must have looked up the views before `bind` runs, since `bind` writes into
 * those fields.
 */
package com.zallemex.story.myresource.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.holder.EditItemViewHolder;
import com.zallemex.story.common.util.ImageLoadHelper;
import com.zallemex.story.myresource.model.FavoriteResource;

public class AlbumItemHolder extends EditItemViewHolder {

    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView resCountView;
    private TextView playNumView;
    private View playNumIcon;
    private ImageView specialTypeView;
    private ImageView boutiqueIconView;

    public AlbumItemHolder(Context context, View convertView) {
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
        playNumIcon = findViewById(R.id.iv_play_num_icon);

    }

    public void bind(FavoriteResource favoriteResource, int index) {
        int typeResId;
        // Type 0 gets the book label, 1 audio, 2 video; any other value falls back to the
        // placeholder drawable, so the label view is never left unset.
        switch (favoriteResource.getType()) {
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
                break;
        }
        setImageResource(specialTypeView, typeResId);
        ImageLoadHelper.loadImageWithGif(favoriteResource.getPic(), favoriteResource.getGif(),
                getContext(), coverView);

        // `index` is zero-based, so index 0 with name "Frog" yields "1.Frog".
        setText(titleView, (index + 1) + "." + favoriteResource.getName());
        // The icon and the count text are shown or hidden together, so an icon never appears
        // without a number beside it.
        if (TextUtils.isEmpty(favoriteResource.getPlayNumText())){
            setVisible(playNumIcon, false);
            setVisible(playNumView, false);
        }else {
            setVisible(playNumIcon, true);
            setVisible(playNumView, true);
            setText(playNumView, favoriteResource.getPlayNumText());
        }
        // Inserts the already-formatted resource count into the `album_resource_count_format`
        // string resource.
        setText(resCountView, getContext().getString(R.string.album_resource_count_format, favoriteResource.getFormatResourceNum()));
        setText(subtitleView, favoriteResource.getInstruction());
        // This `ImageLoadHelper` comes from the `helper` package, not the imported `common.util`
        // one, so it is written fully qualified; it sets the badge from the charge value.
        com.zallemex.story.helper.ImageLoadHelper.loadBannerImage(boutiqueIconView, favoriteResource.getCharge());
    }
}
