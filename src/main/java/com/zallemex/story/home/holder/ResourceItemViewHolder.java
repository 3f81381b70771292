/*
 * Renders one story list item (cover, numbered title, listen count, play and lock icons) and
 * reflects the shared listening state. applyType looks up the views and configures the optional
 * looping Lottie animation. bind stores the model and fills the views. refreshView compares the
 * stored model with ListenManager's current item to highlight the row and start or pause the
 * animation. It does nothing until bind has stored a model.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.holder.IndexedViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.listen.service.ListenManager;

public class ResourceItemViewHolder extends IndexedViewHolder {
    private ImageView iconView;
    private TextView titleView;
    private TextView listenNumView;
    private ImageView bookPlayIcon;
    private ImageView playIcon;
    private TextView tryTipView;
    /**
     * Set through setTryEnabled; it only affects the try tip's visibility at the next bind.
     */
    private boolean tryEnabled;
    private StoryListItemModel model;
    private ImageView lockIcon;
    private LottieAnimationView playingAnimation;
    private View shadowView;


    public ResourceItemViewHolder(Context context, View view, int itemType) {
        super(context, view, itemType);
    }

    @Override
    public void bindItem(StoryListItemModel model) {
    }

    @Override
    public void applyType(int itemType) {
        iconView = (ImageView) findViewById(R.id.iv_resource_icon);
        titleView = (TextView) findViewById(R.id.tv_resource_title);
        listenNumView = (TextView) findViewById(R.id.tv_resource_listen_num);
        playIcon = (ImageView) findViewById(R.id.iv_audio_play);
        bookPlayIcon = (ImageView) findViewById(R.id.iv_book_play);
        tryTipView = (TextView) findViewById(R.id.tv_try_tip);
        lockIcon = (ImageView) findViewById(R.id.iv_resource_lock);
        playingAnimation = (LottieAnimationView) findViewById(R.id.v_resource_playing_animation);
        shadowView = findViewById(R.id.iv_resource_shadow);

        // Some layouts have no animation view, so it is null here; this check and the ones in the
        // playing-state helpers let the same holder serve those layouts.
        if(playingAnimation!=null){
            playingAnimation.setImageAssetsFolder("animation/audio_play_red/images");
            playingAnimation.setAnimation("animation/audio_play_red/play_loading.json");
            playingAnimation.setScale(0.3f);
            // repeat forever
            playingAnimation.setRepeatCount(-1);
        }

    }

    @Override
    public void bind(StoryListItemModel model, int position) {
        this.model = model;
        ImageProvide.with(getContext()).load(model.getImageUrl()).asBitmap().placeholder(R.drawable.mtd_patch_imageview_placeholder).into(iconView);
        // Position is zero-based, so position 0 gives a title like "1.Name".
        titleView.setText((position + 1) + "." + model.getName());
        listenNumView.setText(model.getFormattedWatchNum());

        // When isFree() is false, both play icons are shown and the lock is hidden; when it is
        // true, only the lock shows. The try tip also needs tryEnabled to be set before this bind.
        setVisible(bookPlayIcon, !model.isFree());
        setVisible(playIcon, !model.isFree());
        setVisible(tryTipView, !model.isFree() && tryEnabled);
        setVisible(lockIcon, model.isFree());
    }

    @Override
    public void refreshView() {
        if (ListenManager.getInstance() == null) return;
        StoryListItemModel currentPlaying = ListenManager.getInstance().getCurrentItem();
        if (currentPlaying != null && model != null) {
            // Rows are matched by resource id, so any item object with the same id counts as the
            // current one.
            if (currentPlaying.getResourceId().equals(model.getResourceId())) {
                setPlayingState(true);
                // Loading counts as active, so the selected icon and the animation switch on
                // before playback actually starts.
                if (ListenManager.getInstance().isLoading() || ListenManager.getInstance().isPlaying()) {
                    setPlayIconSelected(true);
                    setAnimationPlaying(true);
                } else {
                    setPlayIconSelected(false);
                    setAnimationPlaying(false);
                }
            } else {
                // Any other row is reset, so a row highlighted for an earlier item returns to
                // normal.
                setPlayingState(false);
                setAnimationPlaying(false);
                setPlayIconSelected(false);
            }
        }
    }

    private void setPlayIconSelected(boolean selected) {
        if (playIcon == null) return;
        playIcon.setSelected(selected);
    }

    /**
     * Shows or hides the animation and shadow overlay, and switches the title between red and
     * grey. When either view is missing it returns early, so the title colour is left unchanged
     * too.
     */
    private void setPlayingState(boolean inPlaying) {
        if (playingAnimation == null || shadowView == null) return;
        if (inPlaying) {
            playingAnimation.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.hong_fc4b5a));
        } else {
            playingAnimation.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.hui_494949));
        }
    }

    private void setAnimationPlaying(boolean isPlaying) {
        if (playingAnimation == null || shadowView == null) return;
        if (isPlaying) {
            playingAnimation.playAnimation();
        } else {
            playingAnimation.pauseAnimation();
        }
    }

    public void setTryEnabled(boolean enabled) {
        this.tryEnabled = enabled;
    }

}
