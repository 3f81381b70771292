/*
 * Binds a story item row whose drawing is done by a `ResourceViewHolder` created in `initView`.
 * Its playing indicator is kept current by listening to `ListenManager`. The holder registers when
 * attached to the window and refreshes at once. It unregisters on detach and again on destroy.
 * Every playback callback except stop and queue changes triggers `refreshPlayingState`. `bind` and
 * the listener setters forward straight to the helper, so they need `initView` to have run first.
 */
package com.zallemex.story.myresource.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.common.holder.EditItemViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ResourceViewHolder;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenServiceCallback;

public class PlayingItemHolder extends EditItemViewHolder implements ListenServiceCallback.ListenStateListener {
    private ResourceViewHolder itemHelper;

    public PlayingItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        itemHelper = new ResourceViewHolder(getContext(), itemView);
    }

    public void bind(StoryListItemModel storyListItemModel, int index) {
        itemHelper.bindWithIndex(storyListItemModel, index);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        itemHelper.recycle();
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // The playback state may have changed while the row was off screen, so `registerListen`
        // also refreshes immediately after subscribing.
        registerListen();
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        unregisterListen();
    }

    @Override
    public void onStateChanged() {
        itemHelper.refreshPlayingState();
    }

    /**
     * Stop events and queue changes (below) are deliberately ignored; only state, play-state and
     * audio changes refresh the row.
     */
    @Override
    public void onStopped() {

    }

    @Override
    public void onPlayStateChanged(boolean b) {
        itemHelper.refreshPlayingState();
    }

    @Override
    public void onQueueChanged(int i) {

    }

    @Override
    public void onAudioChanged(StoryListItemModel storyListItemModel) {
        itemHelper.refreshPlayingState();
    }

    private void registerListen() {
        // The manager singleton is null-checked. The refresh after it still runs, so the row shows
        // the current state even when no manager exists.
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().addListener(this);
        }
        itemHelper.refreshPlayingState();
    }

    private void unregisterListen() {
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().removeListener(this);
        }
    }

    /**
     * 设置点击播放监听器
     */
    public void setPlayListener(View.OnClickListener onClickListener) {
        itemHelper.setAudioPlayListener(onClickListener);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here as well covers a holder destroyed while still attached, when no
        // detach callback has removed the listener.
        unregisterListen();
    }

    /**
     * 设置是否可以播放
     */
    public void setSelectable(boolean selectable) {
        // Selectable means playable: the flag is passed to the helper's play-enabled switch.
        itemHelper.setPlayEnabled(selectable);
    }

    public void setMenuClickListener(View.OnClickListener onClickListener) {
        // The menu click is wired to the helper's book-play listener, not a separate menu view.
        itemHelper.setBookPlayListener(onClickListener);
    }

}
