package com.zallemex.story.videoplayer;

import com.m4399.framework.manager.network.NetworkStats;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;

/**
 * Reacts to network changes during video playback: on mobile data without the user's permission
 * the video is paused and a tip is shown.
 */
public class NetworkStatsHandler {

    public static void handle(NetworkStats stats) {
        NiceVideoPlayer player = VideoPlayerManager.getInstance().getCurrentPlayer();
        if (player == null || !player.isPlaybackPlaying()) {
            return;
        }
        if (stats.networkAvalible() && stats.networkMobile()) {
            if (!ConfigManager.getInstance().isPlayWithCellularAllowed()) {
                player.pause();
            }
            Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.in_cellular_tip);
        }
    }
}
