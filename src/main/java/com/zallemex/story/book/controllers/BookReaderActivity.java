/*
 * Loads a book through DiyBookInfoProvider, fills the pager with one BookPageFragment per page
 * plus a closing fragment, and creates a PagePlayer bound to the playback service. In listening
 * mode a page selection posts message 200 on playHandler. playPage then builds a PageTiming, and
 * schedulePageTurn stops the player, waits startDelay and plays the page's audio slice. PagePlayer
 * polls until the slice end and calls onPlayFinished; after switchDelay, turnToNextPage moves the
 * pager, which selects the next page and repeats the cycle. Calls and audio focus loss pause the
 * player, and finish releases the service, both handlers, the call listener and the focus.
 */
package com.zallemex.story.book.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.support.controllers.BaseActivity;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.book.data.DiyBookInfoProvider;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.book.model.PageInfo;
import com.zallemex.story.book.model.ShareItem;
import com.zallemex.story.book.service.PlaybackService;
import com.zallemex.story.book.service.PlaybackServiceMediaPlayer;
import com.zallemex.story.book.views.FastOverViewPager;
import com.zallemex.story.common.views.MTDLoadingView;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.listen.service.ListenManager;

import core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base reader that shows a book's pages in a ViewPager. When isListeningMode() is true, it
 * plays each page's slice of one shared audio track and turns the page after the slice ends.
 */
public abstract class BookReaderActivity extends BaseActivity implements ServiceConnection, Handler.Callback, ViewPager.OnPageChangeListener {
    /**
     * Main-looper handler with this activity as its callback: message 200 plays page arg1, and
     * message 100 moves the pager to page arg1.
     */
    private SafeHandler playHandler;
    /**
     * Timing of the page recorded in currentPage; playPage reuses it when the same page is asked
     * for again.
     */
    private PageTiming currentTiming;
    protected PagePlayer player;
    /**
     * Made lazily by getDelayHandler. It holds the start-delay and switch-delay runnables of
     * schedulePageTurn and is emptied whenever playback moves to another page or the activity
     * finishes.
     */
    protected SafeHandler delayHandler;
    protected FastOverViewPager pageViewPager;
    private BookPagerAdapter pagerAdapter;
    private MTDLoadingView loadingView;
    private TextView pageNumView;

    protected ShareItem book;
    protected String bookId;
    /**
     * -1 means nothing has played yet, so the first playPage always builds a fresh PageTiming.
     */
    private int currentPage = -1;
    private View bottomBar;
    protected ImageView backView;
    protected ImageView playControl;

    private TextView titleView;
    protected boolean userBook;
    /**
     * Toolbar bottom as a fraction of device height, set after the first layout and given to each
     * page fragment as its guideline fraction.
     */
    private float headerRatio;
    /**
     * When false, turnToNextPage only sets pageTurnPending and the pager stays where it is.
     */
    protected boolean autoPlay = true;
    /**
     * Set by turnToNextPage and cleared by every page selection.
     */
    protected boolean pageTurnPending;

    /**
     * Ringing and off-hook both pause the player; the idle state is ignored, so audio does not
     * resume after the call.
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 电话响铃
                case TelephonyManager.CALL_STATE_OFFHOOK:// 来电话时接听或拔出电话时
                    pausePlayer();
                    break;
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusListener = this::onAudioFocusChange;

    /**
     * Transient and permanent loss pause the player; other focus changes, such as a gain, leave it
     * alone.
     */
    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                pausePlayer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pauses ListenManager's playback so it does not mix with the book audio.
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().pause();
        }
        // Both registrations are released again in finish() and onDestroy().
        listenPhoneState();
        requestAudioFocus();
    }

    private void listenPhoneState() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void requestAudioFocus() {
        // Volume keys then control the music stream, the same stream the focus is requested for.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mgr.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void initData(Intent savedInstanceState) {
        super.initData(savedInstanceState);

        // getIntExtra defaults to 0, so only an explicit 1 marks a user book; the flag sets the
        // loader's id kind and is passed to the closing fragment.
        userBook = savedInstanceState.getIntExtra("intent.extra.book.isUser", 0) == 1;
        bookId = savedInstanceState.getStringExtra("intent.extra.book.id");
        bookLoader = new DiyBookInfoProvider();
        bookLoader.setUseDiyId(userBook);
        bookLoader.setBookId(bookId);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final View toolbar = findViewById(R.id.ll_toolbar);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar below the status bar.
        params.topMargin = StatusBarHelper.getStatusBarHeight(this);

        pageViewPager = (FastOverViewPager) findViewById(R.id.content_view_pager);
        // Keeps up to three pages on each side of the current one alive, so their images are
        // loaded before the user swipes to them.
        pageViewPager.setOffscreenPageLimit(3);

        // Runs once and then removes itself; e.g. a toolbar bottom at 240 px on a 1920 px screen
        // gives headerRatio 0.125.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headerRatio = toolbar.getBottom() * 1.0f / DeviceUtils.getDeviceHeightPixels(BookReaderActivity.this);
            }
        });

        loadingView = (MTDLoadingView) findViewById(R.id.v_loading);
        backView = (ImageView) findViewById(R.id.iv_back);
        pageNumView = (TextView) findViewById(R.id.tv_page_num);
        titleView = (TextView) findViewById(R.id.tv_book_title);
        bottomBar = findViewById(R.id.v_layout_bottom);
        pagerAdapter = new BookPagerAdapter(getSupportFragmentManager());
        pageViewPager.setAdapter(pagerAdapter);
        pageViewPager.addOnPageChangeListener(this);
        loadBook();

        playHandler = new SafeHandler(Looper.myLooper(), this);
        loadingView.setListener(this::onLoadingAction);
        playControl = (ImageView) findViewById(R.id.iv_play_control);
        backView.setOnClickListener(this::onBackClicked);
    }


    /**
     * Action 257 shows the spinner and retries loadBook; 259 opens the system network settings;
     * other actions are ignored.
     */
    private void onLoadingAction(int action) {
        switch (action) {
            case 257:
                if (loadingView != null) {
                    loadingView.showLoading();
                }
                loadBook();
                break;
            case 259:
                Intent setNetwork = SystemIntentHelper.createNetworkSetting();
                this.startActivity(setNetwork);
                break;
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The last adapter position is the closing page. The page number, bottom bar and title are
     * hidden there, and so is the play control when isListeningMode() is true. The counter
     * uses book pages only, e.g. position 0 of a 12-page book shows "1/12".
     */
    @Override
    public void onPageSelected(int position) {
        pageNumView.setVisibility(position == pagerAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        bottomBar.setVisibility(pageNumView.getVisibility());
        if (isListeningMode()) {
            playControl.setVisibility(pageNumView.getVisibility());
        }
        titleView.setVisibility(pageNumView.getVisibility());
        if (pageNumView.getVisibility() == View.VISIBLE) {
            pageNumView.setText((position + 1) + "/" + book.getPages().size());
        }
        // Any selection, manual or automatic, clears the pending flag and drops a queued
        // autoTurnTask from playHandler.
        pageTurnPending = false;
        playHandler.removeCallbacks(autoTurnTask);
        if (!isListeningMode()) {
            return;
        }
        schedulePlay(position);
    }

    /**
     * Plays only if position is still the current item. Earlier 200 messages are removed first, so
     * quick swipes end up playing only the last page, 100 ms after its selection.
     */
    private void schedulePlay(int position) {
        Logger.e("start play with delay: %s, currentPage : %s", position, pageViewPager.getCurrentItem());
        if (pageViewPager.getCurrentItem() == position) {
            Logger.e("start play with delay - after : %s", position);
            playHandler.removeMessages(200);
            Message playMessage = playHandler.obtainMessage(200);
            playMessage.arg1 = position;
            playHandler.sendMessageDelayed(playMessage, 100);
        }
    }

    protected boolean isAudioPlaying() {
        return player != null && player.isServicePlaying();
    }

    protected void pausePlayer() {
        if (player != null) {
            player.pausePlayback();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Counts the closing page too, so a 12-page book reports 13 once showBook has run.
     */
    protected int getPageCount() {
        return pagerAdapter.getCount();
    }

    protected DiyBookInfoProvider bookLoader;

    /**
     * onBefore shows the spinner, onSuccess stores the book and builds the pages, and onFailure
     * shows the error view; status code 101 also closes the reader and shows a toast.
     */
    private void loadBook() {
        bookLoader.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                showLoading();
            }

            @Override
            public void onSuccess() {
                book = bookLoader.getDiyBook();
                showBook();
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content, int optionCode, JSONObject retContent) {
                loadingView.showError(error, statusCode, HttpResultTipUtils.getFailureTip(BookReaderActivity.this, error, statusCode, content));
                if (statusCode == 101) {
                    finish();
                    Toaster.showToast(BunnyEarsStoryApplication.getInstance(), "该绘本已下架");
                }
            }
        });
    }

    /**
     * Pager positions 0 to N-1 are the book pages and position N is the closing fragment, whose
     * kind depends on isListeningMode(). Reading mode takes the first page's image, so it needs at
     * least one page.
     */
    protected void showBook() {
        hideLoading();
        pageNumView.setText("1/" + book.getPages().size());
        titleView.setText(book.getName());
        List<BaseFragment> pages = new ArrayList<>();

        for (int i = 0; i < book.getPages().size(); i++) {
            pages.add(BookPageFragment.newInstance(book.getPages().get(i), headerRatio));
        }
        if (isListeningMode()) {
            pages.add(PageListeningLastFragment.newInstance(book, headerRatio, userBook));
        } else {
            pages.add(PageReadingLastFragment.newInstance(book.getPages().get(0).getImgUrl(), book.getName(), bookId));
        }
        pagerAdapter.setPages(pages);
        // The player is made in both modes and starts connecting to the service at once.
        player = new PagePlayer(this, bookId, book.getUrl());

    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Message 100 scrolls the pager to arg1, which fires onPageSelected; message 200 plays
        // page arg1.
        if (msg.what == 100) {
            Logger.e("handleMessage - seek to page: i =  %s", msg.arg1);
            pageViewPager.setCurrentItem(msg.arg1, true);
        } else if (msg.what == 200) {
            playPage(msg.arg1);
        }
        return false;
    }

    protected Runnable autoTurnTask = new Runnable() {
        @Override
        public void run() {
            turnToNextPage();
        }
    };


    protected abstract boolean isListeningMode();

    private SafeHandler getDelayHandler() {
        if (delayHandler == null) {
            delayHandler = new SafeHandler();
        }
        return delayHandler;
    }


    /**
     * Called when a page's slice has ended and switchDelay has passed, and by autoTurnTask.
     */
    private void turnToNextPage() {
        playHandler.removeCallbacksAndMessages(autoTurnTask);
        // The flag is set even when no turn happens. The page only moves when autoPlay and
        // isListeningMode() are both true, and ViewPager clamps the index at the last page.
        pageTurnPending = true;
        if (autoPlay && isListeningMode()) {
            pageViewPager.setCurrentItem(pageViewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Indices outside the book pages, such as the closing page 12 in a 12-page book, clear the
     * delays, pause and record the index. A stale index that is no longer the current item is
     * ignored. A new page clears the old delays, pauses and builds a new PageTiming, while the
     * same page reuses its timing.
     */
    protected void playPage(int i) {
        playHandler.removeCallbacksAndMessages(autoTurnTask);
        if (i < 0 || i >= pagerAdapter.getCount() - 1) {
            getDelayHandler().removeCallbacksAndMessages(null);
            pausePlayer();
            currentPage = i;
            return;
        }
        if (i != pageViewPager.getCurrentItem()) {
            return;
        }

        PageInfo pageInfo = book.getPages().get(i);
        PageTiming pageTiming;
        if (currentPage == i && currentTiming != null) {
            pageTiming = currentTiming;
        } else {
            getDelayHandler().removeCallbacksAndMessages(null);
            pausePlayer();
            currentPage = i;
            currentTiming = new PageTiming(i, pageInfo);
            pageTiming = currentTiming;
        }
        this.schedulePageTurn(pageTiming, true);
    }

    /**
     * Stops the player, which drops its callback and slice, then after startDelay starts the slice
     * with a fresh callback. When the slice finishes, turnToNextPage runs after switchDelay, or
     * after 1000 when that is not positive. Nothing happens when withStop is false.
     */
    private void schedulePageTurn(final PageTiming timing, boolean withStop) {
        if (withStop) {
            getDelayHandler().removeCallbacksAndMessages(null);
            player.stopPlayback();
            getDelayHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.startPlay(timing.soundBegin, timing.soundEnd, new PagePlayCallback() {
                        @Override
                        public void onPlayFinished(PagePlayer player) {
                            getDelayHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.e("switch to next page 1");
                                    turnToNextPage();
                                }
                            }, timing.switchDelay > 0 ? timing.switchDelay : 1000);
                        }

                        @Override
                        public void onPlayPaused(PagePlayer player) {
                            showAudioPaused();
                        }

                        @Override
                        public void onPlayStarted(PagePlayer player) {
                            showAudioPlaying();
                        }
                    }, true);
                }
            }, timing.startDelay);
        }
    }

    protected abstract void showAudioPlaying();

    protected abstract void showAudioPaused();

    protected abstract void showAudioLoading();

    protected abstract void hideAudioLoading();

    /**
     * Audio slice of one page, as ints cast from PageInfo, plus its delays. A page with real
     * audio, e.g. begin 3000 and end 7000, waits 500 ms before playing, while a page whose end is
     * not past its begin starts at once. switchDelay is 1500 either way.
     */
    private static class PageTiming {
        private int pageIndex;

        private int soundBegin;
        private int soundEnd;

        private int switchDelay;
        private int startDelay;

        public PageTiming(int pageIndex, PageInfo pageInfo) {
            this.pageIndex = pageIndex;
            soundBegin = (int) pageInfo.getSoundBegin();
            soundEnd = (int) pageInfo.getSoundEnd();

            if (soundEnd > soundBegin) {
                startDelay = 500;
                switchDelay = 1500;
            } else {
                startDelay = 0;
                switchDelay = 1500;
            }
        }
    }

    @Override
    public void finish() {
        // Releases the player and empties both handlers before the base finish, so no queued page
        // play or turn runs on a finishing activity.
        if (player != null) {
            player.releaseService();
            player = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }

        releaseCallAndFocus();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        releaseCallAndFocus();
        super.onDestroy();
    }

    /**
     * Stops listening to calls and gives up the audio focus, for finish() and onDestroy().
     */
    private void releaseCallAndFocus() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (null != mgr) {
            mgr.abandonAudioFocus(focusListener);
        }
    }

    /**
     * The activity itself is the ServiceConnection handed to PlaybackServiceMediaPlayer.connect
     * and to unbindService; the service object arrives through onServiceReady instead.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // don't care
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // don't care
    }

    /**
     * Plays one page's slice of the shared audio. It seeks the service to soundBegin, starts it
     * and polls the position with message 8080 every 5 ms until soundEnd, then pauses and calls
     * onPlayFinished. Service states arrive in serviceCallback and decide when doStartPlay runs.
     */
    private class PagePlayer implements Handler.Callback {

        final Context context;
        final String bookId;
        final String audioUrl;

        SafeHandler handler;
        PlaybackService mediaService;

        /**
         * Current slice bounds, compared with the service's getCurrentPosition; stopPlayback sets
         * both to 0.
         */
        int soundBegin;
        int soundEnd;

        PagePlayCallback callback;
        /**
         * Set by stopPlayback so that the next doStartPlay seeks to soundBegin instead of resuming
         * in place; doStartPlay clears it.
         */
        boolean suppressStart = false;
        /**
         * Position saved when the service starts buffering; the next ready state seeks back to it
         * if playback has moved, then resets it to 0.
         */
        long lastSeekPosition = 0;
        /**
         * Set by pausePlayback and cleared by startPlay; while it is set, a ready state does not
         * start playback.
         */
        boolean paused = false;
        /**
         * Set when doStartPlay issues a seek; in reading mode, a stopping start at position 0 goes
         * on only when it is set.
         */
        boolean seekPending = false;


        public PagePlayer(Context context, String bookId, String audioUrl) {
            this.context = context;
            this.bookId = bookId;
            this.audioUrl = audioUrl;
            handler = new SafeHandler(this);

            // Connecting is asynchronous: mediaService stays null until onServiceReady, and every
            // method here skips service work while it is null.
            PlaybackServiceMediaPlayer.connect(new PlaybackService.ServiceReadyCallback() {
                @Override
                public void onServiceReady(PlaybackService service) {
                    mediaService = service;
                    service.prepare(audioUrl, bookId, serviceCallback);
                }
            }, BookReaderActivity.this, BookReaderActivity.this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 8080) {
                if (mediaService != null) {
                    // E.g. with soundEnd 7000, a tick at position 7004 pauses and reports the
                    // finish, while a tick at 6990 queues another poll 5 ms later.
                    if (mediaService.getCurrentPosition() >= soundEnd) {
                        Logger.e("handleCompletion-beforePause: %s", mediaService.getCurrentPosition());
                        mediaService.pause();
                        Logger.e("handleCompletion-afterPause: %s", mediaService.getCurrentPosition());
                        // Read once into a local so the null check and the call see the same
                        // callback.
                        PagePlayCallback callback = this.callback;
                        if (callback != null) {
                            callback.onPlayFinished(this);
                        }
                    } else {
                        Message pollMessage = handler.obtainMessage();
                        pollMessage.what = 8080;
                        handler.sendMessageDelayed(pollMessage, 5);
                    }
                }
            }
            return false;
        }


        public boolean isServicePlaying() {
            return mediaService != null && mediaService.isPlaying();
        }

        /**
         * An http URL stores the slice and tries to start at once. Otherwise the same slice
         * without withStop resumes, and anything else stores the slice and reprepares, leaving the
         * start to the ready state. After stopPlayback the slice is 0 to 0, so the withStop call
         * from schedulePageTurn always reprepares a non-http URL.
         */
        public void startPlay(int begin, int end, PagePlayCallback callback, boolean withStop) {
            paused = false;
            this.callback = callback;

            boolean copyResult = audioUrl.startsWith("http://");
            if (copyResult) {
                soundBegin = begin;
                soundEnd = end;
                doStartPlay(false);
            } else if (begin == soundBegin && end == soundEnd && !withStop) {
                doStartPlay(false);
            } else {
                soundBegin = begin;
                soundEnd = end;
                if (mediaService != null) {
                    mediaService.reprepare();
                }
            }
        }

        public void pausePlayback() {
            paused = true;
            // Removing the handler's messages stops the 8080 poll, so no finish is reported while
            // paused.
            handler.removeCallbacksAndMessages(null);
            if (mediaService != null && mediaService.isPlaying()) {
                mediaService.pause();
            }
        }

        public void stopPlayback() {
            // Dropping the callback keeps late service events from the previous slice away from
            // the next page's callback.
            callback = null;
            soundBegin = 0;
            soundEnd = 0;
            handler.removeCallbacksAndMessages(null);
            if (mediaService != null && mediaService.isPlaying()) {
                mediaService.pause();
            }
            suppressStart = true;
        }

        public void releaseService() {
            // unbindService is only called once the service has connected.
            handler.removeCallbacksAndMessages(null);
            if (mediaService != null) {
                mediaService.removeListener(serviceCallback);
                unbindService(BookReaderActivity.this);
            }
        }

        /**
         * Does nothing until the service is ready and soundBegin is not negative. In listening
         * mode a zero soundEnd re-queues page 0 instead. Inside the slice, without withStop or
         * suppressStart, it resumes; otherwise it seeks to soundBegin, or starts when the position
         * is already there. E.g. a slice of 3000 to 7000 at position 0 seeks to 3000, and the
         * doStartPlay(true) posted by the next ready state finds 3000 and starts.
         */
        private void doStartPlay(boolean withStop) {
            if (currentPage >= pagerAdapter.getCount()) {
                return;
            }
            if (mediaService != null && mediaService.isReadyToPlay() && soundBegin >= 0) {
                if (soundEnd == 0) {
                    if (isListeningMode()) {
                        schedulePlay(0);
                        return;
                    }
                }
                if (!isListeningMode()) {
                    if (withStop) {
                        if (mediaService.getCurrentPosition() == 0 && !seekPending) {
                            return;
                        }
                    }
                }
                if (mediaService.getCurrentPosition() >= soundBegin && mediaService.getCurrentPosition() < soundEnd &&
                        !withStop && !suppressStart) {
                    if (!mediaService.isPlaying()) {
                        Logger.e("doStartPlay play -2 ");
                        handler.removeCallbacksAndMessages(null);
                        mediaService.start();
                    }
                } else {
                    Logger.e("doStartPlay currentPosition = %s, soundBegin = %s", mediaService.getCurrentPosition(), soundBegin);
                    if (mediaService.getCurrentPosition() != soundBegin) {
                        handler.removeCallbacksAndMessages(null);
                        if (mediaService.isPlaying()) {
                            Logger.e("doStartPlay - pause");
                            mediaService.pause();
                        }
                        Logger.e("doStartPlay - seek ");
                        seekPending = true;
                        mediaService.seekTo(soundBegin);
                    } else if (!mediaService.isPlaying()) {
                        Logger.e("doStartPlay play- 1");
                        handler.removeCallbacksAndMessages(null);
                        mediaService.start();
                    }
                }
                suppressStart = false;
            }
        }


        PlaybackService.PlaybackListener serviceCallback = new PlaybackService.PlaybackListener() {
            @Override
            public void onPlayerError(PlaybackService service) {
                Toaster.showToast(context, "加载绘本音频失败");
            }

            @Override
            public void onStateChanged(PlaybackService service, int state) {

                // Local state codes. MSecond is the playing state that starts the poll, and
                // TotalDuration is the poll message code, the same 8080 that handleMessage checks.
                final int PlayerStateReady = 4;
                final int PlayerStateStalled = 5;
                final int PlayerStatePreparing = 2;
                final int PlayerStateBuffering = 3;
                final int MSecond = 200;
                final int Paused = 300;
                final int TotalDuration = 8080;

                if (state == PlayerStatePreparing) {
                    Logger.log("state_preparing");
                    showAudioLoading();
                } else if (state == PlayerStateBuffering) {
                    Logger.e("state_buffering");
                    handler.removeCallbacksAndMessages(null);
                    // Pauses during buffering and remembers the position, so the ready state can
                    // return to it.
                    service.pause();
                    lastSeekPosition = service.getCurrentPosition();
                    showAudioLoading();
                } else if (state == PlayerStateReady) {
                    Logger.e("state ready");
                    hideAudioLoading();
                    if (!paused) {
                        // With no saved position, or with the service still at it, playback starts
                        // through a posted doStartPlay(true). Otherwise it seeks back and clears
                        // the saved value, and the start waits for the next ready state.
                        if (lastSeekPosition == 0 || service.getCurrentPosition() == lastSeekPosition) {
                            Logger.e("state ready a ,getCurrentPosition = %s", service.getCurrentPosition());
                            if (!service.isPlaying()) {
                                handler.removeCallbacksAndMessages(null);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doStartPlay(true);
                                    }
                                });
                            }
                        } else {
                            Logger.e("state ready seek  %s", lastSeekPosition);
                            service.seekTo((int) lastSeekPosition);
                            lastSeekPosition = 0;
                        }
                    }
                } else if (state == PlayerStateStalled) {
                    Logger.e("state ended ");
                    // PlayerStateStalled is handled like the end of the slice, so the page still
                    // turns afterwards.
                    handler.removeCallbacksAndMessages(null);
                    if (callback != null) {
                        callback.onPlayFinished(PagePlayer.this);
                    }
                } else if (state == MSecond) {
                    Logger.e("state playing");
                    handler.removeCallbacksAndMessages(null);
                    Message pollMessage = handler.obtainMessage();
                    pollMessage.what = TotalDuration;
                    handler.sendMessageDelayed(pollMessage, 5);

                    if (callback != null) {
                        callback.onPlayStarted(PagePlayer.this);
                    }
                } else if (state == Paused) {
                    Logger.e("state paused");
                    handler.removeCallbacksAndMessages(null);
                    if (callback != null) {
                        callback.onPlayPaused(PagePlayer.this);
                    }
                }
            }
        };
    }

    public interface PagePlayCallback {

        void onPlayFinished(PagePlayer player);

        void onPlayPaused(PagePlayer player);

        void onPlayStarted(PagePlayer player);

    }


    /**
     * setPages copies the given list and notifies the pager; getItem returns those fragments by
     * position.
     */
    private class BookPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> pages = new ArrayList<>();

        public BookPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setPages(List<BaseFragment> pages) {
            this.pages.clear();
            this.pages.addAll(pages);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }


}
