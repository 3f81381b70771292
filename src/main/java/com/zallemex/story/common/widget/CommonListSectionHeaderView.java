/*
 * A section header row inflated from a layout with an icon, a title and a "more" icon. The icon
 * starts as a gray placeholder and can be replaced from a resource or loaded from a url. Clicks on
 * the more icon go to a listener that can be set at any time, because the field is read at click
 * time.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;

public class CommonListSectionHeaderView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private ImageView moreView;
    private LinearLayout contentWrapper;
    private OnMoreViewClickListener moreClickListener;

    public CommonListSectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without attaching, then added below with match-parent width and wrap-content
        // height.
        View contentView = LayoutInflater.from(context).inflate(R.layout.mtd_view_common_list_section_header, this, false);
        contentWrapper = (LinearLayout) contentView.findViewById(R.id.section_content_wrapper);
        iconView = (ImageView) contentView.findViewById(R.id.section_icon_iv);
        titleView = (TextView) contentView.findViewById(R.id.section_title_tv);
        moreView = (ImageView) contentView.findViewById(R.id.iv_section_more_icon);
        // The listener field is read on each click, so setting it after construction works, and
        // with no listener the click is ignored.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(v);
                }
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        setSectionIconResource(R.drawable.mtd_drawable_small_imageview_placeholder_gray);
    }

    public interface OnMoreViewClickListener {
        void onMoreClick(View v);
    }

    public void setOnMoreViewClickListener(OnMoreViewClickListener listener) {
        moreClickListener = listener;
    }

    /**
     * Uses the same gray placeholder as the initial icon.
     */
    public void setSectionIconUrl(String imageUrl) {
        loadSectionIcon(imageUrl, R.drawable.mtd_drawable_small_imageview_placeholder_gray);
    }

    public void loadSectionIcon(String imageUrl, int placeholderRes) {
        loadImage(iconView, imageUrl, placeholderRes);
    }

    public void setSectionIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setSectionTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSectionMoreResource(int resId) {
        moreView.setImageResource(resId);
    }

    public void setMoreVisible(boolean visible) {
        moreView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void loadImage(ImageView imageView, String path, int placeholderRes) {
        // A null or empty path loads nothing, and the view keeps the image it already shows, such
        // as the initial placeholder.
        if (imageView != null && !TextUtils.isEmpty(path)) {
            ImageProvide
                    .with(getContext())
                    .load(path)
                    .asBitmap()
                    .placeholder(placeholderRes)
                    .into(imageView);
        }
    }
}
