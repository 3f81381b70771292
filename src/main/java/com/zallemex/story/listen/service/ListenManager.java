/*
 * Plays a queue of stories through one shared MediaPlayer. A single lazily built instance holds
 * the queue, the current index, the player and a set of flags, and it reports changes to
 * registered listeners and as RxBus tag posts. A play request goes through playAt, which checks
 * the charge gate and asks for audio focus. loadStory then either finds a local file or fetches a
 * URL through ResourceInfo, and playSource and prepareDataSource build a fresh player for it. The
 * player's prepared, completion, error and info callbacks feed back into the same flags to start,
 * advance, pause or retry. The queueFixed flag marks a queue that is loaded but must not start by
 * itself, and resume is the usual call that clears it.
 */
package com.zallemex.story.listen.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Keep;
import android.text.TextUtils;

import debug.log.Logger;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.ObjectPersistenceUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.resource.ResourceInfo;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.home.provider.SpecialChargeProvider;
import com.zallemex.story.listen.data.PlayListDataProvider;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.helper.PlayTimeLimiter;
import com.zallemex.story.manager.download.DownloadManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.myresource.controller.HistorySyncManager;
import com.zallemex.story.stats.page.PageStatsTracker;
import com.zallemex.story.video.request.SpecialRecommend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListenManager implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, ListenServiceCallback {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ListenManager instance;
    /**
     * LOOP moves on to the next item when one finishes, and SINGLE restarts the current one;
     * setPlayMode persists it as a code.
     */
    private PlayMode playMode = PlayMode.LOOP;
    private List<StoryListItemModel> playQueue;
    private int queueIndex = 0;
    /**
     * Computed in playAt from the index just chosen; playNext uses this stored value rather than
     * recomputing it.
     */
    private int nextIndex = 0;
    private List<ListenServiceCallback.ListenStateListener> listeners = new ArrayList<>(2);
    /**
     * Set once the current player reached the prepared state; getCurrentPosition reads it, and
     * resume uses it to choose between starting the existing player and reloading.
     */
    private boolean prepared = false;
    private boolean loading;
    /**
     * Set only when a focus loss paused playback, so regaining focus never starts audio the user
     * paused.
     */
    private boolean lostFocus;
    /**
     * Armed when the player holds a paused item, or a prepared one under a fixed queue, that
     * resume can start directly without reloading.
     */
    private boolean resumeOnFocus;
    private boolean queueFixed;
    /**
     * Set when playback stopped for lack of network; while set, resume skips the direct start and
     * reloads the item.
     */
    private boolean networkInterrupted;
    /**
     * Set on completion when PlayTimeLimiter refuses to continue; the next resume performs the
     * deferred replayCurrent.
     */
    private boolean pendingLoop;
    /**
     * Set by MEDIA_INFO_BUFFERING_END; once set, a buffering start without network is treated as a
     * new interruption instead of being retried.
     */
    private boolean stalled;
    /**
     * Reset to 0 for each item; an http stream that completes below 99 with no network is treated
     * as cut off.
     */
    private int bufferPercent;
    private String currentUrl;
    /**
     * Id of the item loaded in the player; playAt compares against it to spot a request for the
     * item already loaded, so clearing it forces a reload.
     */
    private String currentResourceId;
    private SpecialRecommend relatedStoriesLoader;
    private PlayListDataProvider listLoader;
    private MediaPlayer mediaPlayer;
    private ResourceInfo resourceLoader;
    /**
     * Start, in player milliseconds, of the statistics range still open; seeks, info events and
     * item changes close it.
     */
    private int lastPosition;
    private List<StoryCard> relatedStories;
    /**
     * Most recent first; addToRecentList caps it at 20 entries.
     */
    private List<StoryListItemModel> recentList;
    private AudioListUnitModel currentUnit;
    /**
     * Carries the delayed skip to the next item after a playback error.
     */
    private SafeHandler handler = new SafeHandler();
    private PageStatsTracker statistics;
    /**
     * On gain, resumes only if a focus loss paused playback and resume is armed; on permanent or
     * transient loss, pauses only if audio is playing. Other focus changes are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            switch (i) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (resumeOnFocus && lostFocus) {
                        resume();
                        lostFocus = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        pause();
                        lostFocus = true;
                    }
            }

        }
    };

    private ListenManager() {
        mediaPlayer = createPlayer();
        playQueue = getPlayQueue();
        statistics = new PageStatsTracker();

        RxBus.get().register(this);
    }

    public static ListenManager getInstance() {
        if (instance == null) {
            synchronized (ListenManager.class) {
                if (instance == null) {
                    instance = new ListenManager();
                }
            }
        }
        return instance;
    }


    /**
     * Creates the list on first use; release sets the field to null, so a later call returns a new
     * empty list.
     */
    private List<StoryListItemModel> getPlayQueue() {
        return playQueue == null ? playQueue = new ArrayList<>() : playQueue;
    }

    /**
     * Copies the items and marks the queue fixed so the next prepared item waits for resume;
     * queueIndex is left unchanged.
     */
    public void replaceQueue(List<StoryListItemModel> items) {
        getPlayQueue().clear();
        getPlayQueue().addAll(items);
        queueFixed = true;
    }

    /**
     * A single-item list is built from the recent list with that item moved to the front; any
     * other list is copied as it is.
     */
    public void loadQueue(List<StoryListItemModel> playList) {
        getPlayQueue().clear();
        if (playList.size() == 1) {
            getPlayQueue().addAll(getRecentList());
            // List.remove(Object) takes out an equal entry, so the chosen item is not listed
            // twice.
            getPlayQueue().remove(playList.get(0));
            getPlayQueue().add(0, playList.get(0));
            // Only one trailing entry is dropped: 20 recent items that lack the chosen item give
            // 21, which is cut back to 20.
            if (getPlayQueue().size() > 20) {
                getPlayQueue().remove(getPlayQueue().size() - 1);
            }
        } else {
            getPlayQueue().addAll(playList);
        }

        queueFixed = false;
    }

    /**
     * Starts playback along one of three paths: the player already holds the item, the queue is
     * fixed, or the item must be replayed or loaded.
     */
    public void resume() {
        RxBus.get().post("tag.audio.to.play", "");
        // Direct start applies after pause() or after a prepare under a fixed queue, as long as no
        // network interruption was recorded.
        if (mediaPlayer != null && resumeOnFocus && !networkInterrupted) {
            mediaPlayer.start();
            resumeOnFocus = false;
            notifyPlayState(true);
        } else {
            // Fixed queue: a prepared player is started as it is; otherwise the id is cleared so
            // playAt loads the item instead of treating it as loaded.
            if (queueFixed) {
                if (mediaPlayer != null) {
                    queueFixed = false;
                    if (prepared) {
                        startPlayback();
                    } else {
                        currentResourceId = null;
                        playAt(queueIndex);
                    }
                }
            } else {
                // In SINGLE mode replayCurrent starts the player without notifying anyone, so the
                // playing state is pushed here; in LOOP mode playNext goes through playAt, which
                // notifies.
                if (pendingLoop) {
                    replayCurrent();
                    pendingLoop = false;
                    if (playMode == ListenManager.PlayMode.SINGLE) {
                        notifyPlayState(true);
                    }
                } else {
                    currentResourceId = null;
                    playAt(queueIndex);
                }
            }


        }
    }

    /**
     * Plays the item at index, either reusing the loaded player when the item already matches
     * currentResourceId or loading it from scratch. Negative indexes are ignored.
     */
    public void playAt(int index) {
        if (index < 0) {
            return;
        }
        // A blocked item stores false under the unit id and posts the audition end, with an empty
        // string when no unit is set.
        if (handleChargeAt(index)) {
            if (currentUnit != null) {
                SharedPreferencesUtils.putBoolean(currentUnit.getId(), false);
            }
            RxBus.get().post("tag.audition.end", currentUnit != null ? currentUnit.getId() : "");
            return;
        }

        // Any new request replaces a replay deferred by onCompletion.
        pendingLoop = false;

        Config.setValue(PreferenceKey.LAST_LISTEN_QUEUE_POS, index);
        // Same item already loaded: only the index, the next index and the state change. Resume's
        // reload paths clear currentResourceId first, so a nested playAt takes the load branch and
        // does not come back here.
        if (playQueue != null && playQueue.size() > 0 && !TextUtils.isEmpty(playQueue.get(index).getResourceId()) && playQueue.get(index).getResourceId().equals(currentResourceId)) {


            queueIndex = index;

            nextIndex = getNextIndex();

            notifyStarted();

            if (isLoading()) {
                RxBus.get().post("tag.listen.audio.loading", true);
            } else {
                if (!isPlaying()) {
                    resume();
                } else {
                    notifyPlayState(true);
                }
            }

        } else {

            // Load branch: stops the old player and resets every per-item flag before anything can
            // fail.
            stopIfPlaying();

            resumeOnFocus = false;

            this.queueIndex = index;
            bufferPercent = 0;
            prepared = false;
            stalled = false;
            networkInterrupted = false;

            // A fixed queue loads silently, with no loading indicator and, below, no meta change.
            if (!queueFixed) {
                loading = true;
                RxBus.get().post("tag.listen.audio.loading", true);
            }

            AudioManager audioManager = (AudioManager) BunnyEarsStoryApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

            // If focus is denied the loading indicator is cleared and nothing loads, although
            // queueIndex has already moved to index.
            if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                loading = false;
                RxBus.get().post("tag.listen.audio.loading", false);
                return;
            }
            if (playQueue == null || playQueue.isEmpty() || index == -1) {
                Logger.e("start return");
                return;
            }

            if (!queueFixed) {
                StoryListItemModel currentItem = playQueue.get(queueIndex);
                notifyMetaChanged(currentItem);
            }

            // Worked from the new queueIndex: in a queue of 3, index 2 gives 0.
            nextIndex = getNextIndex();
            Logger.e("mNextPlayPost  = " + nextIndex);


            StoryListItemModel storyToPlay = playQueue.get(index);
            currentResourceId = storyToPlay.getResourceId();

            // An item without a resource id is not loaded.
            if (TextUtils.isEmpty(currentResourceId)) {
                Logger.e("资源id为空");
                return;
            }

            loadStory(storyToPlay);
        }
    }

    /**
     * Plays a local copy when one is found; otherwise asks ResourceInfo for the item's URL and
     * plays that.
     */
    private void loadStory(StoryListItemModel storyItem) {
        if (resolveLocalSource(storyItem)) {
            return;
        }

        if (resourceLoader == null) {
            resourceLoader = new ResourceInfo();
            resourceLoader.setType(1);
        }

        // cancelReuqest is called before the id changes, so one loader serves every item in turn.
        resourceLoader.cancelReuqest();
        resourceLoader.setResourceId(storyItem.getResourceId());
        resourceLoader.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                // A response without a URL skips to the next item and shows the resource error.
                if (TextUtils.isEmpty(resourceLoader.getUrl())) {
                    playNext();
                    Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.resource_error);
                    return;
                }

                // Stored on the item so that resolveLocalSource can start from it next time.
                getCurrentItem().setSoundUrl(resourceLoader.getUrl());

                String originalUrl = resourceLoader.getUrl();
                String filePath = DownloadManager
                        .getInstance()
                        .getAudioUri(originalUrl, originalUrl);
                // When getAudioUri returns the URL unchanged, the audio cache's proxy URL is
                // played instead.
                if (originalUrl.equals(filePath)) {
                    filePath = BunnyEarsStoryApplication.getAudioCache().getProxyUrl(originalUrl);
                }
                playSource(filePath);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                // With a network, the failure skips to the next item and shows a tip built from
                // the response; without one, only the network error is shown and the item stays.
                if (NetworkStatusManager.checkIsAvalible()) {
                    playNext();
                    Toaster.showToast(BunnyEarsStoryApplication.getInstance(), HttpResultTipUtils.getFailureTip(
                            BunnyEarsStoryApplication.getInstance(), throwable, code, content));
                } else {
                    Toaster.showToast(BunnyEarsStoryApplication.getInstance(),
                            R.string.network_error);
                }
            }
        });
    }

    private boolean resolveLocalSource(StoryListItemModel storyItem) {

        String filePath = "";
        if (!TextUtils.isEmpty(storyItem.getSoundUrl())) {
            filePath = storyItem.getSoundUrl();
        }

        if (!TextUtils.isEmpty(storyItem.getMd5())) {

            // A failing getProxyUrl is swallowed, so filePath keeps its earlier value.
            try {
                filePath = BunnyEarsStoryApplication.getAudioCache().getProxyUrl(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!filePath.startsWith("file://")) {
                filePath = DownloadManager
                        .getInstance()
                        .getMp3Uri(storyItem.getMd5(), filePath);
            }
        }
        if (!filePath.startsWith("file://") && !TextUtils.isEmpty(storyItem.getSoundUrl())) {
            filePath = DownloadManager
                    .getInstance()
                    .getAudioUri(storyItem.getSoundUrl(), filePath);
        }


        if (!filePath.startsWith("file://")) {
            return false;
        }

        getCurrentItem().setSoundUrl(filePath);
        playSource(filePath);
        return true;
    }

    /**
     * Local files are prepared at once; remote URLs first pass the cellular consent check and a
     * network check.
     */
    private void playSource(String filePath) {
        this.currentUrl = filePath;
        if (currentUrl.startsWith("file://")) {
            prepareDataSource(currentUrl);
        } else if (NetworkStatusManager.checkIsAvalible() && NetworkStatusManager.getCurrentNetwork().networkMobile()
                && !ConfigManager.getInstance().isPlayWithCellularAllowed()) {
            // Streaming over mobile data waits for the user's consent, which replays the item.
            loading = false;
            currentResourceId = null;
            notifyPlayState(false);
            RxBus.get().post("tag.listen.audio.loading", false);
            RxBus.get().post("tag.confirm.play.in.mobile", "");
        } else if (!NetworkStatusManager.checkIsAvalible()) {
            if (!queueFixed) {
                Toaster.showToast(BunnyEarsStoryApplication.getInstance(),
                        R.string.network_error);
                loading = false;
                currentResourceId = null;
                notifyPlayState(false);
                RxBus.get().post("tag.listen.audio.loading", false);
            }
        } else {
            prepareDataSource(currentUrl);
        }
    }

    /**
     * Closes the statistics range of the outgoing player, starts a record for the item at
     * queueIndex, then swaps in a new player with this class as every listener.
     */
    public void prepareDataSource(String mediaId) {
        if (mediaPlayer != null) {
            statistics.setTimeRange(lastPosition, mediaPlayer.getCurrentPosition());
            statistics.finish();
        }
        lastPosition = 0;
        statistics.reset();
        statistics.setResourceType(1);
        statistics.setResourceId(playQueue.get(queueIndex).getResourceId());
        statistics.setResourceName(playQueue.get(queueIndex).getName());
        statistics.setResourceTime(playQueue.get(queueIndex).getTime());

        // Unit type 3 records a special id and type 2 a category id; other types add neither.
        if (currentUnit != null && currentUnit.getType() != 0 && !TextUtils.isEmpty(currentUnit.getId())) {
            if (currentUnit.getType() == 3) {
                statistics.setSpecialId(currentUnit.getId());
            } else if (currentUnit.getType() == 2) {
                statistics.setCategoryId(currentUnit.getId());
            }
        }

        releasePlayer();

        this.mediaPlayer = createPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(BunnyEarsStoryApplication.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            if (mediaId.startsWith("http://")) {
                mediaPlayer.setDataSource(mediaId);
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.setDataSource(BunnyEarsStoryApplication.getInstance(), Uri.parse(mediaId));
                mediaPlayer.prepare();
                prepared = true;
            }
        } catch (Exception e) {
            prepared = false;
            e.printStackTrace();
            notifyPlayState(false);
            loading = false;
            RxBus.get().post("tag.listen.audio.loading", false);
        }

    }

    /**
     * Stops on the calling thread and hands the instance to ReleaseThread; the field is nulled
     * first, so no later call reaches the released player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            ReleaseThread thread = new ReleaseThread(mediaPlayer);
            mediaPlayer = null;
            thread.start();
        }
    }

    private MediaPlayer createPlayer() {
        return new MediaPlayer();
    }

    /**
     * Persists LOOP as 1 and SINGLE as 0.
     */
    public void setPlayMode(PlayMode mPlayMode) {
        this.playMode = mPlayMode;

        Config.setValue(PreferenceKey.LAST_LISTEN_PLAY_MODE, PlayMode.toCode(playMode));
    }

    public void addListener(ListenServiceCallback.ListenStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ListenServiceCallback.ListenStateListener listener) {
        listeners.remove(listener);
    }


    /**
     * Tears down the singleton: closes the statistics range if audio is playing, releases the
     * player, clears instance so the next getInstance builds a new manager, unregisters from RxBus
     * and gives up audio focus.
     */
    public void release() {
        playQueue = null;
        if (mediaPlayer.isPlaying()) {
            if (statistics != null) {
                statistics.setTimeRange(lastPosition, mediaPlayer.getCurrentPosition());
                statistics.finish();
            }
        }

        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;

        instance = null;

        RxBus.get().unregister(this);

        AudioManager audioManager = (AudioManager) BunnyEarsStoryApplication.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);

        audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * Prefers the item's own positive time, then the player's duration, and falls back to 0 when
     * neither is available.
     */
    public long getDuration() {
        return getCurrentItem() != null && getCurrentItem().getTime() > 0 ? getCurrentItem().getTime() : mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public List<StoryListItemModel> getQueue() {
        return getPlayQueue();
    }

    /**
     * Ignored when the requested index is already playing; otherwise the queue is unfixed so the
     * load shows progress and starts once prepared.
     */
    public void playFrom(int position) {
        if (isPlaying() && (position == queueIndex)) {
            return;
        }
        stopIfPlaying();
        queueFixed = false;
        playAt(position);
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    /**
     * Stored as given; getCurrentItem indexes the queue with it, so callers keep it within the
     * queue.
     */
    public void setQueueIndex(int index) {
        this.queueIndex = index;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setQueueFixed(boolean fixed) {
        queueFixed = fixed;
    }

    /**
     * Setting an item's id makes playAt treat that item as already loaded.
     */
    public void setCurrentResourceId(String currentId) {
        currentResourceId = currentId;
    }


    /**
     * Persisted under "list.unit.model"; null removes the stored copy.
     */
    public void setCurrentUnit(AudioListUnitModel model) {
        currentUnit = model;
        if (currentUnit == null) {
            ObjectPersistenceUtils.remove("list.unit.model");
        } else {
            ObjectPersistenceUtils.putObject("list.unit.model", currentUnit);
        }
    }

    public String getCurrentUnitId() {
        return currentUnit == null ? "" : currentUnit.getId();
    }

    public AudioListUnitModel getCurrentUnit() {
        return currentUnit;
    }

    /**
     * The id is cleared so the target reloads even when it is the current item, as happens with a
     * one-item queue where nextIndex is 0.
     */
    public void playNext() {
        queueFixed = false;
        resumeOnFocus = false;
        currentResourceId = null;
        playAt(nextIndex);
    }

    public void playPrevious() {
        queueFixed = false;
        resumeOnFocus = false;
        currentResourceId = null;
        // Wraps around: index 0 in a queue of 3 gives 2.
        int index = getPreviousIndex();
        playAt(index);
    }

    public void stopIfPlaying() {
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Loading is cleared even when nothing plays, but resume is armed only if audio was actually
     * playing.
     */
    public void pause() {
        loading = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            resumeOnFocus = true;
            mediaPlayer.pause();
            notifyPlayState(false);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Reports 0 until the player is prepared.
     */
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns a blank item rather than null when the queue is empty or missing.
     */
    public StoryListItemModel getCurrentItem() {
        return playQueue != null && !playQueue.isEmpty() ? playQueue.get(queueIndex) : new StoryListItemModel("", "", "");
    }

    /**
     * Closes the open statistics range at the current position and opens a new one at the seek
     * target.
     */
    public void seekTo(int msec) {
        if (statistics != null) {
            statistics.setTimeRange(lastPosition, mediaPlayer.getCurrentPosition());
        }
        lastPosition = msec;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Wraps to 0 after the last item: in a queue of 3, index 2 gives 0 and index 0 gives 1. An
     * empty queue gives 0.
     */
    public int getNextIndex() {
        if (playQueue == null || playQueue.isEmpty()) {
            return 0;
        }
        if (queueIndex >= playQueue.size() - 1) {
            return 0;
        }
        return queueIndex + 1;
    }

    private int getPreviousIndex() {
        if (playQueue == null || playQueue.isEmpty()) {
            return 0;
        }
        if (queueIndex > 0) {
            return queueIndex - 1;
        }
        return playQueue.size() - 1;
    }

    /**
     * Starts the player, records the play and the history entry for the current item, then
     * notifies listeners.
     */
    public void startPlayback() {
        mediaPlayer.start();

        if (getCurrentItem() != null) {
            StoryNavigator.getInstance().openPlayNum(BunnyEarsStoryApplication.getInstance(), getCurrentItem().getResourceId());
            HistorySyncManager.getInstance().addRecord(getCurrentItem());
        }
        notifyPlayState(true);

        notifyStarted();
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

        Logger.e("mediaPlayer percent %s", percent);
        bufferPercent = percent;
        // Listeners receive the percent through onQueueChanged.
        notifyBuffer(percent);
    }

    /**
     * Finishes an item: either treats an early end as a network cut, or hands the next step to
     * PlayTimeLimiter.
     */
    @Override
    public void onCompletion(MediaPlayer player) {

        Logger.e("onCompletion");

        // Example: an http stream with 60 percent buffered ends with no network, so it is paused
        // and its id cleared, and resume reloads it.
        if (!NetworkStatusManager.checkIsAvalible() && currentUrl.startsWith("http://") && bufferPercent < 99) {
            Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.network_error);
            networkInterrupted = true;
            currentResourceId = null;
            pause();
            notifyPlayState(false);
            return;
        }

        TaskSubmitter.getInstance().submitTask("story/listen", Integer.valueOf(getCurrentItem().getResourceId()));

        // When the limiter allows it, playback continues at once; otherwise pendingLoop leaves the
        // replay to the next resume.
        if (PlayTimeLimiter.getInstance().onItemFinished()) {
            replayCurrent();
        } else {
            pendingLoop = true;
            notifyPlayState(false);
        }

        // In SINGLE mode the range is closed at the item's full time and the statistics restart
        // for the replay.
        if (playMode == PlayMode.SINGLE) {
            statistics.setTimeRange(lastPosition, (int) playQueue.get(queueIndex).getTime());
            statistics.finish();
            statistics.resume();
            lastPosition = 0;
        }

    }

    /**
     * SINGLE rewinds and restarts the existing player without notifying; LOOP advances through
     * playNext and playAt.
     */
    private void replayCurrent() {
        if (playMode == PlayMode.SINGLE) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } else if (playMode == PlayMode.LOOP) {
            playNext();
        }
    }

    /**
     * Always returns true, which in the Android MediaPlayer contract keeps onCompletion from also
     * firing for the error.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int extra) {
        Logger.e("onError  what = " + i + ", extra = " + extra);

        prepared = false;

        // Errors with no source or with the id already cleared only reset prepared.
        if (this.currentUrl == null) {
            return true;
        }

        if (currentResourceId == null) {
            return true;
        }

        Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.resource_error);

        currentResourceId = null;
        loading = false;
        resumeOnFocus = false;

        notifyPlayState(false);
        RxBus.get().post("tag.listen.audio.loading", false);

        // Skip ahead only when there is another item to move to
        if (playQueue.size() > 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNext();
                }
            }, 2000L);
        }

        // The error code and extra are recorded and the statistics record is closed.
        if (statistics != null) {
            statistics.setErrorCode(i);
            statistics.setErrorMsg("extra :" + extra);
            statistics.finish();
        }
        return true;
    }

    /**
     * Each info event closes the statistics range and moves lastPosition to the current position.
     */
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        if (statistics != null) {
            statistics.setTimeRange(lastPosition, mediaPlayer.getCurrentPosition());
        }
        lastPosition = mediaPlayer.getCurrentPosition();

        Logger.e("onInfo  what = " + what + ", extra = " + extra);

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Buffering with no network retries once if an interruption was recorded and stalled
            // is not set; otherwise it shows the error, records the interruption and pauses.
            if (!NetworkStatusManager.checkIsAvalible()) {
                if (networkInterrupted && !stalled) {
                    networkInterrupted = false;
                    retryPlay();
                } else {
                    Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.network_error);
                    networkInterrupted = true;
                    pause();
                    notifyPlayState(false);
                }
            }

        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            stalled = true;
        }


        // Returns false, so the event is reported as not handled.
        return false;
    }

    /**
     * Reloads the current index; the cleared id makes playAt take the load branch.
     */
    public void retryPlay() {
        if (mediaPlayer != null) {
            currentResourceId = null;
            playAt(queueIndex);
        }
    }

    /**
     * Clears loading and marks the player prepared; a queue that is not fixed starts now, while a
     * fixed one arms resumeOnFocus so resume starts it directly.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logger.e("prepared done");

        loading = false;
        prepared = true;

        RxBus.get().post("tag.listen.audio.loading", false);

        RxBus.get().post("tag.audio.to.play", "");

        if (!queueFixed) {
            startPlayback();
        } else {
            resumeOnFocus = true;
        }

        lastPosition = 0;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    private void notifyBuffer(int bufferPercent) {
        for (ListenServiceCallback.ListenStateListener stateListener : listeners) {
            stateListener.onQueueChanged(bufferPercent);
        }
    }

    private void notifyPlayState(boolean isPlaying) {
        for (ListenServiceCallback.ListenStateListener stateListener : listeners) {
            stateListener.onPlayStateChanged(isPlaying);
        }
    }

    private void notifyStarted() {
        for (ListenServiceCallback.ListenStateListener stateListener : listeners) {
            stateListener.onStateChanged();
        }
    }

    /**
     * Meta changes go both to the bus and to every listener.
     */
    private void notifyMetaChanged(StoryListItemModel mCurrentItem) {
        RxBus.get().post("tag.listen.meta.changed", mCurrentItem);
        for (ListenServiceCallback.ListenStateListener stateListener : listeners) {
            stateListener.onAudioChanged(mCurrentItem);
        }
    }

    /**
     * Fills only an empty queue: it loads the list, sets LOOP mode and index 0, fixes the queue
     * and announces the first item without preparing it. A one-item list is merged with the recent
     * list by loadQueue.
     */
    public void initQueue(List<StoryListItemModel> playList) {
        if (playList == null || playList.size() == 0) {
            return;
        }

        if (getPlayQueue().size() != 0) {
            return;
        }

        loadQueue(playList);
        setPlayMode(ListenManager.PlayMode.LOOP);
        setQueueIndex(0);
        setQueueFixed(true);
        RxBus.get().post("tag.listen.meta.changed", getPlayQueue().get(0));
    }

    /**
     * Pauses only when the bundle flag reports that the time limit ran out.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.run.out.of.limited.use.time")})
    public void onLimitedTimeOut(Bundle data) {
        if (data.getBoolean("is.run.out.of.limited.use.time")) {
            pause();
        }
    }

    /**
     * Playback is paused and every listener is told it stopped.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.story.to.play")})
    public void onStoryToPlay(String id) {
        pause();
        for (ListenStateListener listener : listeners) {
            listener.onStopped();
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.video.to.play")})
    public void onVideoToPlay(String id) {
        pause();
    }

    /**
     * An empty queue is not saved.
     */
    public void refreshListenList() {
        if (!getQueue().isEmpty()) {
            getListLoader().saveItems(getQueue());
        }
    }

    private PlayListDataProvider getListLoader() {
        return listLoader == null ? listLoader = new PlayListDataProvider() : listLoader;
    }

    /**
     * Returns true when the item at index must not play. It pauses the current player in every
     * case, so a later same-item playAt finds it not playing and resumes it.
     */
    private boolean handleChargeAt(int index) {
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
            resumeOnFocus = true;
        }

        // An index past the end is not blocked here.
        if (index >= playQueue.size()) {
            return false;
        }
        StoryListItemModel itemModel = playQueue.get(index);
        // When isFree() is true the item is blocked: a tip matching the unit's charge is shown (1
        // or at least 2), the player rewinds, and the current item's meta and id are restored so
        // playAt treats it as loaded.
        if (itemModel.isFree()) {
            if (currentUnit != null) {
                if (currentUnit.getCharge() == 1) {
                    ListenPlayUtils.showAudioBoutiqueTip();
                } else if (currentUnit.getCharge() >= 2) {
                    ListenPlayUtils.showChargeTip();
                }
            }

            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
            }
            // When queueIndex is past the end, the item just before the requested one is shown
            // instead.
            if (queueIndex < playQueue.size()) {
                notifyMetaChanged(playQueue.get(queueIndex));
                notifyPlayState(false);
                currentResourceId = playQueue.get(queueIndex).getResourceId();
                resumeOnFocus = true;
            } else {
                notifyMetaChanged(playQueue.get(index - 1));
                notifyPlayState(false);
                currentResourceId = playQueue.get(index - 1).getResourceId();
                resumeOnFocus = true;
            }
        }
        return itemModel.isFree();
    }

    /**
     * Applies only to the current unit: true sets status 0 and disables items from the unit's free
     * count, false sets status 1 and enables every item. Either way the unit is persisted.
     */
    public void updateShareStatus(String unitId, boolean isShare) {
        AudioListUnitModel unitModel = getCurrentUnit();
        if (unitModel != null && unitId.equals(unitModel.getId())) {
            if (isShare) {
                unitModel.setShareStatus(0);
                PopupManager.disableItemsFrom(getQueue(), unitModel.getFreeNum());
            } else {
                unitModel.setShareStatus(1);
                PopupManager.enableAll(getQueue());
            }
            ObjectPersistenceUtils.putObject("list.unit.model", unitModel);
        }
    }

    public List<StoryCard> getRelatedStories() {
        return relatedStories == null ? relatedStories = new ArrayList<>() : relatedStories;
    }

    /**
     * Keeps at most the first three: five models give three.
     */
    private void setRelatedStories(List<StoryCard> models) {

        getRelatedStories().clear();

        if (models.size() > 3) {
            getRelatedStories().addAll(models.subList(0, 3));
        } else {
            getRelatedStories().addAll(models);
        }
    }

    /**
     * On success the loaded list is copied into relatedStories before the loader's list is
     * cleared; failures leave the old list in place.
     */
    public void loadRelatedVideos(String unitId, int unitType) {
        if (relatedStoriesLoader == null) {
            relatedStoriesLoader = new SpecialRecommend();
        }
        relatedStoriesLoader.setSpecial(unitId, unitType);
        relatedStoriesLoader.loadData(new ILoadPageEventListener() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {

                setRelatedStories(relatedStoriesLoader.getSpecialList());

                relatedStoriesLoader.getSpecialList().clear();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {

            }
        });
    }

    /**
     * On a user change for a unit with charge of at least 2: when logged out the items are
     * restricted; when logged in the unit's charge data is fetched, and share status 0 from the
     * server restricts them.
     */
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    @Keep
    public void updateStoryState(Bundle data) {
        if (currentUnit != null && currentUnit.getCharge() >= 2) {

            if (!ConfigManager.getInstance().isLoggedIn()) {
                updateShareStatus(currentUnit.getId(), true);
            } else {
                final SpecialChargeProvider provider = new SpecialChargeProvider();
                provider.setId(currentUnit.getId());
                provider.loadData(new ILoadPageEventListener() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onSuccess() {
                        // The unit may have been cleared while the request ran, so it is checked
                        // again.
                        if (currentUnit != null) {
                            currentUnit.setChargeExtModel(provider.getAudioListUnit().getChargeExtModel());
                            updateShareStatus(provider.getAudioListUnit().getId(), provider.getAudioListUnit().getShareStatus() == 0);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {

                    }
                });
            }
        }
    }


    public List<StoryListItemModel> getRecentList() {
        return recentList == null ? recentList = new ArrayList<>() : recentList;
    }

    /**
     * The parameter hides the field, so getRecentList() reaches the stored list. Filtered items
     * already present are dropped and the rest are appended at the end, with no cap here.
     */
    public void addRecentItems(List<StoryListItemModel> recentList) {
        if (recentList == null || recentList.isEmpty()) {
            return;
        }
        recentList = ListenPlayUtils.filterAvailableStories(recentList);
        recentList.removeAll(getRecentList());
        getRecentList().addAll(recentList);
    }

    /**
     * Skips null items, items without an id and items whose isFree() is true; otherwise the item
     * moves to the front and a 21st entry is dropped.
     */
    public void addToRecentList(StoryListItemModel item) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.getResourceId())) {
            return;
        }
        if (item.isFree()) {
            return;
        }
        getRecentList().remove(item);
        getRecentList().add(0, item);
        if (getRecentList().size() > 20) {
            getRecentList().remove(getRecentList().size() - 1);
        }
    }

    // Releases a stopped player off the calling thread
    class ReleaseThread extends Thread {
        MediaPlayer player;

        ReleaseThread(MediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            // Thread.run has no target Runnable here, so only the release does work.
            super.run();
            player.release();
        }
    }

    /**
     * Codes are 1 for LOOP and 0 for SINGLE, and fromCode maps any unknown code to LOOP.
     */
    public enum PlayMode {
        LOOP,
        SINGLE;

        public static int toCode(PlayMode mode) {
            switch (mode) {
                case LOOP:
                    return 1;
                case SINGLE:
                    return 0;
                default:
                    return 1;
            }
        }

        public static PlayMode fromCode(int code) {
            switch (code) {
                case 0:
                    return SINGLE;
                case 1:
                    return LOOP;
                default:
                    return LOOP;
            }
        }
    }
}
