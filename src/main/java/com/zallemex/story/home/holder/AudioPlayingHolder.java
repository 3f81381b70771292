/*
 * Renders one story resource row and highlights it while that resource is the ListenManager's
 * current item. applyType looks up the views and, when the layout has one, prepares a looping
 * Lottie loading animation. bindItem and bind store the bound item in currentResource and fill the
 * icon, title, listen count and charge badge. refreshView compares the player's current resource
 * id with currentResource. On a match it shows the animation, the shadow and a red title, and
 * selects the play icon while playing or loading; on no match it resets all of these.
 */
package com.zallemex.story.home.holder;

import android.animation.ValueAnimator;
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
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.listen.service.ListenManager;

public class AudioPlayingHolder extends IndexedViewHolder{

    private ImageView iconView;
    private TextView titleView;
    private TextView listenNumView;
    private ImageView audioPlayIcon;
    private ImageView bookPlayIcon;
    private ImageView boutiqueIcon;
    private View shadowView;

    private LottieAnimationView playingAnimation;

    public AudioPlayingHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
    }

    /**
     * View lookups run here rather than in initView, and each field may be null when the layout
     * for this view type lacks that view; the private setters check the optional ones.
     */
    @Override
    public void applyType(int type){
        iconView = (ImageView) findViewById(R.id.iv_resource_icon);
        titleView = (TextView) findViewById(R.id.tv_resource_title);
        listenNumView = (TextView) findViewById(R.id.tv_resource_listen_num);
        audioPlayIcon = (ImageView) findViewById(R.id.iv_audio_play);
        bookPlayIcon = (ImageView) findViewById(R.id.iv_book_play);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
        playingAnimation = (LottieAnimationView) findViewById(R.id.v_playing_animation);
        shadowView = findViewById(R.id.iv_audio_shadow);
        // setAnimation loads the composition from the assets folder. The 0.3 scale shrinks it, and
        // INFINITE repeat keeps it looping until refreshView pauses it.
        if(playingAnimation != null){
            playingAnimation.setImageAssetsFolder("animation/audio_play_red/images");
            playingAnimation.setAnimation("animation/audio_play_red/play_loading.json");
            playingAnimation.setScale(0.3f);
            playingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    /**
     * Held so refreshView can tell whether this row is the one the player is on; it stays null
     * until an item is bound.
     */
    private StoryListItemModel currentResource;

    @Override
    public void bindItem(StoryListItemModel item){
        currentResource = item;
        ImageProvide.with(getContext()).load(item.getImageUrl())
                .asBitmap()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .into(iconView);
        titleView.setText(item.getName());
        listenNumView.setText(item.getFormattedWatchNum());

        ImageLoadHelper.loadBannerImage(boutiqueIcon, item.getCharge());
    }

    @Override
    public void bind(StoryListItemModel item, int position){
        currentResource = item;
        ImageProvide.with(getContext()).load(item.getImageUrl())
                .asBitmap()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .into(iconView);
        titleView.setText((position + 1) + "." + item.getName());
        listenNumView.setText(item.getFormattedWatchNum());

        ImageLoadHelper.loadBannerImage(boutiqueIcon, item.getCharge());
    }

    @Override
    public void refreshView() {

        if (ListenManager.getInstance() == null)
            return;
        StoryListItemModel current = ListenManager.getInstance().getCurrentItem();
        // With nothing playing or nothing bound, the row keeps its current look.
        if (current == null || currentResource == null)
            return;
        if (current.getResourceId().equals(currentResource.getResourceId())) {
            setPlayingVisible(true);
            // Loading counts as active, so the icon and animation switch on before audio actually
            // starts.
            if(ListenManager.getInstance().isLoading() || ListenManager.getInstance().isPlaying()){
                setPlayIconSelected(true);
                setAnimationRunning(true);
            }else{
                setPlayIconSelected(false);
                setAnimationRunning(false);
            }
        } else {
            setPlayingVisible(false);
            setAnimationRunning(false);
            setPlayIconSelected(false);
        }
    }

    private void setPlayIconSelected(boolean selected){
        if(audioPlayIcon == null)
            return;
        audioPlayIcon.setSelected(selected);
    }

    private void setPlayingVisible(boolean visible){
        // Rows whose layout has no animation or shadow view skip the highlight entirely, including
        // the title colour change.
        if(playingAnimation == null || shadowView == null)
            return;
        if(visible){
            playingAnimation.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.hong_fc4b5a));
        }else{
            playingAnimation.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.hui_494949));
        }
    }
    /**
     * Pausing rather than hiding leaves the current animation frame in place; visibility is
     * handled separately by setPlayingVisible.
     */
    private void setAnimationRunning(boolean running){
        if(playingAnimation == null || shadowView == null)
            return;
        if (running) {
            playingAnimation.playAnimation();
        } else {
            playingAnimation.pauseAnimation();
        }
    }
}
