/*
 * Renders one play list row and keeps its highlighting in step with playback. bindItem stores the
 * model and fills the index and name. refreshState compares that model with ListenManager's
 * current item and sets text colours, the lock view and the looping Lottie animation. The holder
 * registers as a ListenManager listener while attached to the window and unregisters on detach and
 * on destroy. The play-state, state and audio callbacks all call refreshState, while the queue and
 * stop callbacks do nothing.
 */
package com.zallemex.story.listen.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenServiceCallback;

public class PlayListItemHolder extends RecyclerQuickViewHolder implements ListenServiceCallback.ListenStateListener {
    private TextView indexText;
    private TextView nameText;
    private LottieAnimationView animView;
    private View lockView;
    private StoryListItemModel item;

    public PlayListItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        indexText = (TextView) findViewById(R.id.tv_play_list_index);
        nameText = (TextView) findViewById(R.id.tv_play_list_name);
        animView = (LottieAnimationView) findViewById(R.id.v_play_list_anim);
        lockView = findViewById(R.id.v_play_list_lock);
        animView.setImageAssetsFolder("animation/audio_play_red/images");
        animView.setAnimation("animation/audio_play_red/play_loading.json");
        // The repeat count is infinite so the loading animation loops until refreshState pauses
        // it.
        animView.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // getInstance may return null, so each use is guarded. Refreshing on attach picks up
        // playback changes that happened while the holder was detached and no listener was
        // registered.
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().addListener(this);
        }
        refreshState();
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().removeListener(this);
        }
    }

    public void bindItem(StoryListItemModel item, int index) {
        this.item = item;
        // index arrives 1-based from PlayListAdapter and single digits are zero-padded, so 3 shows
        // "03" and 12 shows "12".
        if (index < 10) {
            indexText.setText("0" + index);
        } else {
            indexText.setText(index + "");
        }
        nameText.setText(item.getName());
        lockView.setVisibility(item.isFree() ? View.VISIBLE : View.GONE);
    }

    public void refreshState() {
        if (ListenManager.getInstance() == null) {
            return;
        }
        StoryListItemModel currentItem = ListenManager.getInstance().getCurrentItem();
        // With no current item or no bound model, the views keep whatever state they had before.
        if (currentItem == null || item == null) {
            return;
        }
        // Rows are matched by resource id rather than by object identity, so a different model
        // instance with the same id is still highlighted.
        if (currentItem.getResourceId().equals(item.getResourceId())) {
            animView.setVisibility(View.VISIBLE);
            nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.hong_fc4b5a));
            indexText.setTextColor(ContextCompat.getColor(getContext(), R.color.hong_fc4b5a));
            // The animation runs while the track is loading or playing and is paused otherwise, so
            // a paused current track stays highlighted with a frozen animation.
            if (ListenManager.getInstance().isLoading() || ListenManager.getInstance().isPlaying()) {
                animView.playAnimation();
            } else {
                animView.pauseAnimation();
            }
            lockView.setVisibility(View.GONE);
        } else {
            animView.setVisibility(View.GONE);
            // The animation is paused as well as hidden, so rows that are not current do not keep
            // animating.
            animView.pauseAnimation();
            if (item.isFree()){
                indexText.setTextColor(ContextCompat.getColor(getContext(), R.color.hui_cdcdcd));
                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.hui_cdcdcd));
                lockView.setVisibility(View.VISIBLE);
        }else {
                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.hei_333333));
                indexText.setTextColor(ContextCompat.getColor(getContext(), R.color.hei_333333));
                lockView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        refreshState();
    }

    @Override
    public void onStateChanged() {
        refreshState();
    }

    @Override
    public void onAudioChanged(StoryListItemModel item) {
        refreshState();
    }

    /**
     * Queue changes and stops do not refresh the row; highlighting follows the play-state, state
     * and audio callbacks above.
     */
    @Override
    public void onQueueChanged(int newIndex) {

    }

    @Override
    public void onStopped() {

    }
}
