/*
 * Adapter for story lists in which each row's view type comes from ResourceViewHolder, based on
 * the item and two type codes set by the constructor. bindAudioItem binds each holder and attaches
 * a click handler that fits its type. Those handlers either open a special topic for items with a
 * nonzero charge, start playback through ListenPlayUtils, or open a book. The handlers read the
 * fields set by the setters: currentAudio for playback, sourceId and sourceType for opening books
 * with a list, and eventId for analytics.
 */
package com.zallemex.story.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.common.holder.IndexedViewHolder;
import com.zallemex.story.common.holder.ProxyViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.ResourceViewHolder;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;

public class AudioListAdapter extends RecyclerQuickAdapter {
    /**
     * Type codes passed to resolvePlayType. primaryType also picks the fallback bind style in
     * bindAudioItem.
     */
    private final int primaryType;
    private final int secondaryType;
    protected AudioListUnitModel currentAudio;
    protected String eventId;
    protected String sourceId;
    protected int sourceType;
    /**
     * When true, a book opens together with the whole data list and source info; when false, it
     * opens alone.
     */
    protected boolean showAsList = true;

    public AudioListAdapter(RecyclerView recyclerView, int i, int i2) {
        super(recyclerView);
        this.primaryType = i;
        this.secondaryType = i2;
    }

    /**
     * Defaults to type codes 1021 and 101, the same pair the boolean constructor uses.
     */
    public AudioListAdapter(RecyclerView recyclerView) {
        this(recyclerView, 1021, 101);
    }

    public AudioListAdapter(RecyclerView recyclerView, boolean z) {
        this(recyclerView, 1021, 101);
        this.showAsList = z;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View view, int i) {
        return this.createHolder(view, i);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder recyclerQuickViewHolder, int position, int dataIndex, boolean isFirst) {
        this.bindAudioItem((IndexedViewHolder) recyclerQuickViewHolder, position, dataIndex, isFirst);
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return ResourceViewHolder.getLayoutRes(viewType);
    }

    protected IndexedViewHolder createHolder(View view, int i) {
        return ResourceViewHolder.createItemView(getContext(), view, i);
    }

    @Override
    protected int getViewType(int position) {
        // Uses the position as an index into the data list, so it must be a valid data index.
        return ResourceViewHolder.resolvePlayType((StoryListItemModel) getData().get(position), this.primaryType, this.secondaryType);
    }

    protected void bindAudioItem(IndexedViewHolder holder, int position, int i, boolean z) {
        StoryListItemModel item = (StoryListItemModel) getData().get(i);
        // Types 101 and 100 are handled only when the holder is a ProxyViewHolder. Type 102 casts
        // to ProxyViewHolder without that check. Other types get no click handler and bind by
        // primaryType: bind(item, i) for 1021, bindItem(item) otherwise.
        if (getViewType(i) == 101 && (holder instanceof ProxyViewHolder)) {
            holder.bind(item, i);
            ((ProxyViewHolder) holder).setClickListener(view -> {
                this.onCoverClick(item, i, view);
            });
        } else if (getViewType(i) == 102) {
            holder.bindItem(item);
            ((ProxyViewHolder) holder).setClickListener(view -> {
                this.onPlayClick(item, i, view);
            });
        } else if (getViewType(i) == 100 && (holder instanceof ProxyViewHolder)) {
            holder.bind(item, i);
            ((ProxyViewHolder) holder).setAltClickListener(view -> {
                this.onBookClick(item, view);
            });
        } else if (this.primaryType == 1021) {
            holder.bind(item, i);
        } else {
            holder.bindItem(item);
        }
    }

    private void onCoverClick(StoryListItemModel storyListItemModel, int i, View view) {
        // A nonzero charge opens the item's special topic and logs no event. A free item plays
        // with only the free stories as the queue, together with the data index i and
        // currentAudio.
        if (storyListItemModel.getCharge() != 0) {
            ListenPlayUtils.openSpecialTopic(storyListItemModel.getResourceId());
        } else {
            ListenPlayUtils.playStory(storyListItemModel, ListenPlayUtils.filterFreeStories(getData()), i, currentAudio);
            if (!TextUtils.isEmpty(this.eventId)) {
                UMengEventUtils.onEvent(this.eventId, "音频");
            }
        }
    }

    private void onPlayClick(StoryListItemModel storyListItemModel, int i, View view) {
        // Unlike the cover click, this plays with the full data list and ignores charge.
        ListenPlayUtils.playStory(storyListItemModel, getData(), i, currentAudio);
        if (!TextUtils.isEmpty(this.eventId)) {
            UMengEventUtils.onEvent(this.eventId, "音频");
        }
    }

    private void onBookClick(StoryListItemModel storyListItemModel, View view) {
        // The book-click event is logged in every branch whenever eventId is non-empty, including
        // the special-topic branch.
        if (storyListItemModel.getCharge() != 0) {
            ListenPlayUtils.openSpecialTopic(storyListItemModel.getResourceId());
        } else if (showAsList) {
            StoryNavigator.getInstance().openBookWithList(getContext(), storyListItemModel, getData(), sourceId, sourceType);
        } else {
            StoryNavigator.getInstance().openBook(getContext(), storyListItemModel);
        }
        if (!TextUtils.isEmpty(eventId)) {
            UMengEventUtils.onEvent(this.eventId, "绘本");
        }
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setEventId(String str) {
        this.eventId = str;
    }

    public void setCurrentAudio(AudioListUnitModel audioModel) {
        this.currentAudio = audioModel;
    }
}
