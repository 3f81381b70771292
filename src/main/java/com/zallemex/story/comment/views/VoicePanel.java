/*
 * Hold-to-talk recording panel. A touch listener on the voice button starts recording after a 500
 * ms hold. Dragging outside the button arms a cancel, and releasing either sends or discards the
 * file. Starting a recording passes through a microphone probe or a permission request before
 * startRecord. startRecord takes audio focus, starts the recorder and runs a 60-second countdown
 * that stops the recording on its own. The touch handler, timer and permission callback share the
 * recorder, the cancelling flag, the countdown state and the audio-focus flag. A finished
 * recording reaches the RecordListener through finishRecord.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.comment.media.VoiceRecorder;
import com.zallemex.story.common.util.MicrophoneChecker;
import com.zallemex.story.common.util.PermissionUtils;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.manager.PermissionRequester;
import com.zallemex.story.manager.router.StoryNavigator;

import java.io.File;

public class VoicePanel extends RelativeLayout implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Callback for the host. onRecordStart fires each time startRecord runs, and onRecordFinish
     * receives the recorded file and the recorder's file name.
     */
    public interface RecordListener {
        void onRecordStart();

        void onRecordFinish(File file, String str);
    }

    /**
     * Carries the delayed start runnable and is also passed to the recorder, so both use one
     * handler.
     */
    private SafeHandler delayHandler = new SafeHandler();
    /**
     * Set to 2 only while this panel holds audio focus and reset to 0 after a successful abandon,
     * so repeated requests and abandons are skipped.
     */
    private int audioFocusState = 0;
    /**
     * Counts elapsed ticks. It is -1 when no countdown runs, so the first tick makes it 0.
     */
    private int countdownSeconds = -1;
    /**
     * True while the finger is outside the button during a press. It keeps the cancel tip from
     * being set again on every move event.
     */
    private boolean cancelling = false;
    private CountDownTimer countdownTimer;
    private Context context;
    /**
     * Time of ACTION_DOWN. Release compares against it to tell a tap under 500 ms from a hold.
     */
    private long pressTime;
    /**
     * Counts failed microphone probes. It is never reset here, so the single retry is used up once
     * for the panel's life.
     */
    private int permissionRetryCount;
    private RecordListener recordListener;
    private RippleView rippleView;
    private VoiceRecorder recorder;
    private TextView tipView;
    private ImageView voiceButton;
    /**
     * Runs 500 ms after a logged-in press unless the release removes it first.
     */
    private Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            checkAndStartRecord();
        }
    };

    /**
     * Holding the button for 500 ms starts recording; releasing inside the button sends,
     * releasing outside cancels.
     */
    private class TouchHandler implements View.OnTouchListener {
        private TouchHandler() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            switch (event.getAction()) {
                // Not logged in: the login screen opens and no start is scheduled.
                case MotionEvent.ACTION_DOWN:
                    if (ConfigManager.getInstance().isLoggedIn()) {
                        pressTime = System.currentTimeMillis();
                        delayHandler.postDelayed(startRecordRunnable, 500L);
                        break;
                    } else {
                        StoryNavigator.getInstance().openLogin(context, null);
                        return true;
                    }
                case MotionEvent.ACTION_MOVE:
                    timber.log.Timber.e("action move ..........");
                    // Each move checks the raw touch point against the button's global visible
                    // rect. Only a change of side flips cancelling and the tip, so steady movement
                    // on one side does nothing.
                    if (rect.contains(rawX, rawY) && cancelling) {
                        cancelling = false;
                        tipView.setVisibility(View.GONE);
                        break;
                    } else if (!rect.contains(rawX, rawY) && !cancelling) {
                        cancelling = true;
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText("松手取消录音");
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release under 500 ms removes the pending start, so a quick tap never
                    // begins recording. The rest of the release path still runs.
                    if (System.currentTimeMillis() - pressTime < 500L) {
                        delayHandler.removeCallbacks(startRecordRunnable);
                    }
                    UMengEventUtils.onEvent("hold_to_talk_click");
                    timber.log.Timber.e("action up ..........");
                    // Cleanup runs on every release or cancel: the ripple stops, the tip resets,
                    // the countdown ends and audio focus is given back.
                    rippleView.stop();
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText("按住说话");
                    cancelCountdown();
                    abandonAudioFocus();
                    // The send-or-discard choice uses the release point. Inside the button the
                    // recording goes to finishRecord; outside it is deleted.
                    if (rect.contains(rawX, rawY)) {
                        timber.log.Timber.e("发送语音");
                        finishRecord();
                    } else {
                        timber.log.Timber.e("取消发送语音");
                        recorder.deleteRecording();
                    }
                    cancelling = false;
                    break;
                default:
                    break;
            }
            // Returning true for every action keeps this listener receiving the move and up events
            // of the same gesture.
            return true;
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    public VoicePanel(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        initView();
    }

    public VoicePanel(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    private void initView() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.bai_f4f5f6));
        View.inflate(this.context, R.layout.mtd_view_voice_panel, this);
        this.tipView = (TextView) findViewById(R.id.tv_record_tip);
        this.voiceButton = (ImageView) findViewById(R.id.iv_voice_btn);
        // The recorder shares delayHandler with the panel.
        this.recorder = new VoiceRecorder(this.delayHandler);
        this.rippleView = (RippleView) findViewById(R.id.rippleView);
        this.voiceButton.setOnTouchListener(new TouchHandler());
    }


    // Below Android O on these systems the microphone is probed directly, retrying once
    private void checkAndStartRecord() {
        // Below API 26 on restricted ROMs or devices, the microphone is probed directly and the
        // permission dialog is skipped. All other cases go to requestRecordPermission. With
        // permissionRetryCount at 0 a failed probe recurses once; once it is 1, any failed probe
        // shows the failure toast.
        if (PermissionUtils.isRestrictedRom() || PermissionUtils.isRestrictedDevice()) {
            if (Build.VERSION.SDK_INT < 26) {
                VoiceRecorder voiceRecorder = this.recorder;
                if (MicrophoneChecker.canRecordAudio(voiceRecorder != null && voiceRecorder.isRecording())) {
                    startRecord();
                    return;
                } else if (this.permissionRetryCount >= 1) {
                    Toaster.showToast(getContext(), R.string.permissions_record_audio_fail_);
                    return;
                } else {
                    this.permissionRetryCount++;
                    checkAndStartRecord();
                    return;
                }
            }
        }
        requestRecordPermission();
    }

    // 录音权限申请
    private void requestRecordPermission() {
        // The shared requester is configured first and request is called second, so this call
        // order must be kept.
        PermissionRequester.getInstance().setConfig(new PermissionRequester.PermissionRequestConfig() {
            @Override
            public String[] getPermissions() {
                return new String[]{"android.permission.RECORD_AUDIO"};
            }

            @Override
            public String getContent() {
                return getResources().getString(R.string.permissions_record_audio_desc);
            }

            @Override
            public String getToastText() {
                return getResources().getString(R.string.permissions_record_audio_fail_);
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
                        startRecord();
                    }

                    // On denial a web page with authorization help opens instead of recording.
                    @Override
                    public void onDenied() {
                        Bundle bundle = new Bundle();
                        bundle.putString("intent.extra.webview.title", "查看授权方法");
                        bundle.putString("intent.extra.webview.url", "http://www.app-help.example/auth/index.html");
                        bundle.putBoolean("intent.extra.webview.client.refresh", false);
                        StoryNavigator.getInstance().openWebView(context, bundle, new int[0]);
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
        // this.context must be a FragmentActivity, or this cast throws ClassCastException.
        PermissionRequester.getInstance().request((FragmentActivity) this.context);
    }


    // 开始录制
    private void startRecord() {
        // Any countdown and recording already running is discarded first, so only one recording
        // and one timer exist at a time.
        cancelCountdown();
        if (this.recorder != null && this.recorder.isRecording()) {
            this.recorder.deleteRecording();
            this.rippleView.stop();
        }
        requestAudioFocus();
        // The recording name is prefixed with the current user's uid and an underscore. This needs
        // a logged-in user, which the touch handler checks before scheduling.
        this.recorder.startRecording(ConfigManager.getInstance().getCurrentUser().getUid() + "_", this.context);
        // The UI switches to recording state only if the recorder really started. The listener
        // below is notified either way.
        if (this.recorder.isRecording()) {
            this.tipView.setVisibility(View.GONE);
            this.rippleView.start();
            startCountdown();
        }
        if (this.recordListener != null) {
            this.recordListener.onRecordStart();
        }
    }

    private void requestAudioFocus() {
        if (this.audioFocusState != 2) {
            // Focus is requested on the music stream, and the state flag is set only when the
            // request is granted.
            if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.audioFocusState = 2;
            }
        }
    }

    private void abandonAudioFocus() {
        if (this.audioFocusState == 2) {
            if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this) == 1) {
                this.audioFocusState = 0;
            }
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        if (this.countdownTimer == null) {
            // The 60000 ms timer with a 1000 ms step gives about 60 ticks. onFinish stops the
            // recorder, and the file is still sent or discarded on release.
            this.countdownTimer = new CountDownTimer(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    VoicePanel.this.countdownSeconds++;
                    String str = VoicePanel.this.countdownSeconds < 10 ? "0" + VoicePanel.this.countdownSeconds + "秒" : VoicePanel.this.countdownSeconds + "秒";
                    timber.log.Timber.e("ontick %s", VoicePanel.this.countdownSeconds);
                }

                @Override
                public void onFinish() {
                    timber.log.Timber.e("onfinish .......");
                    VoicePanel.this.countdownSeconds = -1;
                    VoicePanel.this.recorder.stopRecording();
                    VoicePanel.this.tipView.setVisibility(View.VISIBLE);
                    VoicePanel.this.tipView.setText("录音时长达到1分钟，松手发表评论");
                    // cancelCountdown also sets countdownTimer to null, so the next startCountdown
                    // builds a fresh timer.
                    VoicePanel.this.cancelCountdown();
                    VoicePanel.this.abandonAudioFocus();
                }
            };
        }
        this.countdownTimer.start();
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        this.countdownSeconds = -1;
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    /**
     * 结束录音
     */
    private void finishRecord() {
        // The result depends on the recorder's duration. Above 1 the file and name go to the
        // listener. -1011 deletes the file silently, and any other value, such as 0 or 1, deletes
        // it with the too-short toast.
        long duration = this.recorder.getDuration();
        if (duration > 1L) {
            String recordedPath = this.recorder.getRecordedPath();
            String fileName = this.recorder.getFileName();
            if (this.recordListener != null) {
                this.recordListener.onRecordFinish(new File(recordedPath), fileName);
            }
        } else if (duration == -1011L) {
            cancelCountdown();
            this.recorder.deleteRecording();
        } else {
            cancelCountdown();
            this.recorder.deleteRecording();
            Toaster.showToast(this.context, "说话时间太短了");
        }
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }
}
