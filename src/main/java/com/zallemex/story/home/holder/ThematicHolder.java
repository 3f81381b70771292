/*
 * Renders a themed story card and drives its play button against the shared ListenManager player.
 * bindData stores the StoryCard and fills the cover, title, subtitle, resource count, play count
 * and charge icon, choosing a GIF or bitmap load from the cover URL. refreshView shows pause only
 * while this card's id is the one playing and the player is playing or loading. A play tap opens
 * the topic page, toggles pause and resume, or starts playback from the card's first item, then
 * logs analytics.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.FilenameUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.holder.ListenAwareViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.views.ScalableImageView;
import com.zallemex.story.manager.router.StoryNavigator;

public class ThematicHolder extends ListenAwareViewHolder implements View.OnClickListener {
    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView resourceCountView;
    private TextView playNumView;
    private ScalableImageView playButton;
    private ImageView boutiqueIconView;

    /**
     * Set by bindData and read by refreshView and onClick, so both of those rely on bindData
     * having run first.
     */
    private StoryCard model;

    public ThematicHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        coverView = (ImageView) findViewById(R.id.iv_cover);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        resourceCountView = (TextView) findViewById(R.id.tv_res_count);
        playNumView = (TextView) findViewById(R.id.tv_play_num);
        playButton = (ScalableImageView) findViewById(R.id.ll_play);
        boutiqueIconView = (ImageView) findViewById(R.id.iv_boutique_icon);

        playButton.setOnClickListener(this);
    }

    public void bindData(final StoryCard model) {
        this.model = model;

        loadCover(model.getPic());
        titleView.setText(model.getName());
        subtitleView.setText(model.getSubtitle());
        resourceCountView.setText(getContext().getString(R.string.album_resource_count_format, model.getSourceNum()));
        playNumView.setText(model.getFormattedPlayNum());
        ImageLoadHelper.loadBannerImage(boutiqueIconView, model.getCharge());
    }

    private void loadCover(String url) {
        // The URL alone decides the route: GIFs go to the GIF loader with isOnlyCacheSource(true),
        // and everything else goes to the bitmap loader.
        if (FilenameUtils.isGif(url)) {
            loadGifCover(url);
        } else {
            loadImageCover(url);
        }

    }

    private void loadGifCover(String url) {
        ImageProvide.with(getContext())
                .load(url)
                .isOnlyCacheSource(true)
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .asGif()
                .centerCrop()
                .animate(false)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(coverView);
    }

    private void loadImageCover(String url) {
        ImageProvide.with(getContext())
                .load(url)
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .asBitmap()
                .centerCrop()
                .animate(false)
                .into(coverView);
    }

    @Override
    protected void refreshView() {
        // Returns early if there is no player instance or if initView has not yet created
        // playButton.
        if(ListenManager.getInstance() == null || playButton == null){
            return;
        }
        // If this card's id is playing and the player is neither playing nor loading, the button
        // shows play; if the player is playing or loading, it shows pause. Any other card id shows
        // play.
        if (ListenPlayUtils.isPlayingId(model.getId())) {
            if (!ListenManager.getInstance().isPlaying() && !ListenManager.getInstance().isLoading()) {
                playButton.setImageResource(R.mipmap.mtd_png_home_special_play_bg);
            } else {
                playButton.setImageResource(R.mipmap.mtd_png_home_special_pause_bg);
            }
        } else {
            playButton.setImageResource(R.mipmap.mtd_png_home_special_play_bg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // A card with a nonzero charge that is also marked free opens the topic page by id and
            // name instead of playing; every other card goes through the player branch below.
            if (model.getCharge() != 0 && model.isFree()) {
                StoryNavigator.getInstance().openSpecialTopicById(getContext(), model.getId(), model.getName());
            } else {
                if (ListenPlayUtils.isPlayingId(model.getId())) {
                    // When this card is current, a tap pauses a playing player, or resumes a
                    // paused one and opens the audio player screen with an empty Bundle.
                    if (ListenManager.getInstance().isPlaying()) {
                        ListenManager.getInstance().pause();
                        UMengEventUtils.onEvent("home_selected_thematic_play_button_click","点击暂停");
                    } else {
                        ListenManager.getInstance().resume();
                        Bundle bundle = new Bundle();
                        StoryNavigator.getInstance().openAudioPlayer(getContext(), bundle);
                        UMengEventUtils.onEvent("home_selected_thematic_play_button_click","点击播放");
                    }
                } else {
                    // To start a different card, a unit model carrying only the card id is passed
                    // together with the card's list and its first item. That item is null when the
                    // list is null or empty.
                    AudioListUnitModel unitModel = new AudioListUnitModel();
                    unitModel.setId(model.getId());
                    StoryListItemModel listItem = null;
                    if (model.getItems() != null && !model.getItems().isEmpty()) {
                        listItem = model.getItems().get(0);
                    }
                    StoryNavigator.getInstance().openStoryAudio(getContext(), listItem, model.getItems(), unitModel);
                    UMengEventUtils.onEvent("home_selected_thematic_play_button_click","点击播放");
                }
                // Redraws the button at once from the player's state after the command has been
                // issued.
                refreshView();
            }

            // Logged for every play tap, including the topic-page route: a charge of 2 or more is
            // logged as paid, anything else as not paid.
            if (model.getCharge() >= 2) {
                UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click","付费");
            } else {
                UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click","非付费");
            }
        }
    }
}
