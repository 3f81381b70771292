/*
 * Displays one TagItem as a single image in a recycler row: initView looks up the image view once,
 * and each bindData call loads the tag's picture URL into it with a default cartoon drawable
 * passed alongside.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.TagItem;

public class CartoonViewHolder extends RecyclerQuickViewHolder {
    private ImageView cartoonImage;

    public CartoonViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void initView() {
        cartoonImage = (ImageView) findViewById(R.id.iv_image);

    }

    public void bindData(TagItem tagItem) {
        setImageUrl(cartoonImage, tagItem.getPic(), R.mipmap.mtd_png_home_cartoon_default);
    }
}
