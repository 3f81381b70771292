/*
 * Shows one album row with a numbered name, cover, resource count, play count and charge badge,
 * and drives a play button from the shared ListenManager. bindAlbum stores the SeriesItem that
 * refreshView and onClick later read, so it must run before either of them. refreshView marks the
 * button selected while this album is the one playing or loading. Depending on the charge flags,
 * onClick toggles playback, starts the album from its first item, or opens the album's special
 * topic page.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.holder.ListenAwareViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.model.SeriesItem;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.manager.router.StoryNavigator;

public class AlbumHolder extends ListenAwareViewHolder implements View.OnClickListener {

    ImageView coverView;
    TextView nameView;
    TextView countView;
    TextView listenNumView;
    /**
     * Package-visible so AlbumPlayButtonHolder can hide it per item type; its click listener is
     * attached once in initView.
     */
    ImageView playButton;
    SeriesItem album;
    ImageView boutiqueIcon;

    public AlbumHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        coverView = (ImageView) findViewById(R.id.iv_album_cover);
        nameView = (TextView) findViewById(R.id.tv_album_name);
        countView = (TextView) findViewById(R.id.tv_resources_count);
        listenNumView = (TextView) findViewById(R.id.tv_album_listen_num);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
    }

    public void bindAlbum(SeriesItem album, int position){
        this.album = album;
        setImageUrl(coverView, album.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        // Position is zero-based, so position 0 with the name "Tales" shows "1.Tales".
        setText(nameView, (position + 1) + "." + album.getName());
        setText(countView, getContext().getString(R.string.album_resource_count_format, album.getSourceNum()));
        setText(listenNumView, album.getFormattedPlayNum());
        ImageLoadHelper.loadBannerImage(boutiqueIcon, album.getCharge());
    }

    @Override
    protected void refreshView() {
        // With no player instance there is no playback state to show, so the button keeps its
        // current look.
        if (ListenManager.getInstance() == null)
            return;
        if(playButton == null){
            return;
        }
        boolean isAlbum = ListenPlayUtils.isPlayingId(album.getId());
        if (isAlbum) {
            playButton.setSelected(ListenManager.getInstance().isPlaying() || ListenManager.getInstance().isLoading());
        } else {
            playButton.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == playButton){
            // Playback controls apply when the charge value is 0 or isFree() is false; any other
            // album opens its special topic page instead.
            if(album.getCharge() == 0 || !album.isFree()) {
                if (ListenPlayUtils.isPlayingId(album.getId())) {
                    if (ListenManager.getInstance().isPlaying()) {
                        ListenManager.getInstance().pause();
                    } else {
                        ListenManager.getInstance().resume();
                        // Resuming also opens the audio player screen with an empty Bundle, while
                        // pausing stays on this list.
                        StoryNavigator.getInstance().openAudioPlayer(getContext(), new Bundle());
                    }
                } else {
                    AudioListUnitModel tag = new AudioListUnitModel();
                    tag.setId(album.getId());
                    // A null or empty list starts playback with no first item instead of failing
                    // on get(0).
                    StoryListItemModel firstItem = (album.getList() == null || album.getList().isEmpty()) ? null : album.getList().get(0);
                    StoryNavigator.getInstance()
                            .openStoryAudio(getContext(), firstItem, album.getList(), tag);
                }
                // Updates the button selection right after the play request instead of waiting for
                // the next refresh.
                refreshView();
            }else{
                StoryNavigator.getInstance().openSpecialTopicById(getContext(), album.getId(), album.getName());
            }
        }
    }
}
