/*
 * Lets the user record their own voice for each page of a picture book, play it beside the page's
 * original audio, and publish the finished set. Tapping the mic runs the permission checks, then
 * startRecording prepares the shared recorder. The recorder's listener hands each finished take to
 * the main thread, and saveRecord stores it in recordMap, the per-page draft store and the
 * bookshelf draft table. Each page change stops audio and calls schedulePlay, which restores that
 * page's take into userPlayView's tag from memory or the draft store. A publish event on RxBus
 * zips the recording folder when needed, uploads it in chunks and registers it remotely; finish()
 * then clears or keeps the local drafts.
 */
package com.zallemex.story.book.controllers;

import timber.log.Timber;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.audio.AudioRecorder;
import com.zallemex.story.book.audio.AudioPlayer;
import com.zallemex.story.book.audio.RecorderContract;
import com.zallemex.story.book.upload.ChunkUploader;
import com.zallemex.story.book.upload.UploadCallback;
import com.zallemex.story.book.data.BookshelfDatabaseProvider;
import com.zallemex.story.book.data.DiyPageDatabaseProvider;
import com.zallemex.story.book.data.PublishBookProvider;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.book.helper.ZipUtils;
import com.zallemex.story.book.model.ReadingProgress;
import com.zallemex.story.book.views.PageReadingPlayLayout;
import com.zallemex.story.book.views.PageReadingPlayMLayout;
import com.zallemex.story.book.views.PageReadingRecordLayout;
import com.zallemex.story.common.util.MicrophoneChecker;
import com.zallemex.story.common.util.PermissionUtils;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.listen.views.ScalableImageView;
import com.zallemex.story.manager.PermissionRequester;
import com.zallemex.story.manager.download.BookZipManager;
import com.zallemex.story.manager.router.StoryNavigator;

import java.io.File;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 录制绘本
 *
 */
public class BookPagesReadingActivity extends BookReaderActivity {

    private PageReadingPlayLayout originalPlayView;
    private PageReadingPlayMLayout userPlayView;
    private PageReadingRecordLayout mic;
    private ImageView handGuideView;
    private DiyPageDatabaseProvider pageDraftLoader;
    private AudioPlayer pageAudioPlayer;
    private AudioRecorder recorder;

    private LoadingDialog loadingDialog;
    private PublishBookProvider publishLoader;

    /**
     * Saved takes keyed by page index. publishBook treats the book as complete only when this
     * holds one entry per page.
     */
    private SparseArray<ReadingProgress> recordMap = new SparseArray<>();
    private BookshelfDatabaseProvider draftHelper;
    private ScalableImageView flipNextView;
    /**
     * Set when a bookshelf draft row exists or a recording starts. finish() uses it to announce
     * the kept draft and to ask the draft list to reload.
     */
    private boolean hasDraft;
    /**
     * Becomes true only after the remote publish call succeeds, and a new take clears it again.
     * finish() deletes the local recordings only when it is true.
     */
    private boolean published;
    /**
     * Page index from the last onPageSelected. startRecording uses it to name the file and to tag
     * the take with its page.
     */
    private int currentPosition;
    private long uid;
    /**
     * Runs the delayed hand-guide hint. Each user action removes any pending hintAnimation post
     * first.
     */
    private SafeHandler handler = new SafeHandler();

    private String publishUrl;
    /**
     * Counts microphone probe retries in turnToNextPage.
     */
    private int permissionRetryCount;

    /**
     * Shows the hand guide and pulses it. When the animation ends the guide is hidden again.
     */
    private Runnable hintAnimation = new Runnable() {
        public void run() {
            handGuideView.setVisibility(View.VISIBLE);
            final AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(handGuideView, "scaleX", 1.0f, 0.8f, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(handGuideView, "scaleY", 1.0f, 0.8f, 1.0f);
            // A repeat count of 2 plays the pulse three times. With each child set to 2000 ms, the
            // guide stays up about 6 s.
            scaleXAnimator.setRepeatCount(2);
            scaleYAnimator.setRepeatCount(2);
            animatorSet.setDuration(2000L);
            animatorSet.playTogether(new Animator[]{scaleXAnimator, scaleYAnimator});
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    handGuideView.setVisibility(View.GONE);
                    animatorSet.removeAllListeners();
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    };

    /**
     * Reads the current user's uid, which is part of every local recording and zip path used in
     * this class.
     */
    protected void initData(Intent intent) {
        super.initData(intent);
        uid = ConfigManager.getInstance().getCurrentUser().getUid();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second registration. onBookPagesPublish receives the publish tag
        // through this registration.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }


    /**
     * This override and the next few map the base reader's original-audio states onto
     * originalPlayView's play, reset and loading states.
     */
    @Override
    protected void showAudioPlaying() {
        originalPlayView.showAudioPlay();
    }

    @Override
    protected void showAudioPaused() {
        originalPlayView.resetAudioPlay();
    }

    @Override
    protected void showAudioLoading() {
        originalPlayView.showLoading();
    }

    @Override
    protected boolean isListeningMode() {
        return false;
    }

    @Override
    protected void hideAudioLoading() {
        originalPlayView.hideLoading();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_book_pages_reading;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // playControl from the base class is hidden here; originalPlayView and userPlayView serve
        // as this screen's controls.
        playControl.setVisibility(View.INVISIBLE);
        originalPlayView = (PageReadingPlayLayout) findViewById(R.id.v_play_original);
        userPlayView = (PageReadingPlayMLayout) findViewById(R.id.v_play_user);
        mic = (PageReadingRecordLayout) findViewById(R.id.v_record_layout);
        // The recorder is a shared instance, so onDestroy must clear the listener that loadBook
        // sets on it.
        recorder = AudioRecorder.getInstance();
        pageAudioPlayer = new AudioPlayer();
        pageDraftLoader = new DiyPageDatabaseProvider();
        pageDraftLoader.setBookId(bookId);
        draftHelper = new BookshelfDatabaseProvider();
        handGuideView = (ImageView) findViewById(R.id.iv_hand_guide);
        flipNextView = (ScalableImageView) findViewById(R.id.v_flip_next);
        // The cursor is read once, only to learn whether a bookshelf draft row exists, and is
        // closed before the pages load.
        Cursor cursor = draftHelper.queryBook(bookId);
        if (!cursor.moveToNext()) {
            // 本地记录不存在时，清空草稿箱中的记录
            FileUtils.deleteDir(FileUtils.getDir("", "/.nomedia/.read/" + uid + "/" + bookId));
        } else {
            // 存在草稿箱时，退出时要刷新草稿箱
            hasDraft = true;
        }
        cursor.close();
        loadBook();
        // Page 0 is restored directly here; the class calls schedulePlay again only from
        // onPageSelected.
        schedulePlay(0);
    }

    private void loadBook() {
        // Wires every click target and the recorder listener. The recorder callbacks drive the mic
        // and play-view states during a take.
        originalPlayView.setOnClickListener(this::onOriginalPlayClick);
        mic.setOnClickListener(this::onRecordClick);
        flipNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps so a single press cannot skip two pages.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // This button is shown only during a take. Moving the pager fires onPageSelected,
                // which stops the running recording.
                pageViewPager.setCurrentItem(currentPosition + 1);
            }
        });
        recorder.setListener(new RecorderContract.RecorderListener() {
            @Override
            public void onPrepared() {
                // Recording begins only after the recorder reports that it is prepared.
                recorder.start();
            }

            @Override
            public void onStarted() {
                // A new take makes any published state out of date, and the record tag is posted
                // on the bus.
                published = false;
                RxBus.get().post("tag.book.pages.record", "");
                mic.showRecording();
                switchPlayViews(true);
            }

            @Override
            public synchronized void onStopped(File outputFile, int position) {
                if (outputFile == null) {
                    SystemUtils.runOnMainThread(this::onRecordCancelled);
                } else {
                    SystemUtils.runOnMainThread(() -> onRecordSaved(position, outputFile));
                }
            }

            private void onRecordCancelled() {
                switchPlayViews(false);
                // The page is marked unread only when userPlayView's tag is "", so an earlier saved
                // take on this page stays shown.
                if ("".equals(userPlayView.getTag())) {
                    userPlayView.markUnread();
                    userPlayView.setTag("");
                }
                mic.stopRecording();
                mic.showRecordTip();
                // startRecording set hasDraft. With no take in recordMap it is cleared again, so
                // finish() shows no saved-draft toast for a discarded first take.
                if (recordMap.size() == 0) {
                    hasDraft = false;
                }
            }

            private void onRecordSaved(int position, File outputFile) {
                switchPlayViews(false);
                mic.stopRecording();
                // Still on the recorded page: the previous take held in the tag is deleted and
                // replaced. Example: re-recording page 3 deletes the old 3_*.aac file and shows
                // the new one.
                if (position == pageViewPager.getCurrentItem()) {
                    FileUtils.deleteFile((String) userPlayView.getTag());
                    userPlayView.setTag(outputFile.getAbsolutePath());
                    userPlayView.markRead();
                    mic.showRecordAgainTip();
                } else {
                    if (recordMap.get(position) != null) {
                        FileUtils.deleteFile(recordMap.get(position).getPageVoice());
                    }
                    if (TextUtils.isEmpty((String) userPlayView.getTag())) {
                        mic.showRecordTip();
                    } else {
                        mic.showRecordAgainTip();
                    }
                }
                Timber.e("stopRecord position  = %s, currentPos = %s, output = %s", position, currentPosition, outputFile.getAbsolutePath());
                // Runs in both branches, so a take finished after paging away is still saved under
                // its own page index.
                saveRecord(position, outputFile.getAbsolutePath());
            }

            @Override
            public void onError() {
                // Only the mic state is reset here; the play views are left as switchPlayViews
                // last set them.
                mic.stopRecording();
            }
        });
        userPlayView.setOnClickListener(this::onBackClicked);
    }

    /**
     * Any recording is stopped first. isAudioPlaying() then decides whether this click pauses or
     * plays the current page's original audio.
     */
    private void onOriginalPlayClick(View v) {
        handler.removeCallbacks(hintAnimation);
        if (recorder != null && recorder.isRecording()) {
            // The stopped take is delivered later through onStopped, which saves it.
            recorder.stopIfRecording();
        }
        if (pageAudioPlayer != null && pageAudioPlayer.isPlaying()) {
            // showLoading pauses the user's own take, so it and the original audio do not play
            // together.
            showLoading();
        }
        if (isAudioPlaying()) {
            pausePlayer();
        } else {
            // The pager's current item matches currentPosition once onPageSelected has run.
            playPage(pageViewPager.getCurrentItem());
        }
        UMengEventUtils.onEvent("readBook_sound_mine_click", "原声");
    }

    private void onRecordClick(View v) {
        if (handGuideView.getVisibility() == View.VISIBLE) {
            handGuideView.setVisibility(View.GONE);
        }
        handler.removeCallbacks(hintAnimation);
        // turnToNextPage runs the permission checks that lead to startRecording, which starts a
        // take or stops the running one.
        turnToNextPage();
    }

    /**
     * Plays the current page's own recording held in userPlayView's tag. A tap during playback
     * stops it. An empty tag does nothing.
     */
    private void onBackClicked(View v) {
        handler.removeCallbacks(hintAnimation);
        // The original audio is stopped first, so only the user's take is heard.
        pausePlayer();
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        String toBePlayed = (String) userPlayView.getTag();
        if (!TextUtils.isEmpty(toBePlayed) && pageAudioPlayer != null) {
            if (pageAudioPlayer.isPlaying()) {
                showLoading();
            } else {
                pageAudioPlayer.load(this, Uri.parse("file://" + toBePlayed));
                pageAudioPlayer.setListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onPlayerPrepared(AudioPlayer player) {
                        pageAudioPlayer.play();
                        userPlayView.playAnimation();
                    }

                    @Override
                    public void onPlayerError(AudioPlayer player) {
                        userPlayView.resetAnimation();
                    }

                    @Override
                    public void onCompleted(AudioPlayer player) {
                        userPlayView.resetAnimation();
                    }
                });
            }
            UMengEventUtils.onEvent("readBook_sound_mine_click", "我的");
        }
    }

    /**
     * Pauses the user's take, resets its animation and drops the player listener, so a late
     * completion or error callback no longer changes userPlayView.
     */
    private void showLoading() {
        pageAudioPlayer.pause();
        userPlayView.resetAnimation();
        pageAudioPlayer.setListener(null);
    }

    /**
     * During a take both play buttons are hidden and only flip-next is offered; afterwards it is
     * the reverse. INVISIBLE keeps their layout space.
     */
    private void switchPlayViews(boolean recording) {
        originalPlayView.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
        userPlayView.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
        flipNextView.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs after super.finish(). A published book has its page rows, recording folder and zip
     * removed. An unpublished book that has takes or a draft keeps its files and shows a toast,
     * and a draft also posts a reload.
     */
    @Override
    public void finish() {
        super.finish();
        if (published) { // 已发布，清理本地录音草稿
            pageDraftLoader.deleteBookPages();
            FileUtils.deleteDir(FileUtils.getDir("", "/.nomedia/.read/" + uid + "/" + bookId));
            BookZipManager.delete(FileUtils.getFile("", "/.nomedia/.read/" + uid + "/" + bookId + ".zip").getAbsolutePath());
        } else if (recordMap.size() > 0 || hasDraft) {
            Toaster.showToast(BunnyEarsStoryApplication.getInstance(), "作品未发布，已保存在\"我的作品\"");
            if (hasDraft) {
                RxBus.get().post("tag.book.draft.reload", "");
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        stopAudio();
        handler.removeCallbacks(hintAnimation);
        if (handGuideView.getVisibility() == View.VISIBLE) {
            handGuideView.setVisibility(View.GONE);
        }
        currentPosition = position;
        // The last pager index is skipped: if getPageCount() returns 11, index 10 gets no restore
        // and no hint.
        if (position != getPageCount() - 1) {
            schedulePlay(position);
        }
    }

    /**
     * Restarts the 5 s countdown for the hand-guide hint. Removing any earlier post first leaves
     * only one pending.
     */
    private void hideLoading() {
        handler.removeCallbacks(hintAnimation);
        handler.postDelayed(hintAnimation, 5000L);
    }

    /**
     * Silences everything on a page change: original audio, any running take, and the user's
     * playback with its animation.
     */
    private void stopAudio() {
        pausePlayer();
        if (recorder.isRecording()) {
            recorder.stopIfRecording();
        }
        if (pageAudioPlayer.isPlaying()) {
            pageAudioPlayer.pause();
            userPlayView.resetAnimation();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionRequester can complete the request that
        // requestRecordPermission started.
        PermissionRequester.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends a running take; the listener then saves it or discards it.
        if (recorder.isRecording()) {
            recorder.stopIfRecording();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageAudioPlayer != null) {
            pageAudioPlayer.release();
        }
        if (recorder != null) {
            // The recorder is shared, so its listener is cleared to stop callbacks reaching this
            // destroyed activity.
            recorder.setListener(null);
        }
        // Clears the config set by requestRecordPermission.
        PermissionRequester.getInstance().setConfig(null);
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    /**
     * 检查录音权限，然后开始录音
     */
    private void turnToNextPage() {
        // Below Android O, with audio or storage flagged as denied, the microphone is probed
        // directly. Otherwise the request goes through PermissionRequester, whose onGranted starts
        // recording.
        if ((PermissionUtils.isRecordAudioDenied() || PermissionUtils.isStorageDenied()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean denierMicrophone = recorder != null && recorder.isRecording();
            if (MicrophoneChecker.canRecordAudio(denierMicrophone)) {
                startRecording();
            } else {
                // Retries the probe once by recursion. The first failure raises the count to 1 and
                // calls again, and a second failure shows the toast. The count is not reset in
                // this class, so later failures show the toast at once.
                if (permissionRetryCount >= 1) {
                    Toaster.showToast(this, R.string.permissions_record_fail);
                    return;
                }
                permissionRetryCount++;
                turnToNextPage();
            }
        } else {
            requestRecordPermission();
        }
    }

    /**
     * Sets the request's texts, analytics event ids and callbacks, then starts it. A grant starts
     * recording, and a denial opens a help web page.
     */
    private void requestRecordPermission() {
        PermissionRequester.getInstance().setConfig(new PermissionRequester.PermissionRequestConfig() {
            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.RECORD_AUDIO};
            }

            @Override
            public String getContent() {
                return getResources().getString(R.string.permissions_record_audio_desc);
            }

            @Override
            public String getToastText() {
                return getResources().getString(R.string.permissions_record_fail);
            }

            @Override
            public String getQuitButtonText() {
                return getResources().getString(R.string.exit);
            }

            @Override
            public PermissionRequester.PermissionRequestListener getCallback() {
                return new PermissionRequester.PermissionRequestListener() {
                    @Override
                    public void onGranted() {
                        startRecording();
                    }

                    @Override
                    public void onDenied() {
                        Bundle bundle = new Bundle();
                        bundle.putString("intent.extra.webview.title", "查看授权方法");
                        bundle.putString("intent.extra.webview.url", "http://www.storyapp.example/auth/index.html");
                        bundle.putBoolean("intent.extra.webview.client.refresh", false);
                        StoryNavigator.getInstance().openWebView(BookPagesReadingActivity.this, bundle, new int[0]);
                    }
                };
            }

            @Override
            public String getRetryEventId() {
                return "voice_first_authorization_failed_click";
            }

            @Override
            public String getCancelEventId() {
                return "voice_second_authorization_failed_click_click";
            }
        });
        PermissionRequester.getInstance().request(this);
    }

    /**
     * Works as a toggle: a running take is stopped, otherwise a new one is prepared. Any playing
     * audio is paused first.
     */
    private void startRecording() {
        if (isAudioPlaying()) {
            pausePlayer();
        }
        if (pageAudioPlayer != null && pageAudioPlayer.isPlaying()) {
            showLoading();
        }
        if (recorder.isRecording()) {
            recorder.stopIfRecording();
        } else {
            // Example: on page index 2 this gives /.nomedia/.read/<uid>/<bookId>/3_<millis>.aac,
            // numbered from 1, and the timestamp keeps repeated takes apart.
            String outputFile = "/.nomedia/.read/" + uid + "/" + bookId + "/" + (currentPosition + 1) + "_" + System.currentTimeMillis() + ".aac";
            // The page's duration and index go to prepare, and the index comes back in onStopped,
            // so the take is saved under the page it was made on.
            recorder.prepare(outputFile, 2, 44100, 128000, book.getPages().get(currentPosition).getDuration(), currentPosition);
        }
        // Set even when this call only stops a take, so finish() keeps and announces the draft.
        hasDraft = true;
        UMengEventUtils.onEvent("readBook_sound_mine_click", "录音");
    }

    /**
     * Three cases. An in-memory take whose file exists is shown. An in-memory take whose file is
     * gone is dropped from memory and the store. With no take in memory, the draft store is
     * queried asynchronously.
     */
    private void schedulePlay(final int position) {
        if (recordMap.get(position) != null) {
            if (new File(recordMap.get(position).getPageVoice()).exists()) {
                userPlayView.setTag(recordMap.get(position).getPageVoice());
                userPlayView.markRead();
                mic.showRecordAgainTip();
            } else {
                userPlayView.markUnread();
                mic.showRecordTip();
                userPlayView.setTag("");
                recordMap.remove(position);
                pageDraftLoader.deletePage(position);
                // The page has no usable take, so the hint is queued.
                hideLoading();
            }
        } else {
            userPlayView.markUnread();
            mic.showRecordTip();
            userPlayView.setTag("");
            // The query result can arrive after the user has moved to another page.
            pageDraftLoader.setPageIndex(position);
            pageDraftLoader.loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {
                }

                @Override
                public void onSuccess() {
                    if (pageDraftLoader.isEmpty()) {
                        hideLoading();
                    } else {
                        // Restoring touches views, so it runs on the main thread.
                        SystemUtils.runOnMainThread(() -> restorePage(position));
                    }
                }

                @Override
                public void onFailure(Throwable error, int errorCode, String msg, int stCode, JSONObject headers) {

                }

                private void restorePage(int position) {
                    // A stale result for a page no longer shown is ignored, so another page's take
                    // cannot be shown here.
                    if (position != pageViewPager.getCurrentItem()) {
                        return;
                    }
                    String dir = pageDraftLoader.getPage().getPageVoice();
                    if (new File(dir).exists()) {
                        // Caching the loaded page lets later visits skip the store query.
                        recordMap.put(position, pageDraftLoader.getPage());
                        userPlayView.markRead();
                        userPlayView.setTag(dir);
                        mic.showRecordAgainTip();
                    } else {
                        // The stored file is missing, so its row is removed.
                        pageDraftLoader.deletePage(position);
                        hideLoading();
                    }
                }
            });
        }
    }

    /**
     * 存储录音结果
     *
     * @param pageIndex  计划存储的页索引
     * @param outputFile 输出文件
     */
    private void saveRecord(int pageIndex, String outputFile) {
        // Updates the page's entry or creates one. Status 0 marks the page as changed since the
        // last publish, which makes publishBook build a new zip. Every page's row stores the book
        // name as cover and the first page's image URL as title.
        ReadingProgress temp = recordMap.get(pageIndex);
        if (temp != null) {
            temp.setBookId(bookId);
            temp.setBookCover(book.getName());
            temp.setPageTitle(book.getPages().get(0).getImgUrl());
            temp.setPageVoice(outputFile);
            temp.setUpdateTime(System.currentTimeMillis());
            temp.setPageStatus(0);
        } else {
            temp = new ReadingProgress();
            temp.setBookId(bookId);
            temp.setBookCover(book.getName());
            temp.setPageIndex(pageIndex);
            temp.setPageVoice(outputFile);
            temp.setPageStatus(0);
            temp.setPageTitle(book.getPages().get(0).getImgUrl());
            temp.setUpdateTime(System.currentTimeMillis());
            recordMap.put(pageIndex, temp);
        }
        // Writes the page row and the bookshelf draft row; initView later reads the bookshelf row
        // to decide whether a draft exists.
        pageDraftLoader.savePage(pageIndex, temp);
        draftHelper.saveBook(temp);
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.book.pages.publish")})
    public void onBookPagesPublish(String event) {
        publishBook();
    }

    /**
     * Example: 8 pages with 8 takes all at status 1 and an existing zip upload that zip as is. If
     * one page was re-recorded, its status is 0 and a fresh zip is built.
     */
    private void publishBook() {
        if (recordMap.size() != book.getPages().size()) {
            Toaster.showToast(this, "有缺少录音的页面，再检查一下哦");
        } else {
            showPublishDialog();
            int published = 0;
            for (int i = 0; i < book.getPages().size(); i++) {
                // Reads keys 0 to page count minus 1, which recordMap holds once its size matches
                // the page count.
                if (recordMap.get(i).getPageStatus() == 1) {
                    published++;
                }
            }
            File file = FileUtils.getFile("", "/.nomedia/.read/" + uid + "/" + bookId + ".zip");
            if (published == book.getPages().size() && file.exists()) {
                Timber.e("md5 = %s", AppNativeHelper.getFileMd5(file));
                uploadBook(file);
            } else {
                compressAndPublish(file);
            }
        }
    }

    /**
     * The old zip is deleted, the folder is zipped on an io thread, and the result is handled on
     * the main thread.
     */
    private void compressAndPublish(File toPublish) {
        FileUtils.deleteFile(toPublish.getAbsolutePath());
        Observable.just(FileUtils.getDir("", "/.nomedia/.read/" + uid + "/" + bookId))
                .map(dir -> compressBook(toPublish, dir))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onBookCompressed(toPublish, result), this::onCompressError);
    }

    private static Boolean compressBook(File output, File input) {
        return ZipUtils.zipFile(output.getAbsolutePath(), input);
    }

    /**
     * On success the upload starts and every take is marked status 1 right away, before the upload
     * finishes, so a later publish can reuse this zip.
     */
    private void onBookCompressed(File file, Boolean result) {
        if (result) {
            Timber.e("压缩完成");
            Timber.e("md5 = %s", AppNativeHelper.getFileMd5(file));
            uploadBook(file);
            markRecordsPublished();
        } else {
            Timber.e("压缩失败");
            dismissPublishDialog();
            Toaster.showToast(this, "发布失败");
        }
    }

    private void onCompressError(Throwable error) {
        Timber.e("压缩出错");
        dismissPublishDialog();
        Toaster.showToast(this, "发布失败");
    }

    /**
     * Walks index 0 to size minus 1 as page indexes. These match the keys when every page has a
     * take, which publishBook checks first.
     */
    private void markRecordsPublished() {
        ReadingProgress temp;
        for (int i = 0; i < recordMap.size(); i++) {
            temp = recordMap.get(i);
            temp.setPageStatus(1);
            pageDraftLoader.savePage(i, temp);
        }
    }

    /**
     * The zip's absolute path serves as the upload id, and it is removed from the uploader on
     * either outcome. The callback is set on the shared uploader before the upload starts.
     */
    private void uploadBook(File file) {
            if (!NetworkStatusManager.checkIsAvalible()) {
                dismissPublishDialog();
                Toaster.showToast(this, R.string.network_error);
                return;
            }
            final String id = file.getAbsolutePath();
            ChunkUploader.getInstance().setCallback(new UploadCallback() {
                @Override
                public void onSuccess(String fid) {
                    ChunkUploader.getInstance().removeFile(id);
                    publishRemote(fid);
                }

                @Override
                public void onFailure(String error) {
                    ChunkUploader.getInstance().removeFile(id);
                    dismissPublishDialog();
                    Toaster.showToast(BookPagesReadingActivity.this, "发布失败");
                }
            });
            ChunkUploader.getInstance().upload(id, file.getName());
    }

    /**
     * The provider is created once and reused, and the uploaded file id is sent with the book id.
     */
    private void publishRemote(String fid) {
        if (publishLoader == null) {
            publishLoader = new PublishBookProvider();
        }
        publishLoader.setBookId(bookId);
        publishLoader.setFile(fid);
        publishLoader.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                dismissPublishDialog();
                Timber.e("发布成功");
                publishUrl = publishLoader.getPublishedId();
                RxBus.get().post("tag.book.publish.success", "");
                published = true;
                // Removes the bookshelf draft row; the reload is posted only after the delete
                // completes.
                draftHelper.deleteBook(bookId, new ThreadCallback() {
                    @Override
                    public void onCompleted(Object data) {
                        RxBus.get().post("tag.book.draft.reload", "");
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg, int stCode, JSONObject headers) {
                // A failed registration leaves published false, so finish() keeps the local
                // drafts.
                published = false;
                dismissPublishDialog();
                Toaster.showToast(BookPagesReadingActivity.this, HttpResultTipUtils.getFailureTip(BookPagesReadingActivity.this, error, errorCode, msg));
            }
        });
    }

    /**
     * Created once and not cancelable by back or outside touch, so only the publish flow closes it
     * through dismissPublishDialog.
     */
    private void showPublishDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage("发布中...");
    }

    private void dismissPublishDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isPublished() {
        return published;
    }


    /**
     * Returns publishUrl, taken from the publish response; it is null until a publish succeeds.
     */
    public String getPublishedId() {
        return publishUrl;
    }

}
