/*
 * Binds a story list item to the views of one row and shows whether that item is the one
 * ListenManager currently has. The constructor finds the child views and sets up the looping
 * Lottie animation and click forwarding; the audio, book, animation and shadow views may be absent
 * and are null-checked before use. bind or bindWithIndex stores the item that refreshPlayingState
 * later compares by resource id, and until one of them has run, refreshPlayingState does nothing.
 * The static helpers chain item type to view type (resolvePlayType), view type to layout
 * (getLayoutRes) and view type to holder class (createItemView).
 */
package com.zallemex.story.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.holder.DisabledViewHolder;
import com.zallemex.story.common.holder.IndexedViewHolder;
import com.zallemex.story.common.holder.ProxyViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.listen.service.ListenManager;

/**
 * 资源列表卡片辅助类
 *
 * 封装资源列表item的显示和响应逻辑。
 */

public class ResourceViewHolder {
    public final ImageView icon;
    public final TextView titleView;
    public final TextView listenNumView;

    private final ImageView audioPlayView;
    private final ImageView bookPlayView;
    private final ImageView boutiqueIconView;
    private final LottieAnimationView playingAnimation;
    private final View audioShadowView;

    /**
     * Set after construction; the click handlers read these fields at click time, so a click
     * before they are set does nothing.
     */
    private View.OnClickListener bookPlayListener, audioPlayListener;

    private StoryListItemModel resource;

    private Context context;

    public ResourceViewHolder(Context context, View itemView) {
        this.context = context;
        icon = itemView.findViewById(R.id.iv_resource_icon);
        titleView = itemView.findViewById(R.id.tv_resource_title);
        listenNumView = itemView.findViewById(R.id.tv_resource_listen_num);
        audioPlayView = itemView.findViewById(R.id.iv_audio_play);
        bookPlayView = itemView.findViewById(R.id.iv_book_play);
        boutiqueIconView = itemView.findViewById(R.id.iv_boutique_icon);
        playingAnimation = itemView.findViewById(R.id.v_playing_animation);
        audioShadowView = itemView.findViewById(R.id.iv_audio_shadow);

        if (playingAnimation != null) {
            // Loads the animation and its images from app assets at 30% scale and repeats it until
            // cancelAnimation is called.
            playingAnimation.setImageAssetsFolder("animation/audio_play_red/images");
            playingAnimation.setAnimation("animation/audio_play_red/play_loading.json");
            playingAnimation.setScale(0.3f);
            playingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        }

        if (audioPlayView != null) {
            audioPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioPlayListener != null) {
                        audioPlayListener.onClick(v);
                        // The event is recorded only when a listener actually handled the click;
                        // the book button does the same in onBookPlayClicked.
                        UMengEventUtils.onEvent("list_quick_click", "右侧快捷播放");
                    }
                }
            });
        }

        if (bookPlayView != null) {
            bookPlayView.setOnClickListener(v -> onBookPlayClicked(v));
        }

        // Placeholder shown until bind loads the real image.
        icon.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
    }

    private void onBookPlayClicked(View view) {
        if (bookPlayListener != null) {
            bookPlayListener.onClick(view);
            UMengEventUtils.onEvent("list_quick_click", "右侧快捷播放");
        }
    }

    public void bind(StoryListItemModel item) {
        // Remembered for refreshPlayingState, which matches it against the current ListenManager
        // item.
        resource = item;

        ImageProvide.with(context).load(item.getImageUrl())
                .asBitmap().placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .into(icon);

        titleView.setText(item.getName());
        listenNumView.setText(item.getFormattedWatchNum());

        ImageLoadHelper.loadBannerImage(boutiqueIconView, item.getCharge());
    }

    /**
     * 绑定数据，标题前加上序号
     */
    public void bindWithIndex(StoryListItemModel item, int position) {
        resource = item;

        ImageProvide.with(context).load(item.getImageUrl())
                .asBitmap().placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .into(icon);

        // position is zero-based, so position 0 shows as "1." followed by the name.
        titleView.setText((position + 1) + "." + item.getName());
        listenNumView.setText(item.getFormattedWatchNum());

        ImageLoadHelper.loadBannerImage(boutiqueIconView, item.getCharge());
    }

    /**
     * Clears the icon's image request and stops any running animation.
     */
    public void recycle() {
        ImageProvide.clear(icon);
        if (playingAnimation != null) {
            playingAnimation.cancelAnimation();
        }
    }

    /**
     * 根据播放资源类型获取布局类型
     */
    public static int resolvePlayType(StoryListItemModel item, int bookItem, int audioItem) {
        // Type 0 always gives 100 and unknown types give 99, which getLayoutRes maps to the book
        // and empty layouts; types 1 and 2 return the caller's own view types.
        switch (item.getType()) {
            case 0:
                return 100;
            case 1:
                return audioItem;
            case 2:
                return bookItem;
            default:
                return 99;
        }
    }

    /**
     * 根据view类型创建holder
     */
    public static IndexedViewHolder createItemView(Context context, View view, int viewType) {
        // Only view type 99 gets a DisabledViewHolder; every other view type is passed to
        // ProxyViewHolder along with the type.
        switch (viewType) {
            case 99:
                return new DisabledViewHolder(context, view);
            default:
                return new ProxyViewHolder(context, view, viewType);
        }
    }

    public void refreshPlayingState() {
        // Does nothing when there is no ListenManager, no current item or no bound item.
        if (ListenManager.getInstance() == null) {
            return;
        }

        StoryListItemModel playingItem = ListenManager.getInstance().getCurrentItem();
        if (playingItem == null || resource == null) {
            return;
        }

        boolean playing = playingItem.getResourceId().equals(resource.getResourceId());
        if (playing) {
            setPlayingVisible(true);
            // Loading counts as active, so the button is selected and the animation runs while the
            // current item is still loading.
            if (ListenManager.getInstance().isLoading()
                    || ListenManager.getInstance().isPlaying()) {
                setPlaySelected(true);
                setAnimationPlaying(true);
            } else {
                setPlaySelected(false);
                setAnimationPlaying(false);
            }
        } else {
            // Rows for other items hide the indicator and stop the animation, which undoes an
            // earlier playing state when the current item changes.
            setPlayingVisible(false);
            setAnimationPlaying(false);
            setPlaySelected(false);
        }
    }

    private void setPlaySelected(boolean selected) {
        if (audioPlayView == null) {
            return;
        }
        audioPlayView.setSelected(selected);
    }

    private void setPlayingVisible(boolean visible) {
        // Needs both the animation and the shadow view; a row lacking either also keeps its title
        // color unchanged.
        if (playingAnimation == null || audioShadowView == null) {
            return;
        }

        if (visible) {
            playingAnimation.setVisibility(View.VISIBLE);
            audioShadowView.setVisibility(View.VISIBLE);

            // The title color marks the current item, and the else branch restores the other color
            // for rows that are not current.
            titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.hong_fc4b5a));
        } else {
            playingAnimation.setVisibility(View.GONE);
            audioShadowView.setVisibility(View.GONE);

            titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.hui_494949));
        }
    }

    private void setAnimationPlaying(boolean playing) {
        if (playingAnimation == null || audioShadowView == null) {
            return;
        }

        if (playing) {
            playingAnimation.playAnimation();
        } else {
            playingAnimation.cancelAnimation();
        }
    }

    public void setAudioPlayListener(View.OnClickListener rightAudioPlayListener) {
        this.audioPlayListener = rightAudioPlayListener;
    }

    public void setBookPlayListener(View.OnClickListener rightBookPlayListener) {
        this.bookPlayListener = rightBookPlayListener;
    }

    /**
     * 播放按钮是否可用
     */
    public void setPlayEnabled(boolean enabled) {
        // Both quick-play buttons are toggled together, each only when it is present in this
        // layout.
        if (audioPlayView != null) {
            audioPlayView.setEnabled(enabled);
        }

        if (bookPlayView != null) {
            bookPlayView.setEnabled(enabled);
        }
    }

    public static int getLayoutRes(int type) {
        // Type 99 and any unlisted value share the empty layout, so an unrecognized type still
        // gets a row.
        switch (type) {
            case 102:
                return R.layout.mtd_recyclerview_resource_list_item_audio_wiki;
            case 100:
                return R.layout.mtd_recyclerview_common_resource_list_book_item;
            case 101:
                return R.layout.mtd_recyclerview_common_resource_list_audio_item;
            case 1021:
                return R.layout.mtd_recyclerview_common_resource_list_video1_item;
            case 1022:
                return R.layout.mtd_recyclerview_common_resource_list_video2_item;
            case 99:
            default:
                return R.layout.mtd_recyclerview_common_resource_list_empty_item;
        }
    }
}
