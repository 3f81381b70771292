/*
 * Renders one special-topic cell and starts playback or opens content from it. bindItem stores the
 * SearchSection and fills the cover, title, resource count, type badge and contained-resource
 * line. The stored item is what the click handlers and refreshView read later. refreshView, an
 * override from ListenAwareViewHolder, sets the play button's play or pause image from
 * ListenManager's state. There are two click targets: the contained-resource line opens that
 * resource by type, and the play button toggles or starts audio for the topic.
 */
package com.zallemex.story.search.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.holder.ListenAwareViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.views.ScalableImageView;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.model.SearchSection;

import app.log.Logger;

public class SpecialItemViewHolder extends ListenAwareViewHolder implements View.OnClickListener {

    /**
     * Set by bindItem. Clicks and refreshView read it, so bindItem must run before either of them.
     */
    private SearchSection item;

    private ScalableImageView playButton;

    private ImageView coverImage;
    private ImageView typeIcon;
    private TextView titleText;
    private TextView resCountText;

    private View containLayout;
    private ImageView boutiqueIcon;
    private TextView containNameText;

    public SpecialItemViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        titleText = (TextView) findViewById(R.id.tv_title);
        resCountText = (TextView) findViewById(R.id.tv_res_count);
        playButton = (ScalableImageView) findViewById(R.id.ll_play);
        typeIcon = (ImageView) findViewById(R.id.iv_special_type);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
        containLayout = findViewById(R.id.contain_layout);
        containNameText = (TextView) findViewById(R.id.tv_contain_res_name);
        playButton.setOnClickListener(this);
        containLayout.setOnClickListener(this);
    }

    public void bindItem(SearchSection item) {
        this.item = item;

        // Loads the cover as a center-cropped bitmap without animation, showing a placeholder
        // while it loads.
        ImageProvide.with(getContext()).load(item.getPic()).placeholder(R.drawable.mtd_patch_imageview_placeholder).asBitmap().centerCrop().animate(false).into(coverImage);
        titleText.setText(item.getName());

        resCountText.setText(getContext().getString(R.string.album_resource_count_format,item.getResourceNum()));

        // Type 1 shows the play button and no badge; types 0 and 2 show a badge and hide the play
        // button. Any other type changes neither, so both keep their state from the previous bind.
        if (item.getType() == 1){
            typeIcon.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }else if (item.getType() == 0){
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.mipmap.mtd_png_category_label_book);
            playButton.setVisibility(View.GONE);
        }else if (item.getType() == 2){
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.mipmap.mtd_png_category_label_video);
            playButton.setVisibility(View.GONE);
        }

        // The item's charge value decides, inside ImageLoadHelper, what the boutique icon shows.
        ImageLoadHelper.loadBannerImage(boutiqueIcon, item.getCharge());
        // The contained-resource line is shown only when the item has a resource, and only then is
        // its name set.
        setVisible(containLayout, (item.getResource() != null));
        if (item.getResource() != null) {
            containNameText.setText(item.getResource().getName());
        }
    }

    @Override
    protected void refreshView() {
        // Skips the update when there is no listen manager instance or initView has not yet found
        // the button.
        if (ListenManager.getInstance() == null || playButton == null) {
            return;
        }

        // 播放器播放音频
        if (ListenPlayUtils.isPlayingId(item.getId())) {
            // Shows the pause image when this topic's id is the playing one and the manager is
            // either playing or still loading; otherwise it shows the play image.
            if (ListenManager.getInstance().isPlaying() || ListenManager.getInstance().isLoading()) {
                playButton.setImageResource(R.mipmap.mtd_png_home_special_pause_bg);
            } else {
                playButton.setImageResource(R.mipmap.mtd_png_home_special_play_bg);
            }
        } else {
            playButton.setImageResource(R.mipmap.mtd_png_home_special_play_bg);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contain_layout:
                // For type 1, a topic with nonzero charge and isFree true opens the topic page.
                // Otherwise playback starts from the contained resource with the topic's items,
                // under an album model that carries the topic id. Any exception in this branch is
                // logged instead of thrown.
                if (item.getType() == 1){
                    if (item.getCharge() != 0 && item.isFree()) {
                        StoryNavigator.getInstance().openSpecialTopicById(getContext(), item.getId(), item.getName());
                    } else {
                        try {
                            AudioListUnitModel albumModel = new AudioListUnitModel();
                            albumModel.setId(item.getId());
                            StoryNavigator.getInstance().openStoryAudio(getContext(), item.getResource() ,item.getItems(), albumModel);
                            PageNavigator.getInstance().open(item.getResource().getResourceId(), 2);
                        }catch (Exception e){
                            Logger.logError(e);
                        }
                    }
                }else if (item.getType() == 0){
                    // Types 0 and 2 open the contained resource within the topic's list, passing
                    // the topic id and the fixed value 3, with no charge check.
                    StoryNavigator.getInstance().openBookWithList(getContext(), item.getResource(), item.getItems(), item.getId(), 3);
                    PageNavigator.getInstance().open(item.getResource().getResourceId(), 2);
                }else if (item.getType() == 2){
                    StoryNavigator.getInstance().openVideoWithList(getContext(), item.getResource(), item.getItems(), item.getId(), 3);
                    PageNavigator.getInstance().open(item.getResource().getResourceId(), 2);
                }
                break;
            case R.id.ll_play:
                // The same charge and free rule as the contained-resource branch sends the user to
                // the topic page instead of playing.
                if (item.getCharge() != 0 && item.isFree()) {
                    StoryNavigator.getInstance().openSpecialTopicById(getContext(), item.getId(), item.getName());
                } else {
                    // The first topic item, or null when the list is null or empty, is the track
                    // to start and the id recorded with PageNavigator.
                    StoryListItemModel model = null;
                    if (item.getItems() != null && !item.getItems().isEmpty()) {
                        model = item.getItems().get(0);
                    }
                    // 播放器播放音频
                    if (ListenPlayUtils.isPlayingId(item.getId())) {
                        // If this topic is already the playing one, a tap pauses when it is
                        // playing; otherwise it resumes and opens the player screen.
                        if (ListenManager.getInstance().isPlaying()) {
                            ListenManager.getInstance().pause();
                        } else {
                            ListenManager.getInstance().resume();
                            StoryNavigator.getInstance().openAudioPlayer(getContext(), new Bundle());
                            if (model!=null){
                                PageNavigator.getInstance().open(model.getResourceId(), 2);
                            }
                        }
                    } else {
                        // Not the current topic: starts it from the first item, which may be null
                        // here.
                        AudioListUnitModel albumModel = new AudioListUnitModel();
                        albumModel.setId(item.getId());
                        StoryNavigator.getInstance().openStoryAudio(getContext(), model, item.getItems(), albumModel);
                        if (model!=null){
                            PageNavigator.getInstance().open(model.getResourceId(), 2);
                        }
                    }
                    // Redraws the button at once from the player state after the tap.
                    this.refreshView();
                }
                break;
        }
    }

}
