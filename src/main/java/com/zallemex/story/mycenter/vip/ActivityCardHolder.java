/*
 * Grid cell for an operations card. initView looks up the icon and title views once, and bindData
 * fills them from a NavigationItem, passing a gray placeholder drawable with the icon address.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.navigation.model.NavigationItem;

/**
 * 运营卡片
 */

public class ActivityCardHolder extends GridViewLayout.GridItemHolder {


    private ImageView activityIcon;
    private TextView activityTitle;

    public ActivityCardHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        activityIcon = (ImageView) findViewById(R.id.iv_activity_icon);
        activityTitle = (TextView) findViewById(R.id.tv_activity_title);
    }

    /**
     * Needs initView to have run first, because it writes to the views found there.
     */
    public void bindData(NavigationItem item){
        activityTitle.setText(item.getTitle());
        setImageUrl(activityIcon, item.getIconUrl(), R.drawable.mtd_drawable_small_imageview_placeholder_gray);
    }
}
