/*
 * Binds one resource into a list row and highlights it when it is the resource that
 * VideoPlayerManager reports as playing. initView caches the title, cover, lock and badge views.
 * Each bind call then sets every one of them from the model, so a reused row shows no state left
 * over from an earlier item.
 */
package com.zallemex.story.video.items;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.RoundImageView;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.videoplayer.VideoPlayerManager;

/**
 * 分区专辑：资源
 */
public class VideoViewHolder extends RecyclerQuickViewHolder {

    private TextView title;
    private RoundImageView cover;
    private View lockIcon;
    private ImageView boutiqueIcon;

    public VideoViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.tv_video_title);
        cover = (RoundImageView) findViewById(R.id.iv_video_cover);
        lockIcon = findViewById(R.id.iv_resource_lock);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
    }

    public void bind(StoryListItemModel model) {
        setImageUrl(cover, model.getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
        title.setText(model.getName());
        // The border and title colors are reset to their defaults before the playing check.
        // Without this, a recycled row that was once highlighted would keep the primary color for
        // a different resource.
        cover.setBorderColor(ContextCompat.getColor(getContext(), R.color.transparent));
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.hui_494949));
        // 高亮当前正在播放的资源
        if (model.getResourceId().equals(VideoPlayerManager.getInstance().getPlayingResourceId())) {
            cover.setBorderColor(ContextCompat.getColor(getContext(), R.color.defaultAppPrimaryColor));
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.defaultAppPrimaryColor));
        }
        // The lock view's visibility follows model.isFree() directly.
        setVisible(lockIcon, model.isFree());
        ImageLoadHelper.loadBannerImage(boutiqueIcon, model.getCharge());
    }

}
