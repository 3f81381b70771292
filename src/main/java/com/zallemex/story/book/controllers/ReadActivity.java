/*
 * Shows a picture book as flippable pages plus an appended end page of recommendations, and plays
 * the book's single audio track one page range at a time so sound and picture stay in step.
 * initData reads the intent, and initView binds views and calls loadBook, which takes the book
 * from a local render file, a downloaded file or the network. loadRecommendBooks then leads to
 * fillData, which builds both adapters and the PlaybackController. Each flip runs onPageFlipped,
 * schedulePagePlay, MESSAGE_PLAY, playPage and playPageTiming, whose page-handler callbacks end in
 * flipToNextPage. The play button's selected state is the shared want-to-play flag that
 * togglePlayback flips for clicks, calls, focus, network and bus events.
 */
package com.zallemex.story.book.controllers;

import timber.log.Timber;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.adapter.ReadPageAdapter;
import com.zallemex.story.book.audio.AudioPlayer;
import com.zallemex.story.book.data.BroadcastBookProvider;
import com.zallemex.story.book.data.RecommendBookProvider;
import com.zallemex.story.book.helper.BookFileUtils;
import com.zallemex.story.book.helper.BookImageLoader;
import com.zallemex.story.book.helper.ChapterNeighborHelper;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.book.model.BookDetail;
import com.zallemex.story.book.model.PageInfo;
import com.zallemex.story.book.service.PlaybackService;
import com.zallemex.story.book.service.PlaybackServiceMediaPlayer;
import com.zallemex.story.book.views.BookEndLayout;
import com.zallemex.story.book.views.ScalableFrameLayout;
import com.zallemex.story.book.views.ViewOverlay;
import com.zallemex.story.book.views.flipview.FlipEffectType;
import com.zallemex.story.book.views.flipview.FlipView;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.ThemeColorHelper;
import com.zallemex.story.common.views.MTDLoadingView;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.BitmapCache;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.ResourceShareHelper;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.provider.SpecialChargeProvider;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.helper.RoundedCornersTransformation;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.views.ScalableImageView;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.manager.download.AbstractDownloadObserver;
import com.zallemex.story.manager.download.DownloadManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.myresource.controller.CollectController;
import com.zallemex.story.myresource.controller.HistorySyncManager;
import com.zallemex.story.stats.page.PageStatsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 阅读
 */
public class ReadActivity extends BaseActivity implements ServiceConnection, Handler.Callback {

    /**
     * What values for mainHandler messages, both handled in handleMessage. MESSAGE_SEEK carries
     * the target page in arg1 and is sent by the end page's replay with page 0 after 10 ms.
     * MESSAGE_PLAY carries the page to play and is sent by schedulePagePlay after 100 ms.
     */
    private static final int MESSAGE_SEEK = 100;
    private static final int MESSAGE_PLAY = 200;

    /**
     * Milliseconds before the top bar hides itself once playback starts. A tap on a top-bar button
     * re-arms the hide with DELAYTIMER + 1000, so that tap leaves the bar up for 4000 ms.
     */
    private static final int DELAYTIMER = 3000;

    /**
     * Boolean key read from the bundle posted on the limited-use-time tag; only a true value
     * pauses playback.
     */
    private static final String IS_RUN_OUT_OF_LIMITED_USE_TIME = "is.run.out.of.limited.use.time";

    /**
     * Top bar holding the back, collect, share and download buttons. It slides together with
     * playContainer in the show and hide animators, and stays up on the end page.
     */
    private View topContainer;
    /**
     * 返回按钮
     */
    private ScalableImageView backButton;
    private ScalableImageView collectButton;
    private ScalableImageView shareButton;
    private ScalableFrameLayout downloadButton;
    private ImageView downloadStatus;
    private LottieAnimationView downloadingAnimation;
    /**
     * Only its measured height is used here, as the distance extControl slides when the bottom
     * panel opens or closes; it is hidden together with extControl on the end page.
     */
    private ImageView extForge;
    /**
     * 扩展按钮，用于显示隐藏控制视图
     */
    private ImageView extControl;
    /**
     * 播放区域容器
     */
    private View playContainer;
    private ScalableImageView playControl;

    private TextView subtitleView;

    private View bottomContainer;
    private SwitchCompat flipSwitch;
    private SwitchCompat eyeProtectSwitch;
    private SwitchCompat subtitleSwitch;
    private TextView subtitleLabel;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReadPageAdapter recyclerAdapter;
    private FlipView flipView;
    private PageAdapter pageAdapter;

    /**
     * Built in initView on the UI looper with this activity as its callback, so MESSAGE_SEEK and
     * MESSAGE_PLAY land in handleMessage. It is cleared and released in releasePlayback.
     */
    private SafeHandler mainHandler = null;
    /**
     * The four animator sets are built lazily on first use and then reused, so their start and end
     * values come from view sizes measured at that first use.
     */
    private AnimatorSet showTopAnimator;
    private AnimatorSet hideTopAnimator;
    private AnimatorSet showBottomAnimator;
    private AnimatorSet hideBottomAnimator;
    /**
     * Set to true only when the show animation ends, but set to false at once when hiding starts,
     * so a second tap during the show animation still counts as a show.
     */
    private boolean isBottomShown;

    /**
     * Set by fillData just before it restores a saved switch state, so the listener skips its
     * toast and analytics event for that restore. The listener clears the flag on the first call
     * that sees it. For the eye switch, saving the preference is skipped too.
     */
    private boolean suppressFlipToast;
    private boolean suppressEyeToast;

    private ResourceShareHelper shareHelper;

    private String bookId;
    /**
     * 绘本
     */
    private BookDetail book;
    /**
     * Network copy of a book that was opened from a local render file, loaded by
     * loadAlternateBook. When it has arrived by the time startDownload or fillData runs, its
     * download URL and audio URL replace those of the local copy.
     */
    private BookDetail alternateBook;
    private BroadcastBookProvider bookLoader;
    /**
     * True when the book came from the downloaded-books list. PageHolder then maps each page image
     * URL to its downloaded file.
     */
    private boolean isDownloadedBook;
    private boolean isTopShown = false;
    /**
     * isLocalBook marks the render-file source. isOnlineLoad marks the network source and is the
     * only kind of load that the cellular prompts in togglePlayback and onNetworkStatusChanged
     * apply to.
     */
    private boolean isLocalBook;
    private boolean isOnlineLoad;
    private boolean isLastPage = false;
    /**
     * Holds the end-page stay time. Entering the end page adds the current time, and leaving sets
     * it to now minus that, so entering at 5000 and leaving at 8000 leaves 3000. isLastPageTiming
     * keeps each entry from adding twice.
     */
    private long readDuration = 0L;
    private boolean isLastPageTiming = false;
    /**
     * Mirrors onPause and onResume. While true, auto-flips jump without animation and an
     * audio-less page flips with no wait. The value is also handed to the next book as its
     * book.status extra.
     */
    private boolean isPaused;
    /**
     * Set only when a call stops playback that was running, so the idle state resumes only what
     * the call paused and leaves a user pause alone.
     */
    private boolean isCallInterrupted; // 电话
    /**
     * Set by flipToNextPage even when auto-flip is off, and cleared on every flip. While it is
     * set, switching auto-flip on posts the flip at once, because the current page's timer has
     * already run out.
     */
    private boolean isTimerFired;
    private boolean isFocusLost; // 声音焦点
    /**
     * pageHandler holds every timed playback step and page flip for the current page, and each
     * page change or pause clears it in one call. delayHandler only ever holds autoHideRunnable.
     * Both are made on first use by their getters.
     */
    private SafeHandler pageHandler;
    private SafeHandler delayHandler;

    /**
     * Local HTTP proxy cache that stores streamed audio in this book's directory and adds an
     * Auth-Token header taken from the configured unique id. fillData routes the audio URL through
     * it, and finish shuts it down.
     */
    private com.danikula.videocache.HttpProxyCacheServer proxyCache;
    private StoryListItemModel resource;
    private CollectController collectController;
    private MTDLoadingView loadingView;

    /**
     * Created and shown on the first enable. Later enables restore it, and disables dismiss it.
     */
    private ViewOverlay eyeProtectOverlay;
    /**
     * Plays the end-of-book sound when playback reaches the end page. It is released in finish,
     * while flipSoundPlayer plays the page-turn sound.
     */
    private AudioPlayer completeSoundPlayer;

    private NotificationManager notificationManager;

    private AudioPlayer flipSoundPlayer;

    /**
     * 记录当前页码
     */
    private int currentPage;
    /**
     * 推荐绘本
     */
    private List<StoryListItemModel> recommendBooks;
    /**
     * 听单
     */
    private AudioListUnitModel audioUnit;
    /**
     * Comes from audioUnit when one is passed in, otherwise from the intent extras with -1 as the
     * default type. It goes to the recommendation request and the stats, and is handed on to the
     * next book.
     */
    private String categoryId;
    private int resourceType;
    /**
     * Page number for the recommendation request. buildBookList resets it to 0 when the next book
     * comes from server results.
     */
    private int recommendPage;

    private BookEndLayout endPageView;
    private PageStatsTracker playStatistics;

    /**
     * Page whose timing is loaded into pendingTiming, or -1 for none. After the end-of-book sound
     * it holds the end-page index, so the sound does not repeat on a later playPage for that page.
     */
    private int playingPage = -1;
    /**
     * Milliseconds of the current page that had passed when playback was paused. It is subtracted
     * from the waits when the same page resumes: a 1000 ms pre-roll paused after 400 ms waits 600
     * ms on resume. togglePlayback zeroes it after each resume.
     */
    private long pausedElapsed = 0L;
    /**
     * Set of page indexes whose image has finished loading; only the keys matter. playPage starts
     * a page's timing only when its image is in, and a failed image load removes the entry again.
     */
    private Map<Integer, Integer> loadedPages = new HashMap<>();
    /**
     * Uptime at which playPageTiming last armed a page. A value of 0 means nothing has started,
     * which makes pausedElapsed 0.
     */
    private long playStartTime = 0L;
    /**
     * Created once in fillData when the book has an audio URL. While it is null, playPageTiming
     * falls back to fixed waits in schedulePageWithoutAudio.
     */
    private PlaybackController playback = null;
    /**
     * Timing of playingPage. It is kept across a pause so that a resume continues the same range
     * instead of reloading it.
     */
    private PageTiming pendingTiming = null;

    /**
     * fetchedBooks holds only the last server result. allRecommendBooks is the intent list
     * followed by those results, and it is what the end page shows.
     */
    private List<StoryListItemModel> fetchedBooks = new ArrayList<>();
    private List<StoryListItemModel> allRecommendBooks = new ArrayList<>();

    /**
     * Posted by the flip switch when a timer has already run out; flipToNextPage itself decides
     * whether a flip happens.
     */
    private Runnable autoFlipRunnable = new Runnable() {
        @Override
        public void run() {
            flipToNextPage();
        }
    };
    /**
     * Calls animateTopBar(true), which hides the bar when it is up and shows it otherwise, so one
     * posting toggles the bar. A tap on a page posts it after 10 ms for exactly that toggle.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            animateTopBar(true);
        }
    };

    /**
     * Bounds of the run of pages read in sequence, which is reported to playStatistics as a range
     * when a jump breaks the run, on replay, and on release.
     */
    private int minFlippedPage = 0;
    private int maxFlippedPage = 0;
    private final int flipIntervalMillis = 1000;
    /**
     * Time of the previous flip. A flip less than 1000 ms after the previous one does not change
     * the run bounds, but it still resets this time.
     */
    private long lastFlipTime = 0L;

    /**
     * Ringing or off-hook pauses only when the play button is selected, and only once, because the
     * flag blocks the second event. Going idle resumes only if this listener did the pause.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isCallInterrupted) {
                        isCallInterrupted = false;
                        togglePlayback();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!isCallInterrupted && playControl != null && playControl.isSelected()) {
                        togglePlayback();
                        isCallInterrupted = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A transient or full loss of focus pauses only audio that is actually playing, and records
     * that. Regaining focus resumes only after such a pause. Any other change, such as a loss that
     * allows ducking, is ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (playback != null && playback.isPlaying()) {
                            togglePlayback();
                            isFocusLost = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (isFocusLost) {
                togglePlayback();
                isFocusLost = false;
            }
        }
    };

    /**
     * Returning false lets the handler's own message handling run after this one, as
     * Handler.Callback defines. A seek uses flipTo, which jumps without the flip animation.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MESSAGE_SEEK) {
            Timber.e("handleMessage - seek to page: i =  %s", message.arg1);
            Timber.e("handleMessage seek to page: !isFlipping() i= %s ", message.arg1);
            flipView.flipTo(message.arg1);
        } else if (message.what == MESSAGE_PLAY) {
            playPage(message.arg1);
        }
        return false;
    }

    /**
     * Created on first use with no callback, because only posted runnables run on it. Code that
     * must not create it calls the field directly.
     */
    private SafeHandler getPageHandler() {
        if (pageHandler == null) {
            pageHandler = new SafeHandler();
        }
        return pageHandler;
    }

    private SafeHandler getDelayHandler() {
        if (delayHandler == null) {
            delayHandler = new SafeHandler();
        }
        return delayHandler;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().pause();
        }

        // Starts the call listener. The next call claims music-stream audio focus. finish(), or
        // onDestroy without it, undoes both.
        listenPhoneState();
        requestAudioFocus();

        RxBus.get().register(this);

        //网络监听
        registerSubscriber(NetworkStatusManager.asObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(stats -> onNetworkStatusChanged(stats)));

        // Kept for showNotification. releasePlayback looks the service up again if this is null.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        shareHelper = new ResourceShareHelper(this);
        // When the share dialog closes, onCountdownFinished decides whether to post the end-page
        // event again.
        shareHelper.setDismissListener(shareDialog -> onCountdownFinished(shareDialog));
    }

    /**
     * 播放时切换到移动网络的处理
     *
     * @param stats
     */
    private void onNetworkStatusChanged(NetworkStats stats) {
        // Acts only on a network-loaded book that is playing while on a mobile network without
        // cellular permission. Playback is paused before the dialog, so cancelling leaves it
        // paused, and confirming resumes through onCellularContinue.
        if (stats.networkMobile() && !ConfigManager.getInstance().isPlayWithCellularAllowed() && isOnlineLoad && playControl.isSelected()) {
            togglePlayback();
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageResource(R.string.play_with_cellular);
            messageDialog.addAction(AlertAction.cancelBuilder(this).build())
                    .addAction(AlertAction.confirmBuilder(this)
                            .setMessage(getString(R.string.play_continue))
                            .setCallback(alertAction -> onCellularContinue(alertAction))
                            .build());
            messageDialog.show();
        }
    }

    /**
     * Sets the cellular override, then calls togglePlayback, which sees the button unselected and
     * resumes the current page.
     */
    private void onCellularContinue(AlertAction alertAction) {
        ConfigManager.getInstance().setPlayWithCellularOverride(Boolean.valueOf(true));
        togglePlayback();
    }

    /**
     * Runs on every share-dialog dismissal. On the end page, with auto reading on and no share
     * made, it posts the same last-page-completed event that onPageFlipped posts. The shared flag
     * is then reset, so the next dismissal is judged on its own.
     */
    private void onCountdownFinished(ShareDialog shareDialog) {
        if (isLastPage && !shareDialog.isShared() && (Boolean) Config.getValue(PreferenceKey.IS_READ_BOOK_AUTO)) {
            RxBus.get().post("tag.last.page.completed", "");
        }
        shareDialog.setShared(false);
    }

    /**
     * 监听电话状态
     */
    private void listenPhoneState() {
        // Registration is undone with LISTEN_NONE in finish, or in onDestroy when finish did not
        // run.
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Volume keys control the music stream while this screen is in front. Focus is requested for
     * the whole reader session and abandoned at teardown.
     */
    private void requestAudioFocus() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * A missing book model means an intent with at most a book id, such as the one the ongoing
     * notification builds. With an id, the app's launcher screen is brought up with CLEAR_TOP. The
     * reader finishes either way, and initView checks again and stops before touching views.
     */
    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        resource = (StoryListItemModel) intent.getSerializableExtra("intent.extra.book");
        if (resource == null) {
            bookId = intent.getStringExtra("intent.extra.book.id");
            if (!TextUtils.isEmpty(bookId)) {
                Intent homeIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
            finish();
            return;
        }
        bookId = resource.getResourceId();
        //缓存
        proxyCache = new com.danikula.videocache.HttpProxyCacheServer.Builder(this).cacheDirectory(BookFileUtils.getBookDirectory(this, bookId)).headerInjector(new com.danikula.videocache.headers.HeaderInjector() {
            @Override
            public Map<String, String> addHeaders(String url) {
                Map<String, String> map = new HashMap<>();
                map.put("Auth-Token", (String) Config.getValue(SysConfigKey.UNIQUEID));
                return map;
            }
        }).build();
        collectController = new CollectController();
        audioUnit = (AudioListUnitModel) intent.getSerializableExtra("intent.extra.unit.mode");
        if (audioUnit != null) {
            categoryId = audioUnit.getId();
            resourceType = audioUnit.getType();
        } else {
            categoryId = intent.getStringExtra("intent.extra.category.id");
            resourceType = intent.getIntExtra("intent.extra.resource.type", -1);
        }
        recommendPage = intent.getIntExtra("intent.extra.recommend.page", 0);

        // The book list extra is a JSON array of story items, parsed in order. buildBookList
        // produces the same format for the next reader.
        String recommendIds = intent.getStringExtra("intent.extra.book.list");
        if (!TextUtils.isEmpty(recommendIds)) {
            recommendBooks = new ArrayList<>();
            JSONArray array = JSONUtils.parseJSONArrayFromString(recommendIds);
            for (int i = 0; i < array.length(); i++) {
                StoryListItemModel storyListItemModel = new StoryListItemModel();
                storyListItemModel.parse(JSONUtils.getJSONObject(i, array));
                recommendBooks.add(storyListItemModel);
            }
        }

        // True when the previous reader handed over while paused. The task is then sent to the
        // back, so the next book opens without coming to the front.
        if (getIntent().getBooleanExtra("intent.extra.book.status", false)) {
            moveTaskToBack(true);
        }
    }

    /**
     * setupListeners runs before loadBook, because fillData restores the switch states with
     * setChecked, which has to reach the listeners already set.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        if (resource == null) {
            finish();
            return;
        }
        //隐藏顶部导航
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadingView = (MTDLoadingView) findViewById(R.id.v_loading);
        topContainer = findViewById(R.id.top_container);
        backButton = (ScalableImageView) findViewById(R.id.iv_back);
        collectButton = (ScalableImageView) findViewById(R.id.iv_book_collect);
        downloadButton = (ScalableFrameLayout) findViewById(R.id.v_book_download);
        downloadStatus = (ImageView) findViewById(R.id.iv_book_download_status);
        downloadingAnimation = (LottieAnimationView) findViewById(R.id.iv_book_downloading);
        // The download animation loops until a success, failure or error callback cancels it, or
        // finish does.
        downloadingAnimation.setImageAssetsFolder("animation/book_download/images");
        downloadingAnimation.setAnimation("animation/book_download/downloading.json");
        downloadingAnimation.setScale(0.5f);
        downloadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
        shareButton = (ScalableImageView) findViewById(R.id.iv_book_share);
        extForge = (ImageView) findViewById(R.id.iv_ext_forge);
        extControl = (ImageView) findViewById(R.id.iv_ext_control);
        playContainer = findViewById(R.id.play_container);
        playControl = (ScalableImageView) findViewById(R.id.iv_play_control);
        subtitleView = (TextView) findViewById(R.id.tv_book_subtitle);
        // Lets long subtitles scroll inside the view; onPageFlipped scrolls back to the top for
        // each page.
        subtitleView.setMovementMethod(ScrollingMovementMethod.getInstance());
        bottomContainer = findViewById(R.id.bottom_container);
        flipSwitch = (SwitchCompat) findViewById(R.id.cb_flip_control);
        eyeProtectSwitch = (SwitchCompat) findViewById(R.id.cb_protect_control);
        subtitleSwitch = (SwitchCompat) findViewById(R.id.cb_subtitle_control);
        subtitleLabel = (TextView) findViewById(R.id.tv_subtitle_control);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 16));
        recyclerView.setLayoutManager(layoutManager);
        recyclerAdapter = new ReadPageAdapter(recyclerView);
        recyclerAdapter.setText(bookId);
        recyclerView.setAdapter(recyclerAdapter);
        flipView = (FlipView) findViewById(R.id.v_flip_book);
        flipView.setFlipEnabled(true);
        flipView.setOverFlipMode(FlipEffectType.GLOW);
        pageAdapter = new PageAdapter();
        flipView.setAdapter(pageAdapter);
        mainHandler = new SafeHandler(Looper.myLooper(), this);
        playStatistics = new PageStatsTracker();
        setupListeners();
        loadBook();
    }

    @Override
    protected void onDestroy() {
        // The share helper is released on every destroy, including after finish.
        if (shareHelper != null) {
            shareHelper.release();
        }
        if (!isFinishing()) {
            if (RxBus.get().isRegistered(this)) {
                RxBus.get().unregister(this);
            }
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
            releasePlayback();
        }
        super.onDestroy();
    }

    /**
     * 释放资源
     */
    @Override
    public void finish() {
        // Cleanup happens here, and in onDestroy only without finish(), so audio, timers and the notification
        // stop as soon as the reader closes. The bus is dropped first so no event arrives during
        // teardown.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }

        // Tells the end page the book ended and drops the reference; the holder sets it again when
        // the end page is bound.
        if (endPageView != null) {
            endPageView.onBookEnd();
            endPageView = null;
        }

        if (completeSoundPlayer != null) {
            completeSoundPlayer.release();
            completeSoundPlayer = null;
        }

        if (flipSoundPlayer != null) {
            flipSoundPlayer.release();
        }

        releasePlayback();

        // Closes an end-page interval that is still open, the same way leaving the end page does.
        if (isLastPage) {
            readDuration = System.currentTimeMillis() - readDuration;
        }

        if (proxyCache != null) {
            proxyCache.shutdown();
            proxyCache = null;
        }

        if (downloadingAnimation != null) {
            downloadingAnimation.cancelAnimation();
            downloadingAnimation = null;
        }

        // Call listening and audio focus are removed here because onDestroy skips its copy of
        // these steps after finish.
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
        super.finish();
    }

    /**
     * Releases the playback, the notification and the page, main and delay handlers, for finish()
     * and for onDestroy without it.
     */
    private void releasePlayback() {
        // Stops and unbinds the audio service connection and reports stats through
        // PlaybackController.release.
        if (playback != null) {
            playback.release();
            playback = null;
        }

        // Id 10 is the one showNotification posts with, so this removes the ongoing reader
        // notification.
        if (notificationManager != null) {
            notificationManager.cancel(10);
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(10);
        }

        // Pending flips, play messages and the auto-hide are removed before each handler is
        // released, so none of them runs into a closing screen.
        if (pageHandler != null) {
            pageHandler.removeCallbacksAndMessages(null);
            pageHandler.release();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.release();
        }

        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.release();
        }
    }

    /**
     * Wires every control. Top-bar buttons re-arm the auto-hide with 4000 ms, but only while the
     * bar is up and not on the end page, where the bar stays.
     */
    private void setupListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));

        flipView.setOnFlipListener((v, position, id) -> onPageFlipped(v, position, id));

        playControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        flipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores 1 for auto and 0 for manual before any other step, so a restore through
                // fillData also writes the same value back.
                Config.setValue(PreferenceKey.BOOK_READ_FLIP_MODE, Integer.valueOf(isChecked ? 1 : 0));
                if (isChecked && isTimerFired) {
                    pageHandler.post(autoFlipRunnable);
                }
                if (suppressFlipToast) {
                    suppressFlipToast = false;
                    return;
                }
                Toaster.showToast(ReadActivity.this, isChecked ? R.string.book_flip_auto : R.string.book_flip_manual);
                UMengEventUtils.onEvent("bookplayer_bottom_function_click", isChecked ? "自动翻书" : "手动翻书");
            }
        });

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each top-bar tap restarts the hide countdown, so the bar stays while it is in
                // use.
                if (isTopShown && !isLastPage) {
                    getDelayHandler().removeCallbacks(autoHideRunnable);
                    getDelayHandler().postDelayed(autoHideRunnable, DELAYTIMER + 1000);
                }
                toggleCollect();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isRapidClick(100L)) {
                    return;
                }
                if (isTopShown && !isLastPage) {
                    getDelayHandler().removeCallbacks(autoHideRunnable);
                    getDelayHandler().postDelayed(autoHideRunnable, DELAYTIMER + 1000);
                }
                shareBook();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isRapidClick(100L)) {
                    return;
                }
                if (isTopShown && !isLastPage) {
                    getDelayHandler().removeCallbacks(autoHideRunnable);
                    getDelayHandler().postDelayed(autoHideRunnable, DELAYTIMER + 1000);
                }
                // Nothing happens before the book has loaded. The checks run in order: already
                // downloaded shows a toast, offline shows a toast, and mobile data without
                // permission asks first. The confirm callback stores the override and starts the
                // download.
                if (book != null) {
                    if (ConfigManager.getInstance().getDownloadStoryIds() != null && ConfigManager.getInstance().getDownloadStoryIds().contains(bookId)) {
                        Toaster.showToast(ReadActivity.this, R.string.downloaded);
                        return;
                    }
                    if (!NetworkStatusManager.checkIsAvalible()) {
                        Toaster.showToast(ReadActivity.this, R.string.network_error);
                        return;
                    }
                    if (!NetworkStatusManager.checkIsWifi() && !ConfigManager.getInstance().isDownloadWithCellularAllowed()) {
                        MessageDialog messageDialog = new MessageDialog(ReadActivity.this);
                        messageDialog.setMessageResource(R.string.download_with_cellular);
                        messageDialog.addAction(AlertAction.cancelBuilder(ReadActivity.this).build())
                                .addAction(AlertAction.confirmBuilder(ReadActivity.this)
                                        .setMessage(getString(R.string.download_continue))
                                        .setCallback(alertAction -> onDownloadConfirmed(alertAction))
                                        .build());
                        messageDialog.show();
                    } else {
                        startDownload();
                        UMengEventUtils.onEvent("bookplayer_top_function_click", "下载");
                    }
                }
            }

            private void onDownloadConfirmed(AlertAction alertAction) {
                ConfigManager.getInstance().setDownloadWithCellularOverride(Boolean.valueOf(true));
                startDownload();
            }
        });

        loadingView.setListener(new MTDLoadingView.OnViewClickListener() {
            @Override
            public void onViewClick(int viewId) {
                // Per the comments on the branches, 257 is the reload button and 259 opens network
                // settings. Reload shows the spinner and runs loadBook again from its first
                // source.
                if (viewId != 257) {
                    //设置网络
                    if (viewId == 259) {
                        Intent intent = SystemIntentHelper.createNetworkSetting();
                        startActivity(intent);
                    }
                } else {
                    //重新加载
                    if (loadingView != null) {
                        loadingView.showLoading();
                    }
                    loadBook();
                }
            }
        });
        eyeProtectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The overlay is applied before the suppress check, so a restored preference still
                // takes effect without a toast.
                if (isChecked) {
                    enableEyeProtect();
                } else if (eyeProtectOverlay != null) {
                    eyeProtectOverlay.dismiss();
                }
                if (suppressEyeToast) {
                    suppressEyeToast = false;
                    return;
                }
                Config.setValue(PreferenceKey.LAST_READ_EYES_PROTECT, Boolean.valueOf(isChecked));
                Toaster.showToast(ReadActivity.this, isChecked ? "开启护眼模式" : "关闭护眼模式");
                UMengEventUtils.onEvent("bookplayer_bottom_function_click", isChecked ? "打开护眼模式" : "取消护眼模式");
            }
        });
        subtitleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Showing slides the subtitle from its top offset to 0, but only when the current
                // page has text. On the end page, the view is hidden again when the slide ends.
                if (isChecked) {
                    if (!TextUtils.isEmpty(subtitleView.getText().toString())) {
                        subtitleView.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(subtitleView, "translationY", subtitleView.getTop(), 0f);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isLastPage) {
                                    subtitleView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    if (!TextUtils.isEmpty(subtitleView.getText().toString())) {
                        subtitleView.setVisibility(View.GONE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(subtitleView, "translationY", 0f, subtitleView.getTop());
                        animator.start();
                    }
                }
                Toaster.showToast(ReadActivity.this, isChecked ? "开启字幕显示" : "关闭字幕显示");
                UMengEventUtils.onEvent("bookplayer_bottom_function_click", isChecked ? "打开字幕" : "关闭字幕");
            }
        });
        flipView.setOnManualFlipListener(new FlipView.OnManualFlipListener() {
            @Override
            public void onManualFlip(int position) {
                // Ignores a drag past the first page or past the end page, where the position does
                // not change.
                if ((currentPage == 0 && position == 0) || (currentPage == flipView.getPageCount() - 1 && position == flipView.getPageCount() - 1))
                    return;
                if (isBottomShown) {
                    toggleControls();
                }
                UMengEventUtils.onEvent("bookplayer_next_page_click");
                Timber.e("翻页.....翻页.....");
                if (flipSoundPlayer != null)
                    flipSoundPlayer.pause();
                // The page-turn sound is paused and then loaded again, so every flip restarts it
                // from the beginning.
                playFlipSound();
            }
        });
        extControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isRapidClick(100L)) {
                    return;
                }
                // Cancels any pending hide. If the top bar is down, it is shown without arming a
                // new hide, then the bottom panel is toggled.
                getDelayHandler().removeCallbacks(autoHideRunnable);
                if (!isTopShown) {
                    animateTopBar(false);
                }
                toggleControls();
            }
        });
        recyclerAdapter.setOnItemClickListener(new RecyclerQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // Jumps to the tapped thumbnail and closes the panel; the flip listener then
                // schedules that page's audio.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                UMengEventUtils.onEvent("bookplayer_switch_page_click");
                flipView.flipTo(position);
                toggleControls();
            }
        });
    }

    private void onBackClick(View v) {
        finish();
        UMengEventUtils.onEvent("bookplayer_back_click");
    }

    /**
     * Runs for every settled flip, whether by hand, by timer, by seek or by a thumbnail tap. It
     * updates subtitles and end-page state, and schedules the page's audio 100 ms later.
     */
    private void onPageFlipped(FlipView v, int position, long id) {
        Timber.e("flip to position ---- %s , id :  %s", position, id);
        currentPage = position;
        isTimerFired = false;
        mainHandler.removeCallbacks(autoFlipRunnable);
        Timber.e("start play with delay: onFlipListener  %s", flipView.getCurrentPage());
        schedulePagePlay(position);
        // Leaving the end page for a story page restores the side controls, hides the top bar,
        // closes the end-page timing and, in auto mode, cancels the countdown.
        if (isLastPage && position != pageAdapter.getCount() - 1) {
            isTopShown = false;
            isLastPage = false;
            extForge.setVisibility(View.VISIBLE);
            extControl.setVisibility(View.VISIBLE);
            topContainer.setVisibility(View.GONE);
            if (isLastPageTiming) {
                isLastPageTiming = false;
                readDuration = System.currentTimeMillis() - readDuration;
            }
            if (((Boolean) Config.getValue(PreferenceKey.IS_READ_BOOK_AUTO))) {
                RxBus.get().post("tag.count.down.cancel", "");
            }
        }
        // The last index is always the LastPageInfo that fillData appended. The auto-hide is
        // cancelled so the bar shown here stays up.
        if (position == pageAdapter.getCount() - 1) {
            //取消超时动画
            getDelayHandler().removeCallbacks(autoHideRunnable);
            isLastPage = true;
            bottomContainer.setVisibility(View.GONE);
            playContainer.setVisibility(View.GONE);
            showTopBar();
            extForge.setVisibility(View.GONE);
            extControl.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            if (!isLastPageTiming) {
                isLastPageTiming = true;
                readDuration = readDuration + System.currentTimeMillis();
            }
            // With auto reading on, the completed event is posted unless a share is in progress;
            // the share dismissal path posts it later instead.
            if ((Boolean) Config.getValue(PreferenceKey.IS_READ_BOOK_AUTO) && !shareHelper.isSharing()) {
                RxBus.get().post("tag.last.page.completed", "");
            }
            // Parses bookId as an integer, which throws NumberFormatException for an id that is
            // not numeric.
            TaskSubmitter.getInstance().submitTask("book/read", Integer.valueOf(bookId).intValue());
        } else {
            // Story pages highlight their thumbnail and set the subtitle from the page title as
            // HTML. The subtitle shows only with the switch on and a title present.
            recyclerAdapter.setPosition(position);
            PageInfo pageInfo = book.getPages().get(position);
            subtitleView.scrollTo(0, 0);
            subtitleView.setText(Html.fromHtml(pageInfo.getTitle()));
            if (subtitleSwitch.isChecked()) {
                if (!TextUtils.isEmpty(pageInfo.getTitle())) {
                    subtitleView.setVisibility(View.VISIBLE);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        // Example with bounds 2..4: a flip to 5 more than a second later grows the run to 2..5. A
        // flip to 8 then reports 2..5 and restarts the run at 8..8. The end page never changes the
        // run.
        if (System.currentTimeMillis() - lastFlipTime > 1000 && position != flipView.getPageCount() - 1) {
            if (position < minFlippedPage - 1 || position > maxFlippedPage + 1) {
                if (playStatistics != null) {
                    playStatistics.setTimeRange(minFlippedPage, maxFlippedPage);
                }
                maxFlippedPage = position;
                minFlippedPage = position;
            } else {
                minFlippedPage = position < minFlippedPage ? position : minFlippedPage;
                maxFlippedPage = position > maxFlippedPage ? position : maxFlippedPage;
            }
        }
        lastFlipTime = System.currentTimeMillis();
    }

    /**
     * For a local render-file book, the network copy's download URL is used when it is available.
     * Success arrives through the download-success tag, while this observer only handles errors by
     * clearing the bookkeeping and restoring the icon.
     */
    private void startDownload() {
        String downloadUrl = book.getDownUrl();
        if (isLocalBook && alternateBook != null) {
            downloadUrl = alternateBook.getDownUrl();
        }
        DownloadManager.getInstance().startDownloadTo(resource, downloadUrl, new AbstractDownloadObserver() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Toaster.showToast(ReadActivity.this, R.string.download_failed);
                DownloadManager.getInstance().getEmitters().remove(bookId);
                DownloadManager.getInstance().removeCall(book.getDownUrl());
                downloadStatus.setVisibility(View.VISIBLE);
                if (downloadingAnimation != null) {
                    downloadingAnimation.cancelAnimation();
                    downloadingAnimation.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
            }
        });
        // The icon swaps to the looping animation as soon as the request is made.
        downloadStatus.setVisibility(View.GONE);
        if (downloadingAnimation != null) {
            downloadingAnimation.setVisibility(View.VISIBLE);
            downloadingAnimation.playAnimation();
        }
    }

    /**
     * Uses the cached state map only when it holds this book, which avoids unboxing a missing
     * entry. The button flips at once, and the server's answer arrives later on the
     * collection-records-changed tag.
     */
    private void toggleCollect() {
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(this, R.string.network_error);
            return;
        }
        if (ConfigManager.getInstance().getStoryStateMap().containsKey(bookId) && ConfigManager.getInstance().getStoryStateMap().get(bookId)) {
            collectController.collectOne(bookId, null);
            collectButton.setSelected(false);
            UMengEventUtils.onEvent("bookplayer_top_function_click", "取消收藏");
        } else {
            collectController.collectResource(bookId, null);
            collectButton.setSelected(true);
            recordBookOpen(bookId);
            UMengEventUtils.onEvent("bookplayer_top_function_click", "收藏");
        }
    }

    /**
     * 加载书籍，依次尝试本地渲染文件、已下载文件与线上数据
     */
    private void loadBook() {
        // Tries three sources in order. First the render file, which also starts loading the
        // network copy. Next, a listed download. Last, the network. A source whose file reads
        // empty falls through to the next source.
        if (BookFileUtils.isFileExisting(BookFileUtils.getBookInfoPath(BunnyEarsStoryApplication.getInstance(), bookId))) {
            showLoading();
            String json = FileUtils.readFile(BookFileUtils.getBookInfoPath(BunnyEarsStoryApplication.getInstance(), bookId));
            if (!TextUtils.isEmpty(json)) {
                isLocalBook = true;
                book = new BookDetail();
                book.setId(bookId);
                book.parse(JSONUtils.parseJSONObjectFromString(json));
                loadRecommendBooks();
                loadAlternateBook();
                return;
            }
        }
        if (ConfigManager.getInstance().getDownloadStoryIds() != null && ConfigManager.getInstance().getDownloadStoryIds().contains(bookId)) {
            showLoading();
            String json = FileUtils.readFile(BookFileUtils.getBookInfoJsonFile(bookId).getAbsolutePath());
            if (!TextUtils.isEmpty(json)) {
                isDownloadedBook = true;
                book = new BookDetail();
                book.setId(bookId);
                book.parse(JSONUtils.parseJSONObjectFromString(json));
                loadRecommendBooks();
                return;
            }
        }
        // Only an available mobile network without permission prompts. With no network at all,
        // loadOnline runs, and its failure shows the retry view.
        if (NetworkStatusManager.checkIsAvalible() && !NetworkStatusManager.checkIsWifi()
                && !ConfigManager.getInstance().isPlayWithCellularAllowed()) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setTitle(R.string.dialog_title_warm_prompt);
            messageDialog.setMessageResource(R.string.play_with_cellular);
            // The dialog cannot be dismissed, so the user must choose; refusing closes the reader.
            messageDialog.setCancelable(false);
            messageDialog.addAction(AlertAction.cancelBuilder(this)
                            .setCallback(alertAction -> onCellularRefused(messageDialog, alertAction)).build())
                    .addAction(AlertAction.defaultBuilder().setMessage(getString(R.string.play_continue))
                            .setCallback(alertAction -> onCellularAccepted(alertAction)).build());
            messageDialog.show();
        } else {
            loadOnline();
        }
    }

    private void onCellularRefused(MessageDialog messageDialog, AlertAction alertAction) {
        messageDialog.dismiss();
        finish();
    }

    /**
     * Stores the cellular override so later checks pass, then loads.
     */
    private void onCellularAccepted(AlertAction alertAction) {
        ConfigManager.getInstance().setPlayWithCellularOverride(Boolean.valueOf(true));
        loadOnline();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * isOnlineLoad is set before the request, so the cellular checks apply even while loading. On
     * success the page images are warmed, then recommendations lead to fillData. A failure shows
     * the error view, whose reload runs loadBook again.
     */
    private void loadOnline() {
        isOnlineLoad = true;
        getBookLoader().loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                showLoading();
            }

            @Override
            public void onSuccess() {
                book = getBookLoader().getBook();
                preloadPageImages();
                loadRecommendBooks();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message, int failureType, JSONObject content) {
                loadingView.showError(throwable, code, HttpResultTipUtils.getFailureTip(ReadActivity.this, throwable, code, message));
            }
        });
    }

    /**
     * Reuses the same provider and keeps its result only on success; a failure leaves
     * alternateBook null and the local copy in use.
     */
    private void loadAlternateBook() {
        getBookLoader().loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                alternateBook = getBookLoader().getBook();
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message, int failureType, JSONObject content) {
            }
        });
    }

    /**
     * Created once and bound to bookId at creation, so the online load and the alternate load read
     * from one provider.
     */
    private BroadcastBookProvider getBookLoader() {
        if (bookLoader == null) {
            bookLoader = new BroadcastBookProvider();
            bookLoader.setBookId(bookId);
        }
        return bookLoader;
    }

    /**
     * Starts loads with no listener only to warm the image cache; PageHolder's own loads then show
     * the images.
     */
    private void preloadPageImages() {
        if (book != null && book.getPages() != null) {
            for (PageInfo pageInfo : book.getPages()) {
                BookImageLoader.loadBitmap((Context) this, (ImageUtils.ImageRequestListener) null, bookId, pageInfo.getImgUrl());
            }
        }
    }

    /**
     * Nine or more books passed in are enough, so the server is not asked. Otherwise the passed
     * books come first and the server results follow. For example, 4 passed and 6 fetched give 10
     * on the end page. A failure still calls fillData with whatever list exists.
     */
    private void loadRecommendBooks() {
        if (recommendBooks != null && recommendBooks.size() >= 9) {
            allRecommendBooks.addAll(recommendBooks);
            fillData();
            return;
        }
        if (recommendBooks != null) {
            allRecommendBooks.addAll(recommendBooks);
        }
        final RecommendBookProvider provider = new RecommendBookProvider();
        provider.setBookId(bookId);
        provider.setCategoryId(categoryId);
        provider.setType(resourceType);
        provider.setPage(recommendPage);
        provider.setIds(StringUtils2.join(getRecommendBookIds(), ","));
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                fetchedBooks.clear();
                fetchedBooks.addAll(provider.getBooks());
                allRecommendBooks.addAll(fetchedBooks);
                fillData();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message, int failureType, JSONObject content) {
                fillData();
            }

            @Override
            public void onBefore() {
            }
        });
    }

    /**
     * Returns an empty list when no books were passed in, and the order of the passed list
     * otherwise.
     */
    private List<String> getRecommendBookIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; recommendBooks != null && i < recommendBooks.size(); i++) {
            ids.add(recommendBooks.get(i).getResourceId());
        }
        return ids;
    }

    /**
     * Builds the screen from a loaded book and runs once per load path. Play mode 0 asks for
     * landscape (requested orientation 0) and any other value portrait (1).
     */
    private void fillData() {
        hideLoading();
        HistorySyncManager.getInstance().addRecord(resource);
        if (book.getPlayMode() == 0) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        subtitleSwitch.setVisibility(book.isTitleFlag() ? View.VISIBLE : View.GONE);
        subtitleLabel.setVisibility(book.isTitleFlag() ? View.VISIBLE : View.GONE);
        playContainer.setVisibility(View.VISIBLE);
        topContainer.setVisibility(View.VISIBLE);
        isTopShown = true;
        // The top bar first shows for 2000 ms.
        getDelayHandler().postDelayed(autoHideRunnable, 2000L);
        List<PageInfo> pages = book.getPages();
        recyclerAdapter.replaceAll(pages);
        // The end page is appended to the book's own page list, so every later index check treats
        // size minus one as the end page. Twelve story pages give an adapter count of 13, and
        // playPage times only 0 to 11.
        LastPageInfo lastPage = new LastPageInfo();
        lastPage.setRecommendBooks(allRecommendBooks);
        if (book.getPages().size() > 0) {
            lastPage.setImgUrl(book.getPages().get(0).getImgUrl());
        }
        book.getPages().add(lastPage);
        pageAdapter.replacePages(book.getPages());
        playStartTime = 0L;
        // Selecting play here lets the first page start as soon as its image loads, because
        // PageHolder then calls schedulePagePlay.
        playControl.setSelected(true);
        // The audio URL is routed through the proxy cache, and a result without a file scheme may
        // be replaced by DownloadManager. For a local book with a network copy loaded, that copy's
        // raw URL wins. The controller is made only once.
        String audioUrl = book.getUrl();
        if (playback == null && !TextUtils.isEmpty(audioUrl)) {
            if (proxyCache != null) {
                audioUrl = proxyCache.getProxyUrl(book.getUrl());
            }
            if (!audioUrl.startsWith("file://")) {
                audioUrl = DownloadManager.getInstance().getBookUri(book.getUrl(), bookId, audioUrl);
            }
            if (isLocalBook && alternateBook != null) {
                audioUrl = alternateBook.getUrl();
            }
            playback = new PlaybackController(this, book.getId(), audioUrl);
        }
        pausedElapsed = 0L;
        refreshDownloadAndCollectState();
        // Restores the saved eye-protect and auto-flip choices through the switches, with their
        // toasts suppressed.
        if ((Boolean) Config.getValue(PreferenceKey.LAST_READ_EYES_PROTECT)) {
            suppressEyeToast = true;
            eyeProtectSwitch.setChecked(true);
        }
        if (((Integer) Config.getValue(PreferenceKey.BOOK_READ_FLIP_MODE)).intValue() == 1) {
            suppressFlipToast = true;
            flipSwitch.setChecked(true);
        }
        showNotification();
    }

    /**
     * The overlay is created once and then only restored or dismissed.
     */
    private void enableEyeProtect() {
        if (eyeProtectOverlay == null) {
            eyeProtectOverlay = new ViewOverlay(this);
            eyeProtectOverlay.show(this);
        } else {
            eyeProtectOverlay.restore();
        }
    }

    /**
     * A finished download shows the done icon, and a running one shows the animation. The collect
     * state comes from the cache when present, otherwise from a request answered on the
     * collect-status tag.
     */
    private void refreshDownloadAndCollectState() {
        Timber.e("downloaded ids= %s , bookId = %s", ConfigManager.getInstance().getDownloadStoryIds(), bookId);
        if (ConfigManager.getInstance().getDownloadStoryIds() != null && ConfigManager.getInstance().getDownloadStoryIds().contains(bookId)) {
            isDownloadedBook = true;
            downloadStatus.setImageResource(R.mipmap.mtd_png_book_downloaded);
        } else if (DownloadManager.getInstance().getEmitters() != null
                && DownloadManager.getInstance().getEmitters().containsKey(bookId)) {
            downloadStatus.setVisibility(View.GONE);
            if (downloadingAnimation != null) {
                downloadingAnimation.setVisibility(View.VISIBLE);
                downloadingAnimation.playAnimation();
            }
        }
        if (ConfigManager.getInstance().getStoryStateMap() != null
                && ConfigManager.getInstance().getStoryStateMap().containsKey(bookId)) {
            collectButton.setSelected(ConfigManager.getInstance().getStoryStateMap().get(bookId));
        } else {
            collectController.loadCollectStatus(bookId);
        }
    }

    /**
     * Central play and pause. Taps are ignored while a top-bar animator runs. Pausing shows the
     * top bar, clears the page timers and records the elapsed time. Playing checks cellular
     * permission, arms the hide and resumes the current page.
     */
    private void togglePlayback() {
        if (playControl == null) {
            return;
        }
        if ((showTopAnimator != null && showTopAnimator.isRunning()) || (hideTopAnimator != null && hideTopAnimator.isRunning())) {
            return;
        }
        if (playControl.isSelected()) {
            getDelayHandler().removeCallbacks(autoHideRunnable);
            if (!isTopShown) {
                isTopShown = true;
                topContainer.setVisibility(View.VISIBLE);
                playContainer.setVisibility(View.VISIBLE);
                if (showTopAnimator == null) {
                    showTopAnimator = new AnimatorSet();
                    AnimatorSet.Builder builder = showTopAnimator.play(ObjectAnimator.ofFloat(topContainer, "translationY",
                            -playContainer.getMeasuredHeight(), 0f));
                    builder.with(ObjectAnimator.ofFloat(playContainer, "translationY", playContainer.getTop(), 0f));
                }
                showTopAnimator.start();
            }
            playControl.setSelected(false);
            UMengEventUtils.onEvent("bookplayer_bottom_function_click", "暂停");
            if (playback != null) {
                getPageHandler().removeCallbacksAndMessages(null);
                if (playback.isPlaying()) {
                    playback.pause();
                }
                // Example: a page armed at uptime 10000 and paused at 10400 stores 400; if nothing
                // was armed, it stores 0.
                pausedElapsed = playStartTime > 0L ? SystemClock.uptimeMillis() - playStartTime : 0L;
            }
            return;
        }
        if (NetworkStatusManager.getCurrentNetwork().networkMobile()
                && !ConfigManager.getInstance().isPlayWithCellularAllowed() && isOnlineLoad) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageResource(R.string.play_with_cellular);
            messageDialog.addAction(AlertAction.cancelBuilder(this).build())
                    .addAction(AlertAction.confirmBuilder(this)
                            .setMessage(getString(R.string.play_continue))
                            .setCallback(alertAction -> onPlayWithCellularConfirmed(alertAction))
                            .build());
            messageDialog.show();
            return;
        }
        playControl.setSelected(true);
        getDelayHandler().removeCallbacks(autoHideRunnable);
        getDelayHandler().postDelayed(autoHideRunnable, DELAYTIMER);
        playStartTime = 0L;
        UMengEventUtils.onEvent("bookplayer_bottom_function_click", "播放");
        // playPage reads pausedElapsed synchronously while arming its waits, so it is zeroed only
        // afterwards, for the next page.
        playPage(flipView.getCurrentPage());
        pausedElapsed = 0L;
    }

    /**
     * Does the same steps as the play branch of togglePlayback after storing the cellular
     * override.
     */
    private void onPlayWithCellularConfirmed(AlertAction alertAction) {
        ConfigManager.getInstance().setPlayWithCellularOverride(Boolean.valueOf(true));
        getDelayHandler().removeCallbacks(autoHideRunnable);
        getDelayHandler().postDelayed(autoHideRunnable, DELAYTIMER);
        playStartTime = 0L;
        playControl.setSelected(true);
        UMengEventUtils.onEvent("bookplayer_bottom_function_click", "播放");
        playPage(flipView.getCurrentPage());
        pausedElapsed = 0L;
    }

    /**
     * Does nothing on the end page. When the bar is up, it hides only while the bottom panel is
     * closed. Otherwise it shows, and once shown re-arms the hide after DELAYTIMER if play is on
     * and autoHide was set on the call that built the animator.
     */
    private void animateTopBar(final boolean autoHide) {
        Timber.e("readActivity animation in  %s", autoHide);
        if (isLastPage) {
            return;
        }
        if (isTopShown) {
            if (hideTopAnimator == null) {
                hideTopAnimator = new AnimatorSet();
                AnimatorSet.Builder builder = hideTopAnimator.play(ObjectAnimator.ofFloat(topContainer, "translationY",
                        0f, -topContainer.getMeasuredHeight()));
                builder.with(ObjectAnimator.ofFloat(playContainer, "translationY", 0f, playContainer.getMeasuredHeight()));
                hideTopAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isTopShown = false;
                        topContainer.setVisibility(View.GONE);
                        playContainer.setVisibility(View.GONE);
                        Timber.e("top out ......  and isStayInLastPage = %s", isLastPage);
                        if (isLastPage) {
                            showTopBar();
                        }
                    }
                });
            }
            if (!isBottomShown) {
                hideTopAnimator.start();
            }
        } else {
            Timber.e("readActivity animation in  ");
            topContainer.setVisibility(View.VISIBLE);
            playContainer.setVisibility(View.VISIBLE);
            if (showTopAnimator == null) {
                showTopAnimator = new AnimatorSet();
                AnimatorSet.Builder builder = showTopAnimator.play(ObjectAnimator.ofFloat(topContainer, "translationY",
                        -topContainer.getMeasuredHeight(), 0f));
                builder.with(ObjectAnimator.ofFloat(playContainer, "translationY", playContainer.getMeasuredHeight(), 0f));
                showTopAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (autoHide && playControl.isSelected()) {
                            Timber.e("readActivity animation in end ....");
                            getDelayHandler().postDelayed(autoHideRunnable, DELAYTIMER);
                        }
                        isTopShown = true;
                    }
                });
            }
            showTopAnimator.start();
        }
    }

    /**
     * Used for the end page to slide the top bar in; it does nothing when the bar is already
     * visible.
     */
    private void showTopBar() {
        if (topContainer.getVisibility() == View.VISIBLE) {
            Timber.e("top visible already......");
            return;
        }
        Timber.e("top visible ......");
        topContainer.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(topContainer, "translationY",
                -topContainer.getMeasuredHeight(), 0f);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isTopShown = false;
            }
        });
    }

    /**
     * Hiding the panel also hides the top bar at once when it is up. Showing first scrolls the
     * thumbnail strip to the current page.
     */
    private void toggleControls() {
        if (isBottomShown) {
            if (hideBottomAnimator == null) {
                hideBottomAnimator = new AnimatorSet();
                hideBottomAnimator.play(ObjectAnimator.ofFloat(bottomContainer, "translationY", 0f, bottomContainer.getMeasuredHeight()))
                        .with(ObjectAnimator.ofFloat(extControl, "translationY", extForge.getMeasuredHeight(), 0f));
            }
            isBottomShown = false;
            hideBottomAnimator.start();
            if (isTopShown) {
                getDelayHandler().postDelayed(autoHideRunnable, 0L);
            }
            hideBottomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomContainer.setVisibility(View.GONE);
                }
            });
            UMengEventUtils.onEvent("bookplayer_switch_control_click", "隐藏");
        } else {
            scrollToCurrentPage();
            bottomContainer.setVisibility(View.VISIBLE);
            if (showBottomAnimator == null) {
                showBottomAnimator = new AnimatorSet();
                showBottomAnimator.play(ObjectAnimator.ofFloat(bottomContainer, "translationY", bottomContainer.getMeasuredHeight(), 0f))
                        .with(ObjectAnimator.ofFloat(extControl, "translationY", 0f, extForge.getMeasuredHeight()));
            }
            showBottomAnimator.start();
            showBottomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isBottomShown = true;
                }
            });
            UMengEventUtils.onEvent("bookplayer_switch_control_click", "显示");
        }
    }

    /**
     * Marks the timer as fired, then flips only if play is on, auto-flip is on and the current
     * page is before the end page. In the background it jumps without animation.
     */
    private void flipToNextPage() {
        mainHandler.removeCallbacksAndMessages(autoFlipRunnable);
        isTimerFired = true;
        if (playControl.isSelected() && flipSwitch.isChecked()) {
            if (pageAdapter != null && flipView.getCurrentPage() < pageAdapter.getCount() - 1) {
                Timber.e("switch to next page : position = %s ", flipView.getCurrentPage() + 1);
                if (flipSoundPlayer != null) {
                    flipSoundPlayer.pause();
                }
                playFlipSound();
                // 在后台时不做翻页动画
                if (isPaused) {
                    flipView.flipTo(flipView.getCurrentPage() + 1);
                } else {
                    flipView.smoothFlipTo(flipView.getCurrentPage() + 1);
                }
            }
        }
    }

    /**
     * Runs only while play is on. For a current story page, the same page with a pending timing
     * resumes, and a new page resets and starts once its image is in. If the image is not in yet,
     * PageHolder's callback calls again. The end page pauses audio and plays the end sound once.
     */
    private void playPage(int page) {
        if (!playControl.isSelected()) {
            return;
        }
        mainHandler.removeCallbacks(autoFlipRunnable);
        if (page >= 0 && page < pageAdapter.getCount() - 1) {
            if (page == flipView.getCurrentPage()) {
                if (completeSoundPlayer != null) {
                    completeSoundPlayer.pause();
                }
                PageInfo pageInfo = book.getPages().get(page);
                if (playingPage == page && pendingTiming != null) {
                    if (loadedPages != null && loadedPages.get(page) != null) {
                        Timber.e("play with page time info page at 1: %s", page);
                        playPageTiming(pendingTiming, false);
                    }
                } else {
                    getPageHandler().removeCallbacksAndMessages(null);
                    Timber.e("pauseImpl - start play: %s", page);
                    pausePlayback();
                    pendingTiming = null;
                    playingPage = -1;
                    if (loadedPages != null && loadedPages.get(page) != null) {
                        playingPage = page;
                        pendingTiming = new PageTiming(page, pageInfo);
                        Timber.e("play with page time info page at : %s", page);
                        playPageTiming(pendingTiming, true);
                    } else {
                        Timber.e("play with page time info page at : else  %s ", page);
                    }
                }
            }
        } else {
            getPageHandler().removeCallbacksAndMessages(null);
            Timber.e("pauseImp  start play");
            pausePlayback();
            if (page == pageAdapter.getCount() - 1 && page == flipView.getCurrentPage() && playingPage != page) {
                if (completeSoundPlayer != null) {
                    completeSoundPlayer.pause();
                }
                playCompleteSound();
            }
            playingPage = page;
        }
    }

    /**
     * Removing any queued play message first means rapid flips or repeated image callbacks start
     * one play, 100 ms after the last call, and only for the current page.
     */
    private void schedulePagePlay(int page) {
        Timber.e("start play with delay: %s, currentPage : %s", page, flipView.getCurrentPage());
        if (flipView.getCurrentPage() == page && playControl.isSelected()) {
            Timber.e("start play with delay - after : %s", page);
            mainHandler.removeMessages(MESSAGE_PLAY);
            Message message = mainHandler.obtainMessage(MESSAGE_PLAY);
            message.arg1 = page;
            mainHandler.sendMessageDelayed(message, 100L);
        }
    }

    private void pausePlayback() {
        if (playback != null) {
            playback.pause();
        }
    }

    /**
     * Loads the end sound resource again on each call and plays it once prepared.
     */
    private void playCompleteSound() {
        if (completeSoundPlayer == null) {
            completeSoundPlayer = new AudioPlayer();
        }
        completeSoundPlayer.setListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onCompleted(AudioPlayer player) {
                Timber.e("soundPlayback complete ...");
            }

            @Override
            public void onPlayerPrepared(AudioPlayer player) {
                player.play();
            }

            @Override
            public void onPlayerError(AudioPlayer player) {
            }
        });
        completeSoundPlayer.load(this, Uri.parse("android.resource://" + getPackageName() + "/2131689475"));
    }

    /**
     * 按页面的音频区间播放，结束后延时翻到下一页
     */
    private void playPageTiming(final PageTiming timing, boolean pageChanged) {
        // With no audio, fixed waits are used. A new page with a range waits delay, plays the
        // range and flips duration after it ends. Example: 4000..9000 ms plays after 1000 and
        // flips 1500 later. A range-less page flips after 1500. A resume continues inside an
        // active range, or otherwise restarts the range after delay minus pausedElapsed.
        Timber.e("play with page time info pageChanged %s", pageChanged);
        if (playback == null) {
            schedulePageWithoutAudio(timing, pageChanged);
            return;
        }
        if (pageChanged) {
            getPageHandler().removeCallbacksAndMessages(null);
            Timber.e("remove callback and messages 1");
            playback.stop();
            Timber.e("pause 1");
            if (timing.endTime > timing.startTime) {
                getPageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playControl.isSelected()) {
                            playback.playRangeAndRestart(timing.startTime, timing.endTime, new PlaybackListener() {
                                @Override
                                public void onCompleted(PlaybackController controller) {
                                    getPageHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Timber.e("switch to next page 1");
                                            flipToNextPage();
                                        }
                                    }, timing.duration > 0 ? timing.duration : 1000L);
                                }

                                @Override
                                public void onPaused(PlaybackController controller) {
                                }

                                @Override
                                public void onPlaying(PlaybackController controller) {
                                }
                            }, true);
                        }
                    }
                }, timing.delay);
            } else {
                long delay = timing.delay + timing.duration;
                // A range-less page waits delay plus duration, 0 plus 1500, or flips at once while
                // the activity is in the background.
                long flipDelay = delay < 0L || isPaused ? 0L : delay;
                getPageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.e("switch to next page 2");
                        if (playControl.isSelected()) {
                            flipToNextPage();
                        }
                    }
                }, flipDelay);
            }
        } else if (timing.endTime <= timing.startTime) {
            getPageHandler().removeCallbacksAndMessages(null);
            Timber.e(" remove callback and messages 5");
            playback.pause();
            Timber.e(" pause 3");
            // Range-less resume: 1500 minus the time already spent, floored at 0; after 400 ms
            // paused, it waits 1100.
            long delay = timing.delay + timing.duration - pausedElapsed;
            long flipDelay = delay < 0L ? 0L : delay;
            getPageHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.e("switch to next page 6");
                    if (playControl.isSelected()) {
                        flipToNextPage();
                    }
                }
            }, flipDelay);
        } else if (playback.getPosition() >= timing.startTime && playback.matchesRange(timing.startTime, timing.endTime)
                && playback.getPosition() < timing.endTime) {
            getPageHandler().removeCallbacksAndMessages(null);
            Timber.e("remove callback and messages 2");
            if (playControl.isSelected()) {
                // The controller's range still matches and the position is inside it, so playing
                // continues from the current position to the range end.
                playback.playRange((int) playback.getPosition(), timing.endTime, new PlaybackListener() {
                    @Override
                    public void onCompleted(PlaybackController controller) {
                        getPageHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Timber.e("switch to next page 3");
                                flipToNextPage();
                            }
                        }, timing.duration > 0 ? timing.duration : 1000L);
                    }

                    @Override
                    public void onPaused(PlaybackController controller) {
                    }

                    @Override
                    public void onPlaying(PlaybackController controller) {
                    }
                });
            }
        } else {
            getPageHandler().removeCallbacksAndMessages(null);
            Timber.e("remove callback and messages 3");
            long delay = timing.delay - pausedElapsed;
            long playDelay = delay >= 0L ? delay : 0L;
            getPageHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playControl.isSelected()) {
                        playback.playRangeAndRestart(timing.startTime, timing.endTime, new PlaybackListener() {
                            @Override
                            public void onCompleted(PlaybackController controller) {
                                getPageHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Timber.e("switch to next page 4");
                                        flipToNextPage();
                                    }
                                }, timing.duration > 0 ? timing.duration : 1000L);
                            }

                            @Override
                            public void onPaused(PlaybackController controller) {
                            }

                            @Override
                            public void onPlaying(PlaybackController controller) {
                            }
                        }, true);
                    }
                }
            }, playDelay);
        }
        // Marks the arm time for pausedElapsed. The no-audio path returns before this line and
        // leaves it at 0.
        playStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Waits the timing's delay, then the length of the sound range, and then flips. For 4000..9000
     * that is 1000 then 5000 ms. flipToNextPage checks the play state itself.
     */
    private void schedulePageWithoutAudio(PageTiming timing, boolean pageChanged) {
        if (playControl.isSelected()) {
            getPageHandler().removeCallbacksAndMessages(null);
            getPageHandler().postDelayed(() -> scheduleFlipAfterSound(timing), timing.delay);
        }
    }

    private void scheduleFlipAfterSound(PageTiming timing) {
        getPageHandler().postDelayed(() -> onSoundTimeElapsed(), timing.endTime - timing.startTime);
    }

    private void onSoundTimeElapsed() {
        flipToNextPage();
    }

    /**
     * Bus events are for any book, so each handler first checks that the id is this reader's book.
     */
    @Subscribe(
            tags = {@Tag(value = "tag.download.success")}
    )
    @Keep
    public void onDownloadSuccess(String downloadId) {
        if (!bookId.equals(downloadId)) {
            return;
        }
        downloadStatus.setVisibility(View.VISIBLE);
        downloadStatus.setImageResource(R.mipmap.mtd_png_book_downloaded);
        if (downloadingAnimation != null) {
            downloadingAnimation.cancelAnimation();
            downloadingAnimation.setVisibility(View.GONE);
        }
    }

    @Subscribe(
            tags = {@Tag(value = "tag.download.failure")}
    )
    @Keep
    public void onDownloadFailure(String downloadId) {
        if (!bookId.equals(downloadId)) {
            return;
        }
        Toaster.showToast(this, R.string.download_failed);
        downloadStatus.setVisibility(View.VISIBLE);
        downloadStatus.setImageResource(R.mipmap.mtd_png_book_download);
        if (downloadingAnimation != null) {
            downloadingAnimation.cancelAnimation();
            downloadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Answer to loadCollectStatus from refreshDownloadAndCollectState.
     */
    @Subscribe(
            tags = {@Tag(value = "tag.collect.status")}
    )
    @Keep
    public void onCollectStatus(Intent bundle) {
        boolean isCollected = bundle.getBooleanExtra("intent.extra.collect.status", false);
        collectButton.setSelected(isCollected);
    }

    @Subscribe(
            tags = {@Tag(value = "tag.collection.records.changed")}
    )
    @Keep
    public void onCollectChanged(Intent bundle) {
        // Flags other than -1, 1, 2 and 3 change nothing. A failure text, if present, is shown in
        // addition to any flag toast.
        int flag = bundle.getIntExtra("intent.extra.collect.changed", 0);
        String text = bundle.getStringExtra("tag.onfailure.string");
        if (flag != -1) {
            switch (flag) {
                case 1:
                    Toaster.showToast(this, R.string.collect_success); //收藏成功
                    break;
                case 2://取消了收藏
                    collectButton.setSelected(false);
                    break;
                case 3://已经收藏过了
                    collectButton.setSelected(true);
                    break;
                default:
                    break;
            }
        } else {
            Toaster.showToast(this, R.string.collect_cancel);
        }
        if (!TextUtils.isEmpty(text)) {
            Toaster.showToast(this, text);
        }
    }

    /**
     * 使用时长用尽时暂停播放
     *
     * @param bundle
     */
    @Subscribe(
            tags = {@Tag(value = "tag.run.out.of.limited.use.time")}
    )
    @Keep
    public void onLimitedTimeOut(Bundle bundle) {
        // The end page is left alone since no audio plays there.
        if (bundle.getBoolean(IS_RUN_OUT_OF_LIMITED_USE_TIME) && !isLastPage) {
            if (playControl.isSelected()) {
                togglePlayback();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    private void recordBookOpen(String bookId) {
        // Records the open through PageNavigator with the value 4 whenever collecting succeeds
        // locally.
        PageNavigator.getInstance().open(bookId, 4);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new book arrives while this reader exists, it is opened through the navigator
        // redirect and this reader closes. Intents without the book extra change nothing here.
        if (intent.hasExtra("intent.extra.book")) {
            resource = (StoryListItemModel) intent.getSerializableExtra("intent.extra.book");
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.redirect.uri", "tuer123://readbook?bookId=" + resource.getResourceId());
            bundle.putSerializable("intent.extra.book", resource);
            StoryNavigator.getInstance().openRedirect(this, bundle);
            finish();
        }
    }

    @Subscribe(
            tags = {@Tag(value = "tag.audio.to.play")}
    )
    @Keep
    public void onAudioToPlay(String audioId) {
        // Another audio is about to play, so the reader pauses, and only when play is on.
        if (playControl != null && playControl.isSelected()) {
            togglePlayback();
        }
    }

    @Subscribe(
            tags = {@Tag(value = "tag.third.party.share.result")}
    )
    @Keep
    public void onShareResult(Bundle bundle) {
        // After a third-party share on the end page with auto reading on, the completed event is
        // posted again.
        if ((Boolean) Config.getValue(PreferenceKey.IS_READ_BOOK_AUTO) && isLastPage) {
            RxBus.get().post("tag.last.page.completed", "");
        }
    }

    private void showNotification() {
        // The finishing check also covers the cover-image callback, which calls back here after an
        // async load.
        if (isFinishing() || notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is created on API 26 and later before posting, and its id matches the
            // builder's.
            NotificationChannel channel = new NotificationChannel(String.valueOf(10), "read", 2);
            notificationManager.createNotificationChannel(channel);
        }
        // The tap intent carries only the book id, which initData turns into bringing up the app's
        // launcher screen.
        Intent intent = new Intent(BaseApplication.getApplication(), ReadActivity.class);
        intent.putExtra("intent.extra.book.id", bookId);
        PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getApplication(),
                (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, String.valueOf(10))
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.mipmap.mtd_png_notificatio_small_icon : R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContent(createSmallRemoteViews())
                .setCustomBigContentView(createBigRemoteViews())
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        notificationManager.notify(10, notification);
    }

    private RemoteViews createSmallRemoteViews() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.mtd_remote_view_book_reader_small);
        // White or black, chosen to contrast with the notification background.
        views.setTextColor(R.id.text_view_name, ThemeColorHelper.isNotificationDark(this) ? Color.WHITE : Color.BLACK);
        bindRemoteViews(views);
        return views;
    }

    private RemoteViews createBigRemoteViews() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.mtd_remote_view_book_reader);
        views.setTextColor(R.id.text_view_name, ThemeColorHelper.isNotificationDark(this) ? Color.WHITE : Color.BLACK);
        bindRemoteViews(views);
        return views;
    }

    private void bindRemoteViews(RemoteViews views) {
        views.setTextViewText(R.id.text_view_name, getString(R.string.app_name));
        views.setTextViewText(R.id.text_view_artist, resource.getName());
        Bitmap bitmap = BitmapCache.getInstance().get(resource.getImageUrl());
        if (bitmap == null) {
            views.setImageViewResource(R.id.image_view_album, R.mipmap.mtd_png_listen_notification_default);
            // 封面未缓存时加载后重新发送通知
            if (com.bumptech.glide.util.Util.isOnMainThread()) {
                // Glide requests start only on the main thread; the 100 by 100 rounded cover goes
                // into BitmapCache, and showNotification reposts, so the next bind finds it.
                Glide.with(BunnyEarsStoryApplication.getInstance()).load(resource.getImageUrl()).asBitmap().priority(Priority.HIGH).override(100, 100)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation(BunnyEarsStoryApplication.getInstance())})
                        .into(new com.bumptech.glide.request.target.SimpleTarget() {
                            @Override
                            public void onResourceReady(Object result, com.bumptech.glide.request.animation.GlideAnimation animation) {
                                onBitmapReady((Bitmap) result, animation);
                            }

                            public void onBitmapReady(Bitmap result, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                                BitmapCache.getInstance().setDiskCacheEnabled(false);
                                BitmapCache.getInstance().put(resource.getImageUrl(), result);
                                showNotification();
                            }
                        });
            }
        } else {
            views.setImageViewBitmap(R.id.image_view_album, bitmap);
        }
    }

    /**
     * Creates the player once and reloads the page-turn sound resource on each call.
     */
    private void playFlipSound() {
        if (flipSoundPlayer == null) {
            flipSoundPlayer = new AudioPlayer();
        }
        flipSoundPlayer.setListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onPlayerPrepared(AudioPlayer player) {
                player.play();
            }

            @Override
            public void onCompleted(AudioPlayer player) {
            }

            @Override
            public void onPlayerError(AudioPlayer player) {
            }
        });
        flipSoundPlayer.load(this, Uri.parse("android.resource://" + getPackageName() + "/2131689473"));
    }

    private void scrollToCurrentPage() {
        // Keeps the current page's thumbnail 100 pixels from the strip's start.
        layoutManager.scrollToPositionWithOffset(currentPage, 100);
    }

    private void handleChargeClick() {
        // Without an audio unit, nothing happens; charge 2 or 3 shows the charge popup, 4 the
        // resource popup, anything else nothing.
        if (audioUnit == null) {
            return;
        }
        switch (audioUnit.getCharge()) {
            case 2:
            case 3:
                PopupManager.showChargePopup(this, audioUnit);
                break;
            case 4:
                PopupManager.showResourcePopup(this);
                break;
            default:
                break;
        }
    }

    private void refreshShareStatus() {
        if (audioUnit == null) {
            return;
        }
        // Share status 1 refreshes the end page's recommendations and dismisses the popup for the
        // charge value; otherwise a charge popup is shown again only if it is already showing.
        if (audioUnit.getShareStatus() == 1) {
            endPageView.refreshRecommend();
            switch (audioUnit.getCharge()) {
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
            switch (audioUnit.getCharge()) {
                case 2:
                case 3:
                    if (PopupManager.isChargePopupShowing()) {
                        PopupManager.showChargePopup(this, audioUnit);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(
            tags = {@Tag(value = "tag.special.unlock.success")}
    )
    @Keep
    public void unlockSuccess(String unitId) {
        if (audioUnit == null) {
            return;
        }
        // Only the unlocked unit matching this reader's unit changes the share status.
        if (unitId.equals(audioUnit.getId())) {
            audioUnit.setShareStatus(1);
            refreshShareStatus();
        }
    }

    @Subscribe(
            tags = {@Tag(value = "tag.current.user.changed")}
    )
    @Keep
    public void refreshPayInfo(Bundle bundle) {
        if (audioUnit == null) {
            return;
        }
        // Charges of 1 or less need no check. A logged-out user is locked at once, and a logged-in
        // user's status is fetched behind a loading dialog.
        if (audioUnit.getCharge() <= 1) {
            return;
        }
        if (!ConfigManager.getInstance().isLoggedIn()) {
            audioUnit.setShareStatus(0);
            refreshShareStatus();
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        final SpecialChargeProvider provider = new SpecialChargeProvider();
        provider.setId(audioUnit.getId());
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                audioUnit.setShareStatus(provider.getAudioListUnit().getShareStatus());
                refreshShareStatus();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                loadingDialog.dismiss();
            }
        });
    }

    private void shareBook() {
        UMengEventUtils.onEvent("bookplayer_top_function_click", "分享");
        // On the end page in auto mode, the countdown pauses while sharing; the dismissal or
        // share-result handler posts completion again.
        if (isLastPage && (Boolean) Config.getValue(PreferenceKey.IS_READ_BOOK_AUTO)) {
            RxBus.get().post("tag.count.down.pause", "");
        }

        shareHelper.share(resource, audioUnit);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_read;
    }

    @Override
    protected String getUmengPageTitle() {
        return "绘本播放页";
    }

    /**
     * This activity is handed to the service connect call as the connection, so
     * unbindService(this) in release matches it. The service itself arrives through the ready
     * callback.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Adds the spacing on each item's left and on the last item's right too; 16 dp is converted to
     * pixels once.
     */
    private static class ItemSpacingDecoration extends ListDividerDecoration {

        private final int spacing;

        public ItemSpacingDecoration(Context context, int spacingInDp) {
            super(0, -1);
            spacing = DensityUtils.dip2px(context, spacingInDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            final int lastIndex = parent.getAdapter().getItemCount() - 1;
            outRect.top = 0;
            outRect.left = spacing;
            outRect.right = 0;
            outRect.bottom = 0;
            if (position == lastIndex) {
                outRect.right = spacing;
            }
        }
    }

    /**
     * Built from the page's sound begin and end, cast to int milliseconds. A page with a range
     * gets 1000 ms before its audio and 1500 after. A page without one gets no pre-roll and 1500
     * ms before it flips.
     */
    private static class PageTiming {
        private int page;
        private int startTime;
        private int endTime;
        private int delay;
        private int duration;

        public PageTiming(int page, PageInfo pageInfo) {
            this.page = page;
            this.startTime = (int) pageInfo.getSoundBegin();
            this.endTime = (int) pageInfo.getSoundEnd();
            if (this.endTime > this.startTime) {
                delay = 1000;
                duration = 1500;
            } else {
                delay = 0;
                duration = 1500;
            }
        }
    }

    /**
     * Binds the end layout and stores its view in the activity field that finish and
     * refreshShareStatus use.
     */
    private class EndPageHolder {

        private BookEndLayout endPageView;

        public EndPageHolder(View v) {
            endPageView = (BookEndLayout) v.findViewById(R.id.goto_home_container);
            ReadActivity.this.endPageView = endPageView;
            endPageView.setBookId(bookId);
            endPageView.setOnItemClickListener(new BookEndLayout.BookEndListener() {
                @Override
                public void onNextBookClick(StoryListItemModel item, boolean specialLock) {
                    // When isFree() returns true, the tap goes to handleChargeClick, plus a tip
                    // when specialLock is set, instead of opening the book.
                    if (item.isFree()) {
                        handleChargeClick();
                        if (specialLock) {
                            ListenPlayUtils.showChargeTip();
                        }
                        UMengEventUtils.onEvent("book_pay_to_lock_resource_click");
                        return;
                    }
                    // This reader closes first, then the chosen book opens with the current
                    // context: neighbour list, category, type, recommend page, the background flag
                    // and the audio unit.
                    finish();
                    Bundle bundle = new Bundle();
                    bundle.putString("intent.extra.redirect.uri", "tuer123://readbook?bookId=" + item.getResourceId());
                    bundle.putSerializable("intent.extra.book", item);
                    bundle.putString("intent.extra.book.list", buildBookList(item));
                    bundle.putString("intent.extra.category.id", categoryId);
                    bundle.putInt("intent.extra.resource.type", resourceType);
                    bundle.putInt("intent.extra.recommend.page", recommendPage);
                    bundle.putBoolean("intent.extra.book.status", isPaused);
                    if (audioUnit != null) {
                        bundle.putSerializable("intent.extra.unit.mode", audioUnit);
                    }
                    StoryNavigator.getInstance().openRedirect(ReadActivity.this, bundle);
                    UMengEventUtils.onEvent("bookplayer_end_recommend_click", item.getName());
                }

                @Override
                public void onReplayClick() {
                    // Replay seeks to page 0 after 10 ms, closes the stats range, starts a new
                    // stats session and resets the run bounds.
                    mainHandler.removeMessages(MESSAGE_SEEK);
                    Message msg = mainHandler.obtainMessage(MESSAGE_SEEK);
                    msg.arg1 = 0;
                    mainHandler.sendMessageDelayed(msg, 10L);
                    UMengEventUtils.onEvent("bookplayer_end_start_click");
                    if (playStatistics != null) {
                        playStatistics.setTimeRange(minFlippedPage, maxFlippedPage);
                        playStatistics.finish();
                        playStatistics.resume();
                    }
                    maxFlippedPage = minFlippedPage = 0;
                }
            });
        }

        public void setRecommendBooks(List<StoryListItemModel> recommendBooks) {
            if (endPageView != null) {
                endPageView.setBookRecommendList(recommendBooks);
                endPageView.setFlipView(flipView);
            }
        }

        /**
         * The background is set once per view, tracked by a view tag, so a recycled end view keeps
         * its first image.
         */
        public void setBackgroundUrl(String bgUrl) {
            if (endPageView != null && !TextUtils.isEmpty(bgUrl) && endPageView.getTag(R.id.last_page_image_url) == null) {
                endPageView.setBackground(bgUrl);
                endPageView.setTag(R.id.last_page_image_url, bgUrl);
            }
        }

        private String buildBookList(StoryListItemModel item) {
            // A book from the passed list appends the current book to that list and builds the
            // neighbour list around the chosen index. A book from the server switches the context
            // to type 2, an empty category and page 0, with no list.
            if (recommendBooks != null && recommendBooks.contains(item)) {
                recommendBooks.add(resource);
                return ChapterNeighborHelper.joinNeighbourItems(recommendBooks.indexOf(item), recommendBooks);
            }
            if (fetchedBooks != null && fetchedBooks.contains(item)) {
                resourceType = 2;
                categoryId = "";
                recommendPage = 0;
                return "";
            }
            return "";
        }
    }

    /**
     * One holder per recycled page view. page records the latest bound position, so async image
     * results for an older position are dropped.
     */
    private class PageHolder {

        private int page = -1;
        private ImageView imageView;
        private ImageView defaultView;
        private TextView uploaderView;

        public PageHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.image);
            defaultView = (ImageView) v.findViewById(R.id.iv_page_default);
            uploaderView = (TextView) v.findViewById(R.id.tv_book_uploader);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isRapidClick(100L)) {
                        return;
                    }

                    if (bottomContainer.getVisibility() == View.VISIBLE) {
                        toggleControls();
                    } else {
                        getDelayHandler().removeCallbacks(autoHideRunnable);
                        getDelayHandler().postDelayed(autoHideRunnable, 10L);
                    }
                    UMengEventUtils.onEvent("bookplayer_page_click");
                }
            });
        }

        public void bind(int position, PageInfo pageInfo) {
            page = position;
            // Downloaded books read their page images from the downloaded resource path.
            String imgUrl = isDownloadedBook ? BookFileUtils.getBookResourceUrl(bookId, pageInfo.getImgUrl()) : pageInfo.getImgUrl();
            uploaderView.setVisibility(View.GONE);
            try {
                BookImageLoader.loadBitmap(BunnyEarsStoryApplication.getInstance(), new ImageUtils.ImageRequestListener() {
                    @Override
                    public void onResourceReady(Object result, boolean isFromMemoryCache, boolean isAppliedTransformation) {
                        onBitmapReady((Bitmap) result, isFromMemoryCache, isAppliedTransformation);
                    }

                    public void onBitmapReady(Bitmap result, boolean isFromMemoryCache, boolean isAppliedTransformation) {
                        // On success, the page is marked loaded and play is scheduled, which lets
                        // playPage start its timing. The uploader line shows only on page 0 when
                        // the book names one.
                        if (result != null && position == page) {
                            Timber.e("playback_image success");
                            if (!loadedPages.containsKey(page)) {
                                loadedPages.put(page, page);
                            }
                            schedulePagePlay(page);
                            defaultView.setVisibility(View.GONE);
                            imageView.setImageBitmap(result);
                            uploaderView.setVisibility(page == 0 && !TextUtils.isEmpty(book.getUploader()) ? View.VISIBLE : View.GONE);
                            uploaderView.setText(getString(R.string.uploader_, book.getUploader()));
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (position != page) {
                            return;
                        }
                        // A failed load unmarks the page, so its timing will not start, and shows
                        // the placeholder.
                        if (loadedPages.get(page) != null) {
                            loadedPages.remove(Integer.valueOf(page));
                        }
                        defaultView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBefore() {
                    }
                }, bookId, imgUrl);
            } catch (Exception e) {
                Timber.i(e);
                defaultView.setVisibility(View.VISIBLE);
            } catch (OutOfMemoryError e) {
                Timber.i(e);
                defaultView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 最后一页，展示推荐绘本
     */
    private static class LastPageInfo extends PageInfo {

        /**
         * The end-page marker type: PageAdapter detects it with instanceof, and its image URL
         * holds the end page's background.
         */
        private String backgroundUrl;
        private List<StoryListItemModel> recommendBooks = new ArrayList<>();

        public LastPageInfo() {
        }

        public List<StoryListItemModel> getRecommendBooks() {
            return recommendBooks;
        }

        public void setRecommendBooks(List<StoryListItemModel> recommendBooks) {
            this.recommendBooks = recommendBooks;
        }

        @Override
        public String getImgUrl() {
            return backgroundUrl;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            backgroundUrl = imgUrl;
        }
    }

    /**
     * Holds its own copy of the page list. View type 0 is a story page and 1 is the end page,
     * which is inflated in a horizontal or vertical layout by play mode.
     */
    private class PageAdapter extends BaseAdapter {
        private List<PageInfo> pages = new ArrayList<>();

        public void replacePages(List<PageInfo> pageList) {
            pages.clear();
            pages.addAll(pageList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object getItem(int position) {
            return pages.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = convertView;
            if (resultView != null) {
                // The page-index tag reads -1 while a recycled view is rebound and the new
                // position afterwards.
                resultView.setTag(R.id.playback_page_index, Integer.valueOf(-1));
            }
            switch (getItemViewType(position)) {
                case 0: {
                    PageInfo pageInfo = pages.get(position);
                    if (resultView == null) {
                        resultView = LayoutInflater.from(ReadActivity.this).inflate(R.layout.mtd_view_page_layout, null);
                    }
                    PageHolder pageHolder = (PageHolder) resultView.getTag(R.id.book_page);
                    if (pageHolder == null) {
                        pageHolder = new PageHolder(resultView);
                        resultView.setTag(R.id.book_page, pageHolder);
                    }
                    pageHolder.bind(position, pageInfo);
                    break;
                }
                case 1: {
                    LastPageInfo pageInfo = (LastPageInfo) pages.get(position);
                    if (resultView == null) {
                        if (book.getPlayMode() == 0) {
                            resultView = LayoutInflater.from(ReadActivity.this).inflate(R.layout.mtd_view_page_last_layout_h, null);
                        } else {
                            resultView = LayoutInflater.from(ReadActivity.this).inflate(R.layout.mtd_view_page_last_layout_v, null);
                        }
                    }
                    EndPageHolder pageHolder = (EndPageHolder) resultView.getTag(R.id.book_last_page);
                    if (pageHolder == null) {
                        pageHolder = new EndPageHolder(resultView);
                        resultView.setTag(R.id.book_last_page, pageHolder);
                    }
                    pageHolder.setRecommendBooks(pageInfo.getRecommendBooks());
                    pageHolder.setBackgroundUrl(pageInfo.getImgUrl());
                    break;
                }
                default:
                    break;
            }
            if (resultView != null) {
                resultView.setTag(R.id.playback_page_index, Integer.valueOf(position));
            }
            return resultView;
        }

        @Override
        public int getItemViewType(int position) {
            if (pages.get(position) instanceof LastPageInfo) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Wraps the bound playback service and plays only the range from startPosition to endPosition
     * of the book's one audio track. Once playing starts it polls the position, first after 300 ms
     * and then every 10 ms, and at the range end pauses and reports completion.
     */
    private class PlaybackController implements Handler.Callback {

        /**
         * Receives the completion for the current range; stop clears it, so a stopped range
         * reports nothing.
         */
        PlaybackListener listener;
        PlaybackService player;
        int startPosition;// 开始播放的位置
        int endPosition; //结束播放的位置
        /**
         * Set by stop so the next start seeks to the range start even when the position is inside
         * the range.
         */
        boolean isStopped = false;
        /**
         * Position remembered when buffering pauses playback. The next ready state seeks back
         * there before play can restart.
         */
        long resumePosition = 0L;
        /**
         * Set by pause, so a later ready state does not start playback on its own; each new range
         * request clears it.
         */
        boolean isCancelled = false;

        PlaybackService.PlaybackListener playerCallback = new PlaybackService.PlaybackListener() {
            @Override
            public void onPlayerError(PlaybackService service) {
                Toaster.showToast(context, "加载绘本音频失败");
            }

            @Override
            public void onStateChanged(PlaybackService service, int state) {
                // The states match the log lines. Buffering pauses and remembers the position.
                // Ready either starts through a post or first seeks back to the remembered spot.
                // Ended reports completion. Playing starts the position poll, and paused notifies
                // the listener.
                if (state == 2) {
                    Timber.e("state_preparing");
                } else if (state == 3) {
                    Timber.e("state_buffering");
                    handler.removeCallbacksAndMessages(null);
                    service.pause();
                    resumePosition = service.getCurrentPosition();
                } else if (state == 4) {
                    Timber.e("state ready");
                    if (!isCancelled) {
                        if (resumePosition == 0L || service.getCurrentPosition() == resumePosition) {
                            Timber.e("readActivity state ready a ,getCurrentPosition = %s", service.getCurrentPosition());
                            if (!service.isPlaying()) {
                                handler.removeCallbacksAndMessages(null);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPlayIfReady(false);
                                    }
                                });
                            }
                        } else {
                            Timber.e("state ready seek  %s", resumePosition);
                            service.seekTo((int) resumePosition);
                            resumePosition = 0L;
                        }
                    }
                } else if (state == 5) {
                    Timber.e("state ended ");
                    handler.removeCallbacksAndMessages(null);
                    if (null != listener) {
                        listener.onCompleted(PlaybackController.this);
                    }
                } else if (state == 200) {
                    Timber.e("state playing");
                    handler.removeCallbacksAndMessages(null);
                    Message message = handler.obtainMessage();
                    message.what = 8080;
                    handler.sendMessageDelayed(message, 300L);
                    if (listener != null) {
                        listener.onPlaying(PlaybackController.this);
                    }
                } else if (state == 300) {
                    Timber.e("state paused");
                    handler.removeCallbacksAndMessages(null);
                    if (listener != null) {
                        listener.onPaused(PlaybackController.this);
                    }
                }
            }
        };

        /**
         * Playback errors are written to the stats, which are then finished.
         */
        PlaybackService.ErrorListener playerErrorCallback = new PlaybackService.ErrorListener() {
            @Override
            public void onError(int what, String extra) {
                if (playStatistics != null) {
                    playStatistics.setErrorCode(what);
                    playStatistics.setErrorMsg(extra);
                    playStatistics.finish();
                }
            }
        };

        final Context context;
        final String bookId;
        final String audioUrl;
        SafeHandler handler;

        /**
         * The service arrives asynchronously, so player stays null, and every call checks it,
         * until the ready callback prepares the URL. The stats session and the page run are reset
         * here.
         */
        public PlaybackController(Context context, final String bookId, final String audioUrl) {
            this.context = context;
            this.bookId = bookId;
            this.audioUrl = audioUrl;
            this.handler = new SafeHandler(this);

            PlaybackServiceMediaPlayer.connect(new PlaybackService.ServiceReadyCallback() {
                @Override
                public void onServiceReady(PlaybackService service) {
                    player = service;
                    service.setErrorListener(playerErrorCallback);
                    service.prepare(audioUrl, bookId, playerCallback);
                    StoryNavigator.getInstance().openPlayNum(ReadActivity.this, ReadActivity.this.bookId);
                }
            }, ReadActivity.this, ReadActivity.this);

            minFlippedPage = maxFlippedPage = 0;
            lastFlipTime = System.currentTimeMillis();
            //初始化播放相关数据
            if (playStatistics != null) {
                playStatistics.reset();
                playStatistics.setResourceType(0);
                playStatistics.setResourceId(resource.getResourceId());
                playStatistics.setResourceName(resource.getName());
                playStatistics.setTotalPages(book.getCount());
                playStatistics.setResourceTime(book.getLastPageEnd());
                if (!TextUtils.isEmpty(categoryId)) {
                    if (resourceType == 2) {
                        playStatistics.setCategoryId(categoryId);
                    } else if (resourceType == 3) {
                        playStatistics.setSpecialId(categoryId);
                    }
                }
            }
        }

        @Override
        public boolean handleMessage(Message message) {
            // Example with the range ending at 9000: at 8995 it polls again after 10 ms, and at
            // 9004 it pauses and reports completion.
            if (message.what == 8080) {
                if (player != null) {
                    if (player.getCurrentPosition() >= endPosition) {
                        Timber.e("handleCompletion-beforePause: %s", player.getCurrentPosition());
                        player.pause();
                        Timber.e("handleCompletion-afterPause: %s", player.getCurrentPosition());
                        if (null != listener) {
                            listener.onCompleted(this);
                        }
                    } else {
                        Message pollMessage = handler.obtainMessage();
                        pollMessage.what = 8080;
                        handler.sendMessageDelayed(pollMessage, 10L);
                    }
                }
            }
            return false;
        }

        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        private boolean matchesRange(int start, int end) {
            return startPosition == start && endPosition == end;
        }

        public long getPosition() {
            if (player != null) {
                return player.getCurrentPosition();
            }
            return 0L;
        }

        public void playRange(int start, int end, PlaybackListener listener) {
            playRangeAndRestart(start, end, listener, false);
        }

        /**
         * An http URL always takes the new range and tries to start. The same range, not forced,
         * simply starts. Any other request sets the range and prepares the player again, and its
         * ready callback starts it.
         */
        public void playRangeAndRestart(int start, int end, PlaybackListener listener, boolean isRepetitive) {
            isCancelled = false;
            this.listener = listener;
            if (audioUrl.startsWith("http://")) {
                startPosition = start;
                endPosition = end;
                startPlayIfReady(false);
            } else if (startPosition == start && endPosition == end && !isRepetitive) {
                startPlayIfReady(false);
            } else {
                startPosition = start;
                endPosition = end;
                if (player != null) player.reprepare();
            }
        }

        /**
         * Marks the controller cancelled and stops the poll before pausing, so the range end is
         * not reported.
         */
        public void pause() {
            isCancelled = true;
            handler.removeCallbacksAndMessages(null);
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }

        /**
         * Clears the range to 0..0, which keeps startPlayIfReady from starting until a new range
         * is set.
         */
        public void stop() {
            listener = null;
            startPosition = 0;
            endPosition = 0;
            handler.removeCallbacksAndMessages(null);
            if (player != null && player.isPlaying()) {
                player.pause();
            }
            isStopped = true;
        }

        /**
         * The service connection is unbound here, and an IllegalArgumentException from an unbound
         * service is caught. The stats get the final page run.
         */
        public void release() {
            handler.removeCallbacksAndMessages(null);
            if (player != null) {
                player.removeListener(playerCallback);
                player.release();
                try {
                    unbindService(ReadActivity.this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (playStatistics != null) {
                playStatistics.setTimeRange(minFlippedPage, maxFlippedPage);
                playStatistics.finish();
            }
        }

        /**
         * Starts only when the service is ready, the range is set and play is on. A position
         * outside the range, or after a stop, is seeked back to the start, such as 12000 to 4000
         * for the range 4000..9000. A start happens only when the position already equals the
         * range start.
         */
        private void startPlayIfReady(boolean isSeekingTo) {
            if (playingPage >= pageAdapter.getCount()) {
                return;
            }
            if (player == null || !player.isReadyToPlay() || startPosition < 0 || endPosition <= 0) {
                return;
            }
            if (!playControl.isSelected()) {
                return;
            }
            if (player.getCurrentPosition() < startPosition || player.getCurrentPosition() >= endPosition || isSeekingTo || isStopped) {
                Timber.e("doStartPlay currentPosition = %s, soundBegin = %s", player.getCurrentPosition(), startPosition);
                if (player.getCurrentPosition() != startPosition) {
                    handler.removeCallbacksAndMessages(null);
                    if (player.isPlaying()) {
                        Timber.e("doStartPlay - pause");
                        player.pause();
                    }
                    Timber.e("doStartPlay - seek ");
                    player.seekTo(startPosition);
                } else if (!player.isPlaying()) {
                    Timber.e("doStartPlay play- 1");
                    handler.removeCallbacksAndMessages(null);
                    player.start();
                }
            } else if (!player.isPlaying()) {
                Timber.e("doStartPlay play -2 ");
                handler.removeCallbacksAndMessages(null);
                player.start();
            }
            isStopped = false;
        }
    }

    /**
     * Callbacks for one playback range; onCompleted is what the page timing code uses to arm the
     * next flip.
     */
    public interface PlaybackListener {
        void onCompleted(PlaybackController controller);

        void onPaused(PlaybackController controller);

        void onPlaying(PlaybackController controller);
    }
}
