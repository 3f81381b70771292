/*
 * Binds one header menu cell: icon, title and an unread red dot. The dot is hidden first on every
 * bind because holders are reused. It shows again only for type 9 items, and only while
 * UpdateTimeTracker reports any update.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.home.decoration.UpdateTimeTracker;
import com.zallemex.story.home.model.CategoryItem;

public class MenuItemHolder extends GridViewLayout.GridItemHolder {

    private ImageView iconImage;
    private TextView titleText;
    private View redDot;

    public MenuItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        iconImage = (ImageView) findViewById(R.id.iv_home_list_header_gridview_item);
        titleText = (TextView) findViewById(R.id.tv_home_list_header_gridview_item);
        redDot = findViewById(R.id.v_unread_red_dot);
    }

    public void bind(CategoryItem data) {
        // The gray small placeholder shows until the picture loads.
        setImageUrl(iconImage, data.getPic(), R.drawable.mtd_drawable_small_imageview_placeholder_gray);
        titleText.setText(data.getName());
        redDot.setVisibility(View.GONE);
        if (data.getType() == 9) {
            redDot.setVisibility(UpdateTimeTracker.hasAnyUpdate() ? View.VISIBLE : View.GONE);
        }
    }

}
