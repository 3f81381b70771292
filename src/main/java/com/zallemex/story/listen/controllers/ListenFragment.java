/*
 * Shows the story the shared player singleton is playing: cover, title, uploader and progress,
 * plus buttons for playback, play mode, timer, collect, download, share, script and playlist.
 * initData reads the incoming bundle. initView then either reuses the player's existing queue or
 * starts playback from the passed list, fills the views from the player's current item and wires
 * the listeners. After that, player callbacks through ListenStateListener and event-bus
 * subscriptions keep the views in step. A runnable on progressHandler reposts itself every second
 * to move the seek bar and time labels. storyPosition mirrors the player's queue index,
 * animPlayTime carries the cover rotation across pause and resume, and the current unit's charge
 * value decides which unlock popup is shown or dismissed.
 */
package com.zallemex.story.listen.controllers;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.ImageProvide;
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.ResourceShareHelper;
import com.zallemex.story.home.controllers.ShareDialogFragment;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.provider.SpecialChargeProvider;
import com.zallemex.story.listen.data.VoiceManuscriptCheckProvider;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenServiceCallback;
import com.zallemex.story.listen.views.PlaySeekBar;
import com.zallemex.story.listen.views.ScalableImageView;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.manager.download.AbstractDownloadObserver;
import com.zallemex.story.manager.download.DownloadManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.controller.CollectController;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;
import com.zallemex.story.thirdparty.share2.ShareResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * desc 播放页
 */

public class ListenFragment extends BaseFragment implements ListenServiceCallback.ListenStateListener {
    private ImageView coverView;
    private TextView titleView;
    private TextView uploaderView;
    private ScalableImageView backButton;
    private ScalableImageView shareButton;
    private ScalableImageView prevButton;
    private ScalableImageView playButton;
    private ScalableImageView nextButton;
    private TextView playedTimeView;
    private TextView durationView;
    private PlaySeekBar seekBar;
    /**
     * Created lazily in showShareDialog and reused; handlePaidUnlock dismisses it once a unit with
     * charge 1 reports share status 1.
     */
    private ShareDialogFragment shareDialog;
    private ScalableImageView collectButton;
    private ScalableImageView downloadButton;
    private ImageView downloadingView;
    private ScalableImageView modeButton;
    private ScalableImageView playTimeButton;
    private ScalableImageView listenTextButton;
    private ScalableImageView playlistButton;
    private View guideView;
    private ResourceShareHelper shareHelper;

    /**
     * Drives progressUpdater. Every place that posts the updater first removes pending callbacks,
     * so only one once-a-second refresh chain runs at a time. onDestroy releases it.
     */
    private SafeHandler progressHandler = new SafeHandler();
    private CollectController collectionController;   //收藏
    /**
     * Built on the first mobile-play prompt and reused for later prompts; onAudioChanged dismisses
     * it if it is still showing when the item changes.
     */
    private MessageDialog cellularDialog;
    private RelativeLayout navLayout;
    /**
     * Stays null when the bundle carries no story list; registerBroadcastReceiver then reuses the
     * player's current queue instead of starting a new playback.
     */
    private List<StoryListItemModel> storyList;
    /**
     * Index into the player's queue. It starts from the bundle, is replaced by getQueueIndex when
     * the queue is reused and after each audio change, and is wrapped around by switchStory.
     */
    private int storyPosition;
    /**
     * Kept while rotation is paused so resumeRotation can continue it; stopRotation sets it back
     * to null, which makes the next start build a fresh animator from 0 degrees.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Unit model passed with the story list to ListenPlayUtils.startPlayback.
     */
    private AudioListUnitModel audioModel;
    /**
     * When true, opening the page runs the charge handling instead of playing the queue; it is
     * cleared after its first use.
     */
    private boolean needShowDialog;
    /**
     * Animator play time in milliseconds saved by pauseRotation and restored by resumeRotation;
     * stopRotation resets it to 0.
     */
    private long animPlayTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the player singleton nothing on this page can be filled, so the host activity is
        // finished and the rest of the setup is skipped.
        if (ListenManager.getInstance() == null && getActivity() != null) {
            getActivity().finish();
            return;
        }
        // The matching removeListener call is in onDestroy.
        ListenManager.getInstance().addListener(this);      //添加监听

        // Asks any listen page that is already open to close through onFinishActivity. The post
        // happens before this instance registers on the bus below.
        RxBus.get().post("tag.finish.audio.listen", new Bundle());
        // The isRegistered check keeps the fragment from registering twice.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
        shareHelper = new ResourceShareHelper(getContext());
        // Every network status emission goes to warnCellular. The subscription is handed to the
        // base class's registerSubscriber.
        registerSubscriber(NetworkStatusManager.asObservable().subscribe(networkStatus -> warnCellular(networkStatus)));   //监听网络状态
    }

    /**
     * 监听网络状态---移动网络下提示
     */
    private static void warnCellular(NetworkStats networkStatus) {
        // The toast appears only when a network is available and it is mobile; on wifi or with no
        // network nothing is shown.
        if (networkStatus.networkAvalible() && networkStatus.networkMobile()) {
            Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.in_cellular_tip);   //移动网络提示
        }
    }

    @Override
    public void onDestroy() {
        // seekBar is set only in initView, so a null seekBar means the view was never built and no
        // updater was posted. Otherwise the one-second loop is stopped before the handler is
        // released.
        if (seekBar != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler.release();
        }
        /**
         * 播放服务(单例模式)  移除状态监听
         */
        if (ListenManager.getInstance() != null) {
            // The guard is needed because onCreate can return before adding the listener when the
            // singleton is missing.
            ListenManager.getInstance().removeListener(this);
        }
        /**
         * 解除注册监听
         */
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }

        //释放资源
        if (shareHelper != null) {
            // Releases the share helper created in onCreate.
            shareHelper.release();
        }

        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Used by refreshCollectState, to load a status that is not cached, and by toggleCollect.
        collectionController = new CollectController();

        //列表
        String listString = savedInstanceState.getString("intent.extra.stories");
        // The stories arrive as a JSON array string. Each element is parsed into a
        // StoryListItemModel and added in order, so list indexes line up with storyPosition. A
        // missing or empty string leaves storyList null.
        if (!TextUtils.isEmpty(listString)) {
            storyList = new ArrayList<>();
            JSONArray storyListArray = JSONUtils.parseJSONArrayFromString(listString);
            for (int i = 0; i < storyListArray.length(); i++) {
                StoryListItemModel storyListItemModel = new StoryListItemModel();
                JSONObject jsonObject = JSONUtils.getJSONObject(i, storyListArray);
                storyListItemModel.parse(jsonObject);
                storyList.add(storyListItemModel);
            }
        }
        //位置
        storyPosition = savedInstanceState.getInt("intent.extra.story.position", 0);
        // getSerializable returns null for a missing key, so audioModel may be null here.
        audioModel = (AudioListUnitModel) savedInstanceState.getSerializable("intent.extra.unit.mode");
        // Defaults to false, so the charge handling only runs on open when the caller asks for it
        // or shouldShowUnlockDialog passes.
        needShowDialog = savedInstanceState.getBoolean("intent.extra.need.show.dialog", false);
    }

    /**
     * 初始化
     */
    @Override
    protected void initView(ViewGroup root, Bundle savedInstanceState) {
        // Finds every view used later. initListeners and the refresh methods assume these are
        // non-null after this point.
        backButton = (ScalableImageView) mainView.findViewById(R.id.iv_back);  //返回
        shareButton = (ScalableImageView) mainView.findViewById(R.id.iv_audio_share);    //分享
        titleView = (TextView) mainView.findViewById(R.id.tv_audio_title);   //标题
        uploaderView = (TextView) mainView.findViewById(R.id.tv_audio_uploader);  //上传者
        coverView = (ImageView) mainView.findViewById(R.id.iv_audio_cover);
        prevButton = (ScalableImageView) mainView.findViewById(R.id.iv_playing_pre);
        playButton = (ScalableImageView) mainView.findViewById(R.id.iv_playing_play);
        nextButton = (ScalableImageView) mainView.findViewById(R.id.iv_playing_next);
        playedTimeView = (TextView) mainView.findViewById(R.id.tv_audio_played);
        durationView = (TextView) mainView.findViewById(R.id.tv_audio_duration);
        seekBar = (PlaySeekBar) mainView.findViewById(R.id.sb_play_seek);
        collectButton = (ScalableImageView) mainView.findViewById(R.id.iv_audio_collect);
        downloadButton = (ScalableImageView) mainView.findViewById(R.id.iv_audio_download);
        downloadingView = (ImageView) mainView.findViewById(R.id.iv_audio_downloading);
        modeButton = (ScalableImageView) mainView.findViewById(R.id.iv_playing_mode);
        playTimeButton = (ScalableImageView) mainView.findViewById(R.id.iv_playing_setplaytime);
        listenTextButton = (ScalableImageView) mainView.findViewById(R.id.iv_listen_text);
        playlistButton = (ScalableImageView) mainView.findViewById(R.id.iv_playing_list);
        guideView = mainView.findViewById(R.id.iv_playing_guide);

        /**
         * 稿子按钮
         */
        setListenTextEnabled(false);
        // On API 19 and later, the nav layout's top margin is set to the status bar height so the
        // bar sits below the status bar. The params object is changed in place.
        navLayout = (RelativeLayout) mainView.findViewById(R.id.ll_nav);
        /**
         * 当前版本api19以上
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //获取导航栏布局参数
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) navLayout.getLayoutParams();
            //设置参数
            params.topMargin = StatusBarHelper.getStatusBarHeight(BunnyEarsStoryApplication.getInstance());
        }
        /**
         * 网络是否处于移动网络
         */
        if (NetworkStatusManager.getCurrentNetwork().networkMobile()) {
            //流量模式下提示
            Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.in_cellular_tip);
        }
        /**
         * 设置第一次指引
         */
        if (SharedPreferencesUtils.getBoolean("functional.guide.event.listen.list", false)) {
            //直接隐藏
            guideView.setVisibility(View.GONE);
        }
        //判断播放器是否在播放
        if (ListenManager.getInstance().isPlaying()) {
            // rotateAnimator is still null here, so resumeRotation schedules startRotation after
            // 300 ms instead of resuming a saved position.
            resumeRotation();
        }

        // Order matters: the queue and playback are set up first, then the views are filled from
        // the current item. Listeners are wired after that, and hideNavWhenSingle must come last
        // because it clears the prev/next listeners set in initListeners.
        registerBroadcastReceiver();
        refreshAudioInfo();
        initListeners();
        hideNavWhenSingle();
    }


    /**
     * 根据播放状态绘制按钮
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both the playing and loading states show the mtd_png_play_play image. Only the idle
        // state shows mtd_png_play_pause, the same rule onPlayStateChanged uses.
        if (playButton != null) {
            if (ListenManager.getInstance().isPlaying()) {
                playButton.setImageResource(R.mipmap.mtd_png_play_play);   //正在播放
            } else if (ListenManager.getInstance().isLoading()) {
                playButton.setImageResource(R.mipmap.mtd_png_play_play);    //正在装载
            } else {
                playButton.setImageResource(R.mipmap.mtd_png_play_pause);   //暂停
            }
        }
        // Removing before posting keeps a repeated onResume from starting a second refresh chain.
        // The first refresh runs after 10 ms, and the runnable then reposts itself every 1000 ms.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 10);   //刷新进度
    }


    /**
     * 监听具体操作
     */
    private void initListeners() {
        // Each button forwards to a private handler. The prev and next listeners set here are
        // cleared again by hideNavWhenSingle when the queue has one story or none.
        backButton.setOnClickListener(view -> onBackClick(view));
        shareButton.setOnClickListener(view -> onShareClick(view));
        collectButton.setOnClickListener(view -> onCollectClick(view));
        downloadButton.setOnClickListener(view -> onDownloadClick(view));
        modeButton.setOnClickListener(view -> onModeClick(view));
        playTimeButton.setOnClickListener(view -> onTimeOptionClick(view));
        prevButton.setOnClickListener(view -> onPrevClick(view));
        nextButton.setOnClickListener(view -> onNextClick(view));
        playButton.setOnClickListener(view -> onPlayClick(view));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the played-time label here; progress set by
                // progressUpdater is skipped because the updater writes the label itself.
                if (fromUser) {
                    playedTimeView.setText(CommonUtils.formatDuration(progressToTime(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the one-second refresh while the thumb is held, so the updater cannot move
                // it back under the finger.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the final thumb position to a time with progressToTime, seeks there,
                // logs the event and restarts the refresh chain with no delay.
                ListenManager.getInstance().seekTo(progressToTime(seekBar.getProgress()));
                UMengEventUtils.onEvent("audio_player_progress_click");
                progressHandler.postDelayed(progressUpdater, 0);
            }
        });
        listenTextButton.setOnClickListener(view -> onScriptClick(view));
        playlistButton.setOnClickListener(view -> onPlaylistClick(view));
        guideView.setOnClickListener(view -> onGuideClick(view));
    }

    /**
     * 返回
     */
    private void onBackClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 分享
     */
    private void onShareClick(View view) {
        shareCurrent();
    }

    private void onCollectClick(View view) {
        toggleCollect();
    }

    /**
     * 下载
     */
    private void onDownloadClick(View view) {
        // A story whose resource id is in the downloaded-ids set only gets a toast. Otherwise the
        // network must be available before startDownload runs, and startDownload may still ask
        // about downloading over mobile data.
        if (ConfigManager.getInstance().getDownloadStoryIds().contains(ListenManager.getInstance().getCurrentItem().getResourceId())) {
            Toaster.showToast(getActivity(), R.string.downloaded);//已经下载
        } else {
            if (!NetworkStatusManager.checkIsAvalible()) {
                Toaster.showToast(getActivity(), R.string.network_error);
            } else {
                startDownload();
            }
        }
    }

    /**
     * 点击mode顺序：循环播放>单曲循环
     */
    private void onModeClick(View view) {
        // Toggles between the two modes and logs which one was chosen. A mode matching neither
        // case is left unchanged, but the icon and toast below still run.
        switch (ListenManager.getInstance().getPlayMode()) {
            case LOOP:
                ListenManager.getInstance().setPlayMode(ListenManager.PlayMode.SINGLE);
                UMengEventUtils.onEvent("Audio_player_basic_operation_click",
                        "\u5355\u66f2\u5faa\u73af");
                break;
            case SINGLE:
                ListenManager.getInstance().setPlayMode(ListenManager.PlayMode.LOOP);
                UMengEventUtils.onEvent("Audio_player_basic_operation_click",
                        "\u5faa\u73af\u64ad\u653e");
                break;
        }

        // refreshModeIcon returns 0 for LOOP and 1 for SINGLE, and that value indexes the
        // accessibility_mode string array. For example, going from LOOP to SINGLE returns 1 and
        // toasts the array's second entry.
        String[] resources = getResources().getStringArray(R.array.accessibility_mode);
        int index = refreshModeIcon();
        Toaster.showToast(getActivity(), resources[index]);
    }

    /**
     * 定时
     */
    private void onTimeOptionClick(View view) {
        // Fast repeated taps are ignored so the timer dialog does not open twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (getActivity() != null) {
            new PlayTimeDialog(getActivity()).show();
            UMengEventUtils.onEvent("Audio_player_basic_operation_click",
                    "\u5b9a\u65f6\u7edf\u8ba1");
        }
    }

    /**
     * 上一首
     */
    private void onPrevClick(View view) {
        // Debounced like the timer button; switchStory then moves one step back with wrap-around.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switchStory(false);
        UMengEventUtils.onEvent("Audio_player_basic_operation_click",
                "\u4e0a\u4e00\u9996");

    }

    /**
     * 下一首
     */
    private void onNextClick(View view) {
        // Same as onPrevClick but one step forward.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switchStory(true);
        UMengEventUtils.onEvent("Audio_player_basic_operation_click",
                "\u4e0b\u4e00\u9996");
    }

    /**
     * 播放暂停
     */
    private static void onPlayClick(View view) {
        // Pauses when the player reports playing; any other state calls resume. Each branch logs
        // its own analytics label.
        if (ListenManager.getInstance().isPlaying()) {
            ListenManager.getInstance().pause();
            UMengEventUtils.onEvent("audio_player_play_click",
                    "\u6682\u505c");
        } else {
            ListenManager.getInstance().resume();
            UMengEventUtils.onEvent("audio_player_play_click",
                    "\u64ad\u653e");
        }
    }

    /**
     * 文稿
     */
    private void onScriptClick(View view) {
        // The script page gets the current item's resource id, and its name as the page title.
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.resource.id", ListenManager.getInstance()
                .getCurrentItem().getResourceId());
        bundle.putString("intent.extra.nav.title", ListenManager.getInstance()
                .getCurrentItem().getName());
        StoryNavigator.getInstance().openListenManuscript(getContext(), bundle);
        UMengEventUtils.onEvent("Audio_player_music_operation_click",
                "\u6587\u7a3f");
    }

    /**
     * 播放列表
     */
    private void onPlaylistClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Returns when the fragment is detached. Otherwise the guide is hidden and recorded, and
        // the hosting ListenActivity, which this cast requires, shows the playlist dialog.
        if (getContext() == null) {

            return;
        }
        hideGuide();
        ((ListenActivity) getContext()).showPlayListDialog();
        UMengEventUtils.onEvent("audio_player_playlist_click");
    }

    /**
     * 点击引导提示
     */
    private void onGuideClick(View view) {
        // Tapping the guide dismisses it permanently through hideGuide.
        hideGuide();
    }

    /**
     * 切换上一首/下一首
     */
    private void switchStory(boolean forward) {
        // Resets the progress views and stops the cover rotation before the item changes.
        refreshPlayerViews();
        stopRotation();
        //记录当前
        if (forward) {
            // storyPosition is wrapped around the queue. With a queue of 5, going forward from 4
            // gives 5, which becomes 0; going back from 0 gives -1, which becomes 4.
            storyPosition++;
        } else {
            storyPosition--;
        }
        if (storyPosition >= ListenManager.getInstance().getQueue().size()) {
            storyPosition = 0;
        } else if (storyPosition < 0) {
            storyPosition = ListenManager.getInstance().getQueue().size() - 1;
        }
        // The queue is marked not fixed before the new index is played.
        ListenManager.getInstance().setQueueFixed(false);
        ListenManager.getInstance().playAt(storyPosition);
    }

    /**
     * 隐藏引导提示并记录已展示
     */
    private void hideGuide() {
        // Returning early when the guide is already gone means the preference is written only
        // once.
        if (guideView.getVisibility() == View.GONE) {
            return;
        }
        // Storing this flag makes initView hide the guide on later visits.
        SharedPreferencesUtils.putBoolean("functional.guide.event.listen.list", true);
        guideView.setVisibility(View.GONE);
    }

    /**
     * 初始化播放队列
     */
    private void registerBroadcastReceiver() {
        // There are two start paths. With no story list, the player's existing queue and item are
        // reused. With a list, ListenPlayUtils starts playback from storyList at storyPosition.
        if (storyList == null) {
            AudioListUnitModel unitModel = ListenManager.getInstance().getCurrentUnit();
            if (ListenManager.getInstance().isLoading()) {
                // If the player is still loading, the same handler used for the loading bus event
                // shows the loading state, and the current resource id is cleared.
                onListenAudioLoading(true);
                ListenManager.getInstance().setCurrentResourceId(null);
            }
            // Syncs the local position with the player before the unlock check, which reads
            // storyPosition.
            storyPosition = ListenManager.getInstance().getQueueIndex();
            // When charge handling runs, the unit id is stored as true in preferences so that
            // shouldShowUnlockDialog fails for that unit next time, and playAt is skipped in
            // favour of handleCharge.
            if (needShowDialog || shouldShowUnlockDialog(unitModel)) {
                needShowDialog = false;
                if (unitModel != null) {
                    if (!TextUtils.isEmpty(unitModel.getId())) {
                        SharedPreferencesUtils.putBoolean(unitModel.getId(), true);
                    }
                }
                handleCharge();
            } else {
                ListenManager.getInstance().playAt(storyPosition);
            }
        } else {
            ListenPlayUtils.startPlayback(storyList, storyPosition, audioModel);
        }
    }

    /**
     * 判断是否展示unlock的dialog
     */
    private boolean shouldShowUnlockDialog(AudioListUnitModel unitModel) {
        // Every condition must hold: there is a unit, the next queue item exists and is free,
        // playback is at position 0, and the unit's stored flag is false. For example, with a
        // queue of 5, position 3 checks item 4, but position 4 fails because 5 is not less than 5.
        // The flag defaults to true, so a unit id with no stored value never passes.
        return unitModel != null
                && storyPosition >= 0 && (storyPosition + 1 < ListenManager.getInstance().getQueue().size())
                && ListenManager.getInstance().getQueue().get(storyPosition + 1).isFree()
                && ListenManager.getInstance().getCurrentPosition() == 0
                && !SharedPreferencesUtils.getBoolean(unitModel.getId(), true);
    }

    /**
     * 刷新当前音频信息
     */
    private void refreshAudioInfo() {
        // Same guard as onCreate: without the player there is no current item to show.
        if (ListenManager.getInstance() == null && getActivity() != null) {
            getActivity().finish();
            return;
        }
        refreshModeIcon();
        // The timer button is marked selected whenever the stored jump index is nonzero, the same
        // rule playTimeOption applies to bus events.
        playTimeButton.setSelected(ConfigManager.getInstance().getJumpIndex() != 0);
        /**
         * 加载当前图片到封面布局
         */
        ImageProvide.with(getContext())
                .load(ListenManager.getInstance().getCurrentItem().getImageUrl())
                .placeholder(R.mipmap.mtd_png_player_default_bg)   //默认图片
                .asBitmap()
                .into(coverView);    //封面
        titleView.setText(ListenManager.getInstance().getCurrentItem().getName());//标题
        // INVISIBLE rather than GONE keeps the uploader line's space, so the layout does not shift
        // between items.
        if (!TextUtils.isEmpty(ListenManager.getInstance().getCurrentItem().getUploader())) {
            uploaderView.setVisibility(View.VISIBLE);
            uploaderView.setText(getString(R.string.uploader_, ListenManager.getInstance().getCurrentItem().getUploader()));  //上传者
        } else {
            uploaderView.setVisibility(View.INVISIBLE);
        }
        // Download, collect and script states are each looked up by the current item's resource
        // id.
        refreshDownloadState(ListenManager.getInstance().getCurrentItem());   //刷新下载状态
        refreshCollectState(ListenManager.getInstance().getCurrentItem());
        refreshListenTextState(ListenManager.getInstance().getCurrentItem());
    }

    /**
     * 刷新mode的样式（单曲和循环）
     */
    private int refreshModeIcon() {
        // Any other mode leaves the icon unchanged and returns 0.
        int type = 0;
        switch (ListenManager.getInstance().getPlayMode()) {
            case LOOP:
                modeButton.setImageResource(R.mipmap.mtd_png_play_loop);
                type = 0;
                break;
            case SINGLE:
                modeButton.setImageResource(R.mipmap.mtd_png_play_one);
                type = 1;
                break;
        }
        return type;
    }

    /**
     * 刷新下载状态
     */
    private void refreshDownloadState(StoryListItemModel storyListItemModel) {
        // The checks run in priority order: downloaded, then in progress, then not downloaded. A
        // story in the downloaded set shows as downloaded even if an emitter entry for it remains.
        if (ConfigManager.getInstance().getDownloadStoryIds().contains(storyListItemModel.getResourceId())) {
            // 已下载
            downloadingView.setVisibility(View.GONE);  //隐藏
            downloadButton.setVisibility(View.VISIBLE);   //下载按钮
            downloadButton.setImageResource(R.mipmap.mtd_png_listen_download_sl);  //下载图标

        } else if (DownloadManager.getInstance().getEmitters().containsKey(storyListItemModel.getResourceId())) {
            // 下载中
            downloadButton.setVisibility(View.GONE);
            setDownloadingVisible(true);

        } else {
            // 未下载
            downloadingView.setVisibility(View.GONE);   //正在下载隐藏
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.mipmap.mtd_png_listen_download_nl);  //未下载
        }
    }

    /**
     * 刷新收藏的图标的状态
     */
    private void refreshCollectState(StoryListItemModel storyListItemModel) {
        // The state map caches collect status per resource id: true shows the selected icon and
        // false the normal one.
        if (ConfigManager.getInstance().getStoryStateMap().containsKey(storyListItemModel.getResourceId())) {
            collectButton.setImageResource(ConfigManager.getInstance().getStoryStateMap().get(storyListItemModel.getResourceId()) ?
                    R.mipmap.mtd_png_listen_collection_sl : R.mipmap.mtd_png_listen_collection_nl);     //已收藏/未收藏
        } else {
            // On a cache miss the controller loads the status; onCollectStatus sets the icon when
            // a status event for the current item arrives.
            collectionController.loadCollectStatus(storyListItemModel.getResourceId());
        }

    }

    /**
     * 设置文稿按钮是否可用
     */
    private void setListenTextEnabled(boolean enabled) {
        // A disabled script button is drawn at 40% opacity.
        listenTextButton.setEnabled(enabled);
        listenTextButton.setAlpha(enabled ? 1.0f : 0.4f);


    }

    /**
     * 刷新文稿按钮状态
     */
    private void refreshListenTextState(StoryListItemModel storyListItemModel) {
        // The flag map caches whether a script exists per resource id; only a cache miss triggers
        // a network request.
        if (ConfigManager.getInstance().getStoryFlagMap().containsKey(storyListItemModel.getResourceId())) {
            setListenTextEnabled(ConfigManager.getInstance().getStoryFlagMap().get(storyListItemModel.getResourceId()));
        } else {
            /**
             * 无缓存时请求文稿状态
             */
            VoiceManuscriptCheckProvider provider = new VoiceManuscriptCheckProvider();
            provider.setVoiceId(storyListItemModel.getResourceId());
            provider.loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onSuccess() {
                    // The result is cached even if the user has moved to another story meanwhile.
                    ConfigManager.getInstance().putStoryFlag(provider.getVoiceId(), provider.isValid());
                    // The button is updated only if the checked id is still the current item, so a
                    // slow reply for an earlier story cannot change the button for the new one.
                    if (provider.getVoiceId().equals(ListenManager.getInstance().getCurrentItem().getResourceId())) {
                        setListenTextEnabled(provider.isValid());
                    }
                }

                // On failure nothing is cached and the button keeps its state; the next refresh
                // for this id requests again.
                @Override
                public void onFailure(Throwable throwable, int errorType, String errorMessage, int statusCode, JSONObject errBody) {

                }
            });
        }
    }

    /**
     * 根据进度条的百分比转化为具体的时间
     */
    private int progressToTime(int progress) {
        // The float cast avoids integer division, which would give 0 for any progress below the
        // maximum. For example, with a duration of 300000, a max of 1000 and progress 250: 0.25 ×
        // 300000 = 75000, in the same unit as getDuration.
        return (int) (ListenManager.getInstance().getDuration() * ((float) progress / seekBar.getMax()));
    }

    /**
     * 每秒刷新播放进度
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                // The inverse of progressToTime. A position of 75000 out of 300000 with a max of
                // 1000 gives a progress of 250.
                seekBar.setProgress((int) (((float) ListenManager.getInstance().getCurrentPosition() /
                        ListenManager.getInstance().getDuration()) * seekBar.getMax()));

            }
            if (playedTimeView != null) {
                playedTimeView.setText(CommonUtils.formatDuration(ListenManager
                        .getInstance().getCurrentPosition()));
            }
            if (durationView != null) {
                durationView.setText(CommonUtils.formatDuration(ListenManager
                        .getInstance().getDuration()));
            }
            if (progressHandler != null) {
                // The runnable reposts itself every 1000 ms, and each removeCallbacks call in this
                // class ends the loop.
                progressHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 处理收费逻辑
     */
    private void handleCharge() {
        // Does nothing without a current unit. Charge 1 opens the share dialog, 2 and 3 show the
        // charge popup, 4 shows the resource popup, and any other value does nothing.
        AudioListUnitModel unit = ListenManager.getInstance().getCurrentUnit();
        if (unit == null) {
            return;
        }
        switch (unit.getCharge()) {
            case 1:
                showShareDialog();
                break;
            case 2:
            case 3:
                PopupManager.showChargePopup(getContext(), unit);
                break;
            case 4:
                PopupManager.showResourcePopup(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * 显示分享解锁弹窗
     */
    private void showShareDialog() {
        // The dialog is created once; the isAdded check keeps it from being shown twice.
        if (shareDialog == null) {
            shareDialog = new ShareDialogFragment();
        }
        if (shareDialog.isAdded()) {
            return;
        }
        try {
            AudioListUnitModel unit = ListenManager.getInstance().getCurrentUnit();
            if (unit == null) {
                return;
            }
            //构造分享消息
            ShareMessage shareMessage = new ShareMessage(unit.getShareUrl(), unit.getName(),
                    unit.getDesc(), new MediaImage(unit.getSquareImgUrl()));
            Bundle extra = new Bundle();
            // The unit id goes into the share extras under the topic key so shareSuccess can match
            // the share result to this unit.
            extra.putString("intent.extra.topic.id", unit.getId());
            shareMessage.setExtraBundle(extra);
            shareDialog.setShareCallback(shareMessage);
            // The dialog image is used when present, with the square image as the fallback.
            shareDialog.setShareContent(TextUtils.isEmpty(unit.getDialogImgUrl()) ? unit.getSquareImgUrl() : unit.getDialogImgUrl(), null);
            shareDialog.show(getChildFragmentManager(), "");
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed, and the dialog is
            // then not shown.
            e.printStackTrace();
        }
    }


    @Override
    public void onStateChanged() {
        // Returns when the queue is null or empty, so the updater does not run with nothing to
        // show.
        if ((ListenManager.getInstance().getQueue() == null || ListenManager.getInstance().getQueue().isEmpty())) {
            return;
        }
        if (progressHandler != null) {
            if (progressUpdater != null) {
                progressHandler.removeCallbacks(progressUpdater);
            }
            // Restarts the refresh chain 10 ms later to reflect the new player state.
            progressHandler.postDelayed(progressUpdater, 10);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            // While playing, the progress refresh runs immediately and the cover rotation resumes.
            playButton.setImageResource(R.mipmap.mtd_png_play_play);
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler.post(progressUpdater);
            resumeRotation();
        } else {
            // When playback stops while loading, the play image stays; only a real pause shows the
            // pause image.
            if (ListenManager.getInstance().isLoading()) {
                playButton.setImageResource(R.mipmap.mtd_png_play_play);
            } else {
                playButton.setImageResource(R.mipmap.mtd_png_play_pause);
            }
            // Stops the refresh loop and saves the rotation position for resumeRotation.
            progressHandler.removeCallbacks(progressUpdater);
            pauseRotation();
        }
    }


    @Override
    public void onQueueChanged(int percent) {
        // Sets the seek bar's secondary progress to the percent reported by the player.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onAudioChanged(StoryListItemModel storyListItemModel) {
        // The mobile-data prompt belongs to the previous item, so it is closed when the audio
        // changes.
        if (cellularDialog != null && cellularDialog.isShowing()) {
            cellularDialog.dismiss();
        }
        refreshPlayerViews();
        // stopRotation discards the animator and its saved time, so the next item's cover starts
        // turning from 0 degrees.
        stopRotation();
        // The cover is reloaded here because refreshPlayerViews updates only the text and state
        // views.
        ImageProvide.with(getContext())
                .load(ListenManager.getInstance().getCurrentItem().getImageUrl())
                .placeholder(R.mipmap.mtd_png_player_default_bg)
                .asBitmap()
                .into(coverView);

        // Keeps storyPosition in step with the player, so prev and next move from the item
        // actually playing; an empty queue leaves it unchanged.
        if (ListenManager.getInstance().getQueue().size() != 0) {
            storyPosition = ListenManager.getInstance().getQueueIndex();
        }
    }

    /**
     * 刷新播放界面
     */
    private void refreshPlayerViews() {
        // Skips when the fragment is not attached, because getString and resources need an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        // Both progress bars reset to 0, and the played time shows the fixed initial string until
        // progressUpdater next runs.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        playedTimeView.setText(R.string.initialized_time_delay);
        // The duration label is filled immediately from the player, not left for progressUpdater's
        // next tick.
        durationView.setText(CommonUtils.formatDuration(ListenManager
                .getInstance().getDuration()));
        titleView.setText(ListenManager.getInstance().getCurrentItem().getName());
        if (!TextUtils.isEmpty(ListenManager.getInstance().getCurrentItem().getUploader())) {
            uploaderView.setVisibility(View.VISIBLE);
            uploaderView.setText(getString(R.string.uploader_, ListenManager.getInstance().getCurrentItem().getUploader()));
        } else {
            uploaderView.setVisibility(View.INVISIBLE);
        }
        refreshDownloadState(ListenManager.getInstance().getCurrentItem());
        refreshCollectState(ListenManager.getInstance().getCurrentItem());
        refreshListenTextState(ListenManager.getInstance().getCurrentItem());
    }

    /**
     * 音频处于加载情况（状态改变）
     */
    @Subscribe(tags = {@Tag("tag.listen.audio.loading")})
    @Keep
    public void onListenAudioLoading(Boolean isLoading) {
        // Ignored before the views exist. While loading, the play image is shown. When loading
        // ends and the player is not prepared, the pause image is shown. When it is prepared, the
        // icon is left to onPlayStateChanged.
        if (seekBar != null) {
            seekBar.setLoading(isLoading);
            if (isLoading) {
                playButton.setImageResource(R.mipmap.mtd_png_play_play);
            } else if (!ListenManager.getInstance().isPrepared()) {
                playButton.setImageResource(R.mipmap.mtd_png_play_pause);
            }
        }
    }

    /**
     * 收藏状态回调
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.collect.status")})
    public void onCollectStatus(Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        String id = intent.getStringExtra("intent.extra.resource.id");
        boolean isSubscribe = intent.getBooleanExtra("intent.extra.collect.status",
                false);
        // The selected icon is set only when the event's id is the current item and its status is
        // true. Every other event, including one for another resource, sets the normal icon.
        if (!TextUtils.isEmpty(id) && id.equals(ListenManager.getInstance()
                .getCurrentItem().getResourceId()) && isSubscribe) {
            collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
        } else {
            collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_nl);
        }
    }


    @Keep
    @Subscribe(tags = {@Tag("tag.collection.records.changed")})
    public void onCollectChanged(Intent intent) {
        String id = intent.getStringExtra("intent.extra.resource.id");
        int status = intent.getIntExtra("intent.extra.collect.changed", 0);
        String failureMessage = intent.getStringExtra("tag.onfailure.string");
        //根据资源id进行处理
        if (!TextUtils.isEmpty(id) && id.equals(ListenManager.getInstance()
                .getCurrentItem().getResourceId())) {
            // Statuses 1 and 3 show the selected icon and 2 and -1 the normal one. Only 1 and -1
            // also show a toast; any other status leaves the icon as it is.
            switch (status) {
                case 1:
                    collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
                    Toaster.showToast(getActivity(), R.string.collect_success);
                    break;
                case 2:
                    collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_nl);
                    break;
                case 3:
                    collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
                    break;
                case -1:
                    collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_nl);
                    Toaster.showToast(getActivity(), R.string.collect_cancel);
                    break;
                default:
                    break;
            }
            // A failure message is shown whenever the id matches, whatever the status.
            if (!TextUtils.isEmpty(failureMessage)) {
                Toaster.showToast(getActivity(), failureMessage);
            }
        }

    }

    /**
     * 切换收藏状态
     */
    private void toggleCollect() {
        //判断网络状态
        if (!NetworkStatusManager.checkIsAvalible()) {
            // With no network the tap only shows an error toast.
            Toaster.showToast(getActivity(), R.string.network_error);
            return;
        }
        // A cached true state takes the cancel branch; a missing or false entry takes the collect
        // branch.
        if (ConfigManager.getInstance().getStoryStateMap()
                .containsKey(ListenManager.getInstance().getCurrentItem().getResourceId()) &&
                ConfigManager.getInstance().getStoryStateMap()
                        .get(ListenManager.getInstance().getCurrentItem().getResourceId())) {
            collectionController.collectOne
                    (ListenManager.getInstance().getCurrentItem().getResourceId(), null);  //取消收藏
            // The icon changes at once, before the request result; onCollectChanged later sets it
            // from the reported status.
            collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_nl);
            UMengEventUtils.onEvent("Audio_player_music_operation_click",
                    "\u53d6\u6d88\u6536\u85cf");

        } else {
            // The resource event is recorded before the collect request is made.
            recordResourceEvent(ListenManager.getInstance()
                    .getCurrentItem().getResourceId());
            collectionController.collectResource(ListenManager.getInstance()
                    .getCurrentItem().getResourceId(), null);
            collectButton.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
            UMengEventUtils.onEvent("Audio_player_music_operation_click",
                    "\u6536\u85cf");
        }
    }


    private void recordResourceEvent(String resourceId) {
        // Passes the resource id with the fixed argument 4 to PageNavigator.
        PageNavigator.getInstance().open(resourceId, 4);
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // The story is captured at tap time, so a confirmation given later still downloads the
        // same item even if the player has moved on.
        final StoryListItemModel story = ListenManager.getInstance().getCurrentItem();
        // The prompt appears only when not on wifi and mobile-data downloads are not allowed;
        // otherwise the download starts at once and is logged.
        if (!NetworkStatusManager.checkIsWifi() && !ConfigManager.getInstance().isDownloadWithCellularAllowed()) {   //检查是否可下载
            MessageDialog alert = new MessageDialog(getActivity());
            alert.setMessageResource(R.string.download_with_cellular);   //移动网络下下载
            alert.addAction(AlertAction.cancelBuilder(getActivity()).build())
                    .addAction(AlertAction.confirmBuilder(getActivity())
                            .setMessage(getString(R.string.download_continue))
                            .setCallback(action -> onDownloadConfirm(story, action))
                            .build());
            alert.show();
        } else {
            downloadStory(story);
            UMengEventUtils.onEvent("Audio_player_music_operation_click",
                    "\u4e0b\u8f7d");
        }
    }

    /**
     * 确认使用移动网络下载
     */
    private void onDownloadConfirm(StoryListItemModel story, AlertAction action) {
        // The mobile-data override is recorded before the download starts; this path does not log
        // the download event.
        ConfigManager.getInstance().setDownloadWithCellularOverride(true);
        downloadStory(story);
    }

    /**
     * 开始下载
     *
     * @param model 当前项
     */
    private void downloadStory(final StoryListItemModel model) {
        //开始下载
        DownloadManager.getInstance().startDownload(model, new AbstractDownloadObserver() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error, the emitter entry that refreshDownloadState treats as in progress is
                // removed, along with the call for the sound URL. The toast and button reset
                // happen only if the failed story is still the current item.
                DownloadManager.getInstance().getEmitters().remove(model.getResourceId());
                DownloadManager.getInstance().removeCall(model.getSoundUrl());
                if (ListenManager.getInstance()
                        .getCurrentItem()
                        .getResourceId()
                        .equals(model.getResourceId())) {
                    Toaster.showToast(getActivity(), R.string.download_failed);  //下载失败
                    setDownloadingVisible(false);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setImageResource(R.mipmap.mtd_png_listen_download_nl);
                }
            }

        });
        // The button is hidden and the downloading animation shown as soon as the request is made,
        // before any result.
        downloadButton.setVisibility(View.GONE);
        setDownloadingVisible(true);
    }

    /**
     * 下载成功时刷新下载按钮
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.download.success")})
    public void onDownloadSuccess(String id) {
        // Bus events for other resources are ignored; only the current item's button shows the
        // downloaded icon.
        if (ListenManager.getInstance().getCurrentItem().getResourceId().equals(id)) {
            setDownloadingVisible(false);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.mipmap.mtd_png_listen_download_sl);
        }
    }

    /**
     * 下载失败时提示并刷新下载按钮
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.download.failure")})
    public void onDownloadFailure(String id) {
        // Mirrors onDownloadSuccess, but restores the not-downloaded icon and shows a failure
        // toast.
        if (ListenManager.getInstance().getCurrentItem().getResourceId().equals(id)) {
            Toaster.showToast(getActivity(), R.string.download_failed);  // 下载失败
            setDownloadingVisible(false);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.mipmap.mtd_png_listen_download_nl);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.play.time.option")})
    public void playTimeOption(Integer option) {
        // Any nonzero option marks the timer button selected; 0 clears it.
        playTimeButton.setSelected(option != 0);
    }

    /**
     * 移动网络播放确认
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.confirm.play.in.mobile")})
    public void showNetConfirm(String tag) {
        // The dialog is built on the first event and reused, so repeated events show the same
        // dialog.
        if (cellularDialog == null) {
            cellularDialog = new MessageDialog(getActivity());
            cellularDialog.setTitle(R.string.dialog_title_warm_prompt);
            cellularDialog.setMessageResource(R.string.play_with_cellular);
            cellularDialog.addAction(AlertAction.cancelBuilder(getActivity()).build())
                    .addAction(AlertAction.defaultBuilder()
                            .setMessage(getString(R.string.play_continue))
                            .setCallback(action -> confirmCellularPlay(action))
                            .build());
        }
        cellularDialog.show();
    }

    /**
     * 移动网络播放点击继续的后续点击事件
     */
    private static void confirmCellularPlay(AlertAction action) {
        // Continuing records the mobile-play override, clears the current resource id and plays
        // again from the player's current queue index.
        ConfigManager.getInstance().setPlayWithCellularOverride(true);
        ListenManager.getInstance().setCurrentResourceId(null);
        ListenManager.getInstance().playFrom
                (ListenManager.getInstance().getQueueIndex());
    }

    /**
     * 试听结束
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.audition.end")})
    public void AuditionEnd(String tag) {
        // The tag string is stored as a true preference key, and the charge handling then runs for
        // the current unit.
        SharedPreferencesUtils.putBoolean(tag, true);
        handleCharge();
    }

    /**
     * 只有一首时禁用上一首/下一首
     */
    private void hideNavWhenSingle() {
        // With one story or none, prev/next lose their listeners. This must run after
        // initListeners.
        if (ListenManager.getInstance().getQueue().size() <= 1) {
            prevButton.setOnClickListener(null);
            nextButton.setOnClickListener(null);
        }
    }

    /**
     * 专辑图转动
     */
    private void startRotation() {
        // Does nothing unless the player is playing.
        if (!ListenManager.getInstance().isPlaying()) {
            return;
        }
        // stopRotation always sets the field to null, so the check below always passes and each
        // call builds a fresh animator at 0 degrees. The cover makes one turn per 10000 ms at a
        // constant rate and repeats forever; for example, 2500 ms is 90 degrees.
        stopRotation();
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(coverView, "rotation", 0.0f, 360.0f);
            rotateAnimator.setDuration(10000);  //10s
            rotateAnimator.setInterpolator(new LinearInterpolator()); //匀速
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);     //一直重复
            rotateAnimator.start();
        }
    }

    /**
     * 停止转动：重置参数
     */
    private void stopRotation() {
        if (rotateAnimator != null) {
            // The saved time is cleared too, so a later resume cannot restore an old angle.
            animPlayTime = 0;
            rotateAnimator.setCurrentPlayTime(0);
            /**
             * 结束
             */
            rotateAnimator.cancel();
        }
        rotateAnimator = null;
    }

    /**
     * 暂停
     */
    private void pauseRotation() {
        if (rotateAnimator != null) {
            //记录时间
            animPlayTime = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();    //结束
        }
    }

    /**
     * 重新开始
     */
    private void resumeRotation() {
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            // The animator is started first and then moved to the saved time, so it continues from
            // the angle where it paused. For example, 2500 ms saved resumes at 90 degrees.
            rotateAnimator.start();
            //恢复到暂停时的位置
            rotateAnimator.setCurrentPlayTime(animPlayTime);
        } else if (rotateAnimator == null) {
            // With no animator, startRotation runs on the main thread after 300 ms and starts
            // nothing if playback has stopped by then; an error in the timer finishes the
            // activity.
            Observable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> onRotationDelay(aLong),
                            throwable -> finishOnError(throwable));
        }
    }

    private void onRotationDelay(Long aLong) {
        startRotation();
    }

    private void finishOnError(Throwable throwable) {
        getActivity().finish();
    }

    /**
     * 下载动画操作
     */
    private void setDownloadingVisible(boolean isVisible) {
        // The cast requires the downloading view's drawable to be an AnimationDrawable; the frames
        // run only while the view is visible.
        AnimationDrawable frame = (AnimationDrawable) downloadingView.getDrawable();
        if (isVisible) {
            downloadingView.setVisibility(View.VISIBLE);//可见
            frame.start();
        } else {
            frame.stop();
            downloadingView.setVisibility(View.GONE);   //不可见
        }
    }

    /**
     * 分享成功监听
     */
    @Keep
    @Subscribe(tags = {@Tag(value = "tag.third.party.share.result")})
    public void shareSuccess(Bundle bundle) {
        ShareResponse response = ShareResponse.fromBundle(bundle);
        // Only a result with code 1 and extras counts. The topic id stored by showShareDialog must
        // equal the current unit's id before the unlock page opens.
        if (response != null && response.getResultCode() == 1 && response.getExtras() != null) {
            String topicId = response.getExtras().getString("intent.extra.topic.id");
            AudioListUnitModel model = ListenManager.getInstance().getCurrentUnit();
            if (model != null && model.getId().equals(topicId)) {
                StoryNavigator.getInstance().openBoutiqueUnlock(getContext(), model.getId());   //解锁
            }
        }
    }

    /**
     * 关闭页面
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.finish.audio.listen")})
    public void onFinishActivity(Bundle data) {
        // Also receives the post sent by later listen pages from onCreate, so only one listen page
        // stays open.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 解锁成功
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.special.unlock.success")})
    public void unlockSuccess(String id) {
        // Updates the unit's share status in the player, then closes or refreshes the popup that
        // matches the unit.
        ListenManager.getInstance().updateShareStatus(id, false);
        handlePaidUnlock();
    }

    /**
     * 当前用户改变时刷新付费状态
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    public void refreshPayInfo(Bundle bundle) {
        if (getContext() == null) {
            return;
        }
        AudioListUnitModel model = ListenManager.getInstance().getCurrentUnit();
        // Only units with a charge above 1 are rechecked, and only for a logged-in user.
        if (model != null && model.getCharge() > 1) {
            if (!ConfigManager.getInstance().isLoggedIn()) {
                return;
            }
            LoadingDialog loadingDialog = new LoadingDialog(getContext());
            SpecialChargeProvider provider = new SpecialChargeProvider();
            provider.setId(model.getId());
            provider.loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {
                    // The loading dialog is shown before the request and dismissed on both success
                    // and failure.
                    loadingDialog.show();
                }

                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    AudioListUnitModel audioListUnit = provider.getAudioListUnit();
                    // When the server reports share status 1, the player is updated the same way
                    // unlockSuccess does, and the popup is handled.
                    if (audioListUnit.getShareStatus() == 1) {
                        ListenManager.getInstance().updateShareStatus(model.getId(), false);
                        handlePaidUnlock();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, int i, String s, int stateCode, JSONObject errBody) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 解锁后关闭或刷新付费弹窗
     */
    private void handlePaidUnlock() {
        AudioListUnitModel currentUnit = ListenManager.getInstance().getCurrentUnit();
        if (currentUnit == null) {
            return;
        }
        // Share status 1 means unlocked, so the popup matching the charge is dismissed. Otherwise
        // a charge popup already on screen is shown again with the current unit.
        if (currentUnit.getShareStatus() == 1) {
            switch (currentUnit.getCharge()) {
                case 1:
                    // The share dialog is dismissed only if it is currently added.
                    if (shareDialog != null && shareDialog.isAdded()) {
                        shareDialog.dismiss();
                    }
                    break;
                case 2:
                case 3:
                    PopupManager.dismissChargePopup();
                    break;
                case 4:
                    PopupManager.dismissResourcePopup();
                    break;
                default:
                    break;
            }
        } else {
            switch (currentUnit.getCharge()) {
                case 2:
                case 3:
                    // The charge popup is shown again only when it is already on screen, so it
                    // refreshes with the current unit rather than appearing unasked.
                    if (PopupManager.isChargePopupShowing()) {
                        PopupManager.showChargePopup(getContext(), currentUnit);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void shareCurrent() {
        // Logs the share tap, then passes the current item and unit to the share helper.
        UMengEventUtils.onEvent("Audio_player_music_operation_click",
                "\u5206\u4eab");
        shareHelper.share(ListenManager.getInstance().getCurrentItem(), ListenManager.getInstance().getCurrentUnit());
    }

    @Override
    protected int getLayoutID() {
        // Layout inflated by the base fragment.
        return R.layout.mtd_fragment_listen;
    }

    @Override
    protected boolean isSupportToolBar() {
        // This page draws its own nav layout instead of the base toolbar.
        return false;
    }

    /**
     * Required by the listener interface; nothing is done on stop.
     */
    @Override
    public void onStopped() {
    }
}
