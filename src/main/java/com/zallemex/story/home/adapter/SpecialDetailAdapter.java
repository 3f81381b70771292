/*
 * Shows the items of an album detail page, choosing layout, holder and tap actions from two
 * inputs: the mode field and each StoryListItemModel's type. The type doubles as the view type: 2
 * maps to a video layout, 0 to a book layout and anything else to an audio layout. Mode 0 uses the
 * plain layouts and AudioPlayingHolder, while any other mode uses the lock layouts and
 * ResourceItemViewHolder. Binding goes through bindAudioItem, which wires the play button for
 * types 1 and 0, and each tap handler reports eventId, when set, through UMengEventUtils.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.holder.IndexedViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.holder.AudioPlayingHolder;
import com.zallemex.story.home.holder.ResourceItemViewHolder;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 专辑详情页Adapter
 */

public class SpecialDetailAdapter extends AudioListAdapter {
    /**
     * Passed to ResourceItemViewHolder.setTryEnabled on each bind, and only when mode is not 0.
     */
    private boolean locked;
    private int mode = 0;

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View view, int viewType) {
        return createHolder(view, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean isScrolling) {
        bindAudioItem((IndexedViewHolder) holder, position, viewType, isScrolling);
    }

    public SpecialDetailAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        // For example, mode 1 with view type 2 yields mtd_recyclerview_lock_special_detail_video.
        // Type 1 or any unknown code falls to the audio layout of the current mode.
        int itemLayoutId;
        if (mode == 0) {
            if (viewType == 2) {
                itemLayoutId = R.layout.mtd_recyclerview_special_detail_video;
            } else if (viewType == 0) {
                itemLayoutId = R.layout.mtd_recyclerview_special_detail_book;
            } else {
                itemLayoutId = R.layout.mtd_recyclerview_special_detail_audio;
            }
        } else {
            if (viewType == 2) {
                itemLayoutId = R.layout.mtd_recyclerview_lock_special_detail_video;
            } else if (viewType == 0) {
                itemLayoutId = R.layout.mtd_recyclerview_lock_special_detail_book;
            } else {
                itemLayoutId = R.layout.mtd_recyclerview_lock_special_detail_audio;
            }
        }
        return itemLayoutId;
    }

    @Override
    protected IndexedViewHolder createHolder(View view, int viewType) {
        // Mode is not part of the view type, so holders made under one mode can be reused after
        // setMode changes it. Set the mode before the list is first laid out.
        if (mode == 0) {
            return new AudioPlayingHolder(getContext(), view, viewType);
        } else {
            return new ResourceItemViewHolder(getContext(), view, viewType);
        }
    }

    /**
     * 获取item的type类型, 不同类型的item有不同的显示样式
     */

    @Override
    protected int getViewType(int position) {
        // The model's own type becomes the view type, so every data entry must be a
        // StoryListItemModel or this cast fails.
        return ((StoryListItemModel) getData().get(position)).getType();
    }

    @Override
    protected void bindAudioItem(final IndexedViewHolder holder, int position, int viewType, boolean isScrolling) {
        StoryListItemModel model = (StoryListItemModel) getData().get(viewType);
        if (mode == 0) {
            holder.bind(model, viewType);
            // Only types 1 and 0 get a play-button listener; a type 2 row gets none here.
            if (model.getType() == 1) {
                holder.setClickListenerById(R.id.iv_audio_play, view -> onCoverClick(model, viewType, view));
            } else {
                if (model.getType() == 0) {
                    holder.setClickListenerById(R.id.iv_book_play, view -> playBook(model, view));
                }
            }
        } else {
            if (holder instanceof ResourceItemViewHolder) {
                ((ResourceItemViewHolder) holder).setTryEnabled(locked);
            }
            holder.bind(model, viewType);
            if (model.getType() == 1) {
                holder.setClickListenerById(R.id.iv_audio_play, view -> onPlayClick(model, viewType, view));
            } else {
                if (model.getType() == 0) {
                    holder.setClickListenerById(R.id.iv_book_play, view -> onBookClick(model, view));
                }
            }
        }

    }

    /**
     * 播放音频
     */

    private void onCoverClick(StoryListItemModel model, int viewType, View view) {
        // Passes the tapped model, the whole data list, the view type and currentAudio to
        // ListenPlayUtils.playStory. The audio event is sent only when eventId is non-empty.
        ListenPlayUtils.playStory(model, getData(), viewType, currentAudio);
        if (!TextUtils.isEmpty(eventId)){
            UMengEventUtils.onEvent(eventId,"音频");
        }
    }

    /**
     * 播放绘本
     */

    private void playBook(StoryListItemModel model, View view) {
        // Opens the book together with the full data list, sourceId and sourceType.
        StoryNavigator.getInstance().openBookWithList(getContext(), model, getData(), sourceId, sourceType);
        if (!TextUtils.isEmpty(eventId)){
            UMengEventUtils.onEvent(eventId,"绘本");
        }
    }

    /**
     * 播放按钮点击
     */

    private void onPlayClick(final StoryListItemModel model, int viewType, View view) {
        // Makes the same calls as onCoverClick; it is wired in the non-zero mode instead of mode
        // 0.
        ListenPlayUtils.playStory(model, getData(), viewType, currentAudio);
        if (!TextUtils.isEmpty(eventId)){
            UMengEventUtils.onEvent(eventId,"音频");
        }
    }

    /**
     * Unlike playBook, this goes through openBookAudio with currentAudio and passes no sourceId or
     * sourceType.
     */
    private void onBookClick(StoryListItemModel model, View view) {
        StoryNavigator.getInstance().openBookAudio(getContext(), model, getData(), currentAudio);
        if (!TextUtils.isEmpty(eventId)){
            UMengEventUtils.onEvent(eventId,"绘本");
        }
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only read in bindAudioItem, so rows already bound keep the old value until they are rebound.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
