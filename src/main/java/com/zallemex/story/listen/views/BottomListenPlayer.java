/*
 * Mini player bar that mirrors ListenManager's current track and play state, offering play/pause,
 * the playlist dialog and a shortcut into the full player. It is a manager listener only while its
 * window is visible, unregistering when hidden or detached, and resynchronises name, cover and
 * play state each time it becomes visible. While playing, a Handler task turns the cover 2 degrees
 * every 50 ms; the rotating flag guards start and stop so repeated play-state callbacks never post
 * a second copy. The bar stays hidden until updateInfo shows it for a non-empty queue.
 */
package com.zallemex.story.listen.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.listen.controllers.PlayListDialog;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenServiceCallback;
import com.zallemex.story.manager.router.StoryNavigator;

public class BottomListenPlayer extends FrameLayout implements View.OnClickListener, ListenServiceCallback.ListenStateListener {
    private View parentView;
    private ImageView albumView;
    private ImageView playButton;
    private View listButton;
    private TextView nameView;

    private PlayListDialog listDialog;

    /**
     * Guards against adding or removing this view twice from the manager's listener list.
     */
    private boolean registered = false;

    public BottomListenPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public BottomListenPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        inflate(getContext(), R.layout.mtd_view_bottom_player, this);
        parentView = findViewById(R.id.cl_bottom_player_parent);
        albumView = (ImageView) findViewById(R.id.iv_bottom_player_pic);
        playButton = (ImageView) findViewById(R.id.iv_bottom_player_play);
        listButton = findViewById(R.id.iv_bottom_player_list);
        nameView = (TextView) findViewById(R.id.tv_bottom_player_name);
        playButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        parentView.setOnClickListener(this);
        // Starts hidden; only updateInfo makes it visible, and nothing here hides it again.
        parentView.setVisibility(GONE);
    }

    /**
     * True while the rotate task should keep re-posting itself; it also decides which play-button
     * icon is shown.
     */
    private boolean rotating = false;
    /**
     * Cover angle in degrees, kept in [0, 360) and kept across pauses so rotation continues from
     * where it stopped.
     */
    private float rotation = 0;

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped for all three targets.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_bottom_player_play:
                // The icon is not changed here; it changes when onPlayStateChanged runs.
                if (ListenManager.getInstance().isPlaying()) {
                    ListenManager.getInstance().pause();
                    UMengEventUtils.onEvent("quick_player_click", "暂停");
                    UMengEventUtils.onEvent("quick_player_pause_click", "暂停");
                } else {
                    ListenManager.getInstance().resume();
                    UMengEventUtils.onEvent("quick_player_click", "播放");
                    UMengEventUtils.onEvent("quick_player_pause_click", "播放");
                }
                break;
            case R.id.iv_bottom_player_list:
                showListDialog(getContext());

                UMengEventUtils.onEvent("quick_player_click", "列表");
                UMengEventUtils.onEvent("quick_player_list_click");
                break;
            case R.id.cl_bottom_player_parent:
                StoryNavigator.getInstance().openAudioPlayer(getContext(), new Bundle());
                UMengEventUtils.onEvent("quick_player_click", "进入");
                break;
            default:
                break;
        }
    }

    /**
     * Disabling the frame alone does not stop clicks on its children, so each clickable child is
     * disabled as well.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playButton.setEnabled(enabled);
        listButton.setEnabled(enabled);
        parentView.setEnabled(enabled);

    }

    @Override
    public void onQueueChanged(int index) {

    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            startRotating();
        } else {
            stopRotating();
        }

    }

    @Override
    public void onAudioChanged(StoryListItemModel media) {
        if (media == null) {
            return;
        }
        // The cover URL comes from the manager's current item rather than from media, while the
        // name comes from media.
        ImageProvide.with(getContext())
                .load(ListenManager.getInstance().getCurrentItem().getImageUrl())
                .placeholder(R.mipmap.mtd_png_bottom_player_default)
                .asBitmap()
                .into(albumView);
        nameView.setText(media.getName());
    }

    @Override
    public void onStopped() {

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // If rotating is set but the manager has stopped, stopRotating clears it and swaps the
        // icon; if still playing, the task is removed first and posted once, so only one copy
        // runs.
        if (visibility == VISIBLE) {
            registerListener();
            if (rotating && ListenManager.getInstance().isPlaying()) {
                handler.removeCallbacks(rotateTask);
                handler.post(rotateTask);
            } else {
                stopRotating();
            }
            // Only a non-empty queue refreshes the bar; updateInfo also calls onPlayStateChanged,
            // which starts rotation when playing and rotating was false.
            if (ListenManager.getInstance().getQueue() != null && !ListenManager.getInstance().getQueue().isEmpty()) {
                updateInfo(ListenManager.getInstance().getCurrentItem());
            }
        } else {
            unregisterListener();
            // The task stops but rotating stays set, so becoming visible again can resume it.
            handler.removeCallbacks(rotateTask);
        }
    }


    public void registerListener() {
        if (registered) {
            return;
        }
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().addListener(this);
            registered = true;
        }
    }

    public void unregisterListener() {
        if (!registered) {
            return;
        }

        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().removeListener(this);
            registered = false;
        }
    }

    public void updateInfo(StoryListItemModel media) {
        // media must be non-null whenever the queue is non-empty; the cover load goes through the
        // application context, not the view's.
        if (ListenManager.getInstance() != null && !ListenManager.getInstance().getQueue().isEmpty()) {
            if (parentView.getVisibility() != VISIBLE) {
                parentView.setVisibility(VISIBLE);
            }
            onPlayStateChanged(ListenManager.getInstance().isPlaying());
            nameView.setText(media.getName());
            ImageProvide.with(BunnyEarsStoryApplication.getInstance())
                    .load(media.getImageUrl())
                    .asBitmap()
                    .placeholder(R.mipmap.mtd_png_bottom_player_default)
                    .into(albumView);
        }
    }

    //handler  runnable  每50ms更新相应的view
    private Handler handler = new Handler();

    /**
     * Each run adds 2 degrees and re-posts after 50 ms, so a full turn takes 180 steps, 9 seconds:
     * 358 plus 2 reaches 360 and resets to 0. When rotating is false it returns without
     * re-posting, ending the loop.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (rotating) {
                rotation += 2;
                if (rotation >= 360) {
                    rotation = 0;
                }
                rotateAlbum();
                handler.postDelayed(this, 50);
            }
        }
    };

    private void rotateAlbum() {
        albumView.setRotation(rotation);
    }

    private void startRotating() {
        if (rotating) {
            return;
        }
        rotating = true;
        // The play-state icon changes only when rotating actually flips, because both methods
        // return early otherwise.
        playButton.setImageResource(R.mipmap.mtd_png_bottom_player_play);
        handler.removeCallbacks(rotateTask);
        handler.post(rotateTask);
    }

    private void stopRotating() {
        if (!rotating) {
            return;
        }
        rotating = false;
        playButton.setImageResource(R.mipmap.mtd_png_bottom_player_pause);
        handler.removeCallbacks(rotateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop and drops the listener so neither keeps touching a detached view.
        handler.removeCallbacks(rotateTask);
        unregisterListener();
        super.onDetachedFromWindow();
    }

    public void showListDialog(Context context) {
        // Works only with an AppCompatActivity context; the dialog instance is reused and not
        // shown again while it is already added.
        if (!(context instanceof AppCompatActivity)) {
            return;
        }
        if (listDialog == null) {
            listDialog = new PlayListDialog();
        }
        if (listDialog.isAdded()) {
            return;
        }

        try {
            listDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
        } catch (Exception e) {
            // A failed show, such as after the activity has saved its state, is only printed.
            e.printStackTrace();
        }
    }
}
