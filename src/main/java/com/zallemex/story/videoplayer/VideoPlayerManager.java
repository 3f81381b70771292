package com.zallemex.story.videoplayer;

/**
 * Holds the one video player that is playing and the id of the resource it plays, and forwards
 * the host's lifecycle to it.
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    private NiceVideoPlayer currentPlayer;
    private String currentId;
    private boolean pausedByHost;

    private VideoPlayerManager() {
    }

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public NiceVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * A new player that starts releases the one that played before.
     */
    void setCurrentPlayer(NiceVideoPlayer player) {
        if (currentPlayer != player) {
            release();
            currentPlayer = player;
        }
    }

    public void setCurrentId(String id) {
        currentId = id;
    }

    public String getPlayingResourceId() {
        return currentId;
    }

    /**
     * Full screen is left first; returns true when back was used for that.
     */
    public boolean onBackPressed() {
        if (currentPlayer != null && currentPlayer.isFullScreen()) {
            return currentPlayer.exitFullScreen();
        }
        return false;
    }

    public void onPause() {
        if (currentPlayer != null && (currentPlayer.isPlaybackPlaying() || currentPlayer.isPreparing())) {
            currentPlayer.pause();
            pausedByHost = true;
        }
    }

    /**
     * Only what the host's pause stopped goes on again.
     */
    public void onResume() {
        if (currentPlayer != null && pausedByHost) {
            currentPlayer.start();
        }
        pausedByHost = false;
    }

    public void onDestroy() {
        pausedByHost = false;
        if (currentPlayer != null && currentPlayer.isFullScreen()) {
            currentPlayer.exitFullScreen();
        }
    }

    public void pause() {
        if (currentPlayer != null && currentPlayer.isPlaybackPlaying()) {
            currentPlayer.pause();
        }
    }

    public void stop() {
        pause();
    }

    public void release() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
    }
}
