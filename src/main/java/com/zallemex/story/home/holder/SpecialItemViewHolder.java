/*
 * Shows one special (a StoryCard) as a row with cover, texts, type badge and boutique icon, plus a
 * play button that controls or starts playback. bindSpecial stores the card and fills the views.
 * refreshView sets the button to pause or play depending on whether ListenManager is on this
 * special. onClick either opens the topic page, toggles the current playback, or starts new
 * playback from the card's items, then refreshes the button. Both refreshView and onClick read
 * specialModel, so bindSpecial must run first.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.FilenameUtils;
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

public class SpecialItemViewHolder extends ListenAwareViewHolder implements View.OnClickListener {
    private TextView titleView;
    private TextView subtitleView;
    private TextView resCountView;
    private TextView playNumView;
    private ImageView coverImage;
    private ScalableImageView playButton;
    private StoryCard specialModel;
    private ImageView typeIcon;
    private ImageView boutiqueIcon;

    public SpecialItemViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void initView() {
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        resCountView = (TextView) findViewById(R.id.tv_res_count);
        playNumView = (TextView) findViewById(R.id.tv_play_num);
        playButton = (ScalableImageView) findViewById(R.id.ll_play);
        typeIcon = (ImageView) findViewById(R.id.iv_special_type);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
        playButton.setOnClickListener(this);
    }

    public void bindSpecial(StoryCard specialModel) {
        this.specialModel = specialModel;
        loadCover(specialModel.getPic());
        titleView.setText(specialModel.getName());
        subtitleView.setText(specialModel.getSubtitle());
        // The resource count is formatted into a string resource, with getSourceNum as the
        // argument.
        resCountView.setText(getContext().getString(R.string.album_resource_count_format, specialModel.getSourceNum()));
        playNumView.setText(specialModel.getFormattedPlayNum());

        // Type 1 can be played directly, so it shows the play button and no badge. Types 0 and 2
        // get a book or video badge and hide the button. Any other type leaves both views as a
        // previous bind set them.
        if (specialModel.getType() == 1) {
            typeIcon.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        } else if (specialModel.getType() == 0) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.mipmap.mtd_png_category_label_book);
            playButton.setVisibility(View.GONE);
        } else if (specialModel.getType() == 2) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.mipmap.mtd_png_category_label_video);
            playButton.setVisibility(View.GONE);
        }

        // The boutique icon is chosen by ImageLoadHelper from the card's charge value.
        ImageLoadHelper.loadBannerImage(boutiqueIcon,specialModel.getCharge());
    }

    /**
     * URLs that FilenameUtils.isGif accepts are loaded as animated GIFs; all others load as
     * bitmaps. Both are center-cropped, with the same placeholder and no transition animation.
     */
    private void loadCover(String pic) {
        if (FilenameUtils.isGif(pic)) {
            loadGif(pic);
        } else {
            loadBitmap(pic);
        }
    }

    private void loadGif(String pic) {
        ImageProvide.with(getContext()).load(pic).isOnlyCacheSource(true).placeholder(R.drawable.mtd_patch_imageview_placeholder)
                                        .asGif()
                                        .centerCrop()
                                        .animate(false)
                                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                        .into(coverImage);
    }

    private void loadBitmap(String pic) {
        ImageProvide.with(getContext()).load(pic).placeholder(R.drawable.mtd_patch_imageview_placeholder)
                                        .asBitmap()
                                        .centerCrop()
                                        .animate(false)
                                        .into(coverImage);
    }

    @Override
    protected void refreshView() {
        if (ListenManager.getInstance() != null && playButton != null) {
            // The pause image shows only while this special is current and playing or loading.
            // Otherwise the play image shows, including when it is current but paused.
            if (ListenPlayUtils.isPlayingId(specialModel.getId())) {
                if (ListenManager.getInstance().isPlaying() || ListenManager.getInstance().isLoading()) {
                    playButton.setImageResource(R.mipmap.mtd_png_home_special_pause_bg);
                } else {
                    playButton.setImageResource(R.mipmap.mtd_png_home_special_play_bg);
                }
            } else {
                playButton.setImageResource(R.mipmap.mtd_png_home_special_play_bg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // A special with non-zero charge whose isFree() is true is not played here; it opens
            // the topic page instead.
            if (specialModel.getCharge() != 0 && specialModel.isFree()) {
                StoryNavigator.getInstance().openSpecialTopicById(getContext(), specialModel.getId(), specialModel.getName());
            } else {
                // If this special is already current, a tap pauses it while playing, or resumes it
                // and opens the player screen while paused.
                if (ListenPlayUtils.isPlayingId(specialModel.getId())) {
                    if (ListenManager.getInstance().isPlaying()) {
                        ListenManager.getInstance().pause();
                    } else {
                        ListenManager.getInstance().resume();
                        StoryNavigator.getInstance().openAudioPlayer(getContext(), new Bundle());
                    }
                } else {
                    // New playback starts from the card's first item, or from null when the card
                    // has no items; the whole item list is passed along.
                    AudioListUnitModel audioModel = new AudioListUnitModel();
                    audioModel.setId(specialModel.getId());
                    StoryListItemModel selectedModel = null;
                    if (specialModel.getItems() != null && !specialModel.getItems().isEmpty()) {
                        selectedModel = specialModel.getItems().get(0);
                    }
                    StoryNavigator.getInstance().openStoryAudio(getContext(), selectedModel, specialModel.getItems(), audioModel);
                }
                // Refreshing right away makes the icon match the state just requested.
                refreshView();
            }
        }
    }
}
