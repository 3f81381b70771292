/*
 * Shows an item's name in a text view and loads its image URL into the logo view with a
 * placeholder drawable; initView looks up the views, bind fills them, and onViewRecycled cancels
 * Glide work on both image views.
 */
package com.zallemex.story.common.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;

public class TextImageViewHolder extends SimpleViewHolder {
    TextView nameView;
    ImageView logoView;
    ImageView logoTagView;

    public TextImageViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        this.nameView = (TextView) findViewById(R.id.name);
        this.logoView = (ImageView) findViewById(R.id.logo_image);
        this.logoTagView = (ImageView) findViewById(R.id.logo_image_tag);
    }

    @Override public void bind(StoryListItemModel itemModel) {
        nameView.setText(itemModel.getName());
        setImageUrl(logoView,itemModel.getImageUrl(),R.drawable.mtd_patch_imageview_placeholder);

    }

    @Override public void onViewRecycled() {
        super.onViewRecycled();
        // Cancelling here stops a load started for the previous item from finishing into this
        // reused view.
        Glide.clear(logoView);
        Glide.clear(logoTagView);
    }

}
