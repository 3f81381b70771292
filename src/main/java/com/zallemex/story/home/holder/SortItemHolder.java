/*
 * Binds one hot-category grid cell by loading its picture as a bitmap into the icon, with a plain
 * color placeholder and no load animation.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.home.model.SectionItemModel;

public class SortItemHolder extends GridViewLayout.GridItemHolder {

    private ImageView sortIcon;

    public SortItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        sortIcon = (ImageView) findViewById(R.id.iv_rec_sort);
    }

    public void bind(SectionItemModel data) {
        ImageProvide.with(getContext()).load(data.getPic()).asBitmap()
                .placeholder(R.color.hui_f1f1f1)
                .animate(false)
                .into(sortIcon);
    }

}
