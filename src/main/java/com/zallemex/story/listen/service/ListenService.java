/*
 * Background service that keeps audio playback going and mirrors it in an ongoing foreground
 * notification, while handing its playback operations to the ListenManager singleton. On creation
 * it restores the saved queue, position and play mode, registers itself as a manager listener, and
 * starts watching call state, screen-off, the app's lock-screen broadcast and connectivity
 * changes. Manager callbacks rebuild the notification, and notification buttons send action
 * intents back to onStartCommand, which toggles, skips or stops. A static instance field exposes
 * the running service, and onDestroy undoes each registration made in onCreate.
 */
package com.zallemex.story.listen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.log.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.ObjectPersistenceUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.ThemeColorHelper;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.BitmapCache;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.listen.controllers.ListenActivity;
import com.zallemex.story.listen.controllers.ListenLockActivity;
import com.zallemex.story.listen.data.PlayListDataProvider;
import com.zallemex.story.listen.helper.RoundedCornersTransformation;

import java.util.List;

import org.json.JSONObject;

/**
 * Implementing the state listener lets ListenManager callbacks drive the notification; the outer
 * callback interface declares no methods of its own.
 */
public class ListenService extends Service implements ListenServiceCallback, ListenServiceCallback.ListenStateListener {

    /**
     * Set only when a ringing or off-hook call interrupts active playback, so going back to idle
     * resumes only playback the call itself paused, not playback the user had stopped.
     */
    private boolean pausedByCall;
    /**
     * Last value carried by the lock-screen broadcast; while it is true, turning the screen off
     * does not launch the lock-screen activity.
     */
    private boolean isLocked;

    /**
     * LocalBinder declares no members, so binding gives a client no handle to the service;
     * getInstance is the shown way to reach it.
     */
    private final Binder binder = new LocalBinder();

    /**
     * Set in onCreate and cleared in onDestroy, so it reads null before creation and after
     * destruction.
     */
    private static ListenService instance;

    /**
     * The running service, or null when it is not running.
     */
    public static ListenService getInstance() {
        return instance;
    }

    public class LocalBinder extends Binder {

    }

    /**
     * A second ringing or off-hook state during a call that already paused playback leaves the
     * flag set, because isPlaying is then false and the branch is skipped.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (isPlaying()) {
                        pausedByCall = true;
                        pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.e("telephone state %s", "挂机");
                    if (pausedByCall) {
                        Logger.e("start");
                        pausedByCall = false;
                        play();
                    }
                    break;
            }
        }
    };

    /**
     * Handles the three actions registered in onCreate: the lock-screen flag broadcast, screen
     * off, and connectivity changes.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("onReceive %s,%s ", intent.toURI(), intent.getAction());
            String action = intent.getAction();
            if ("com.zallemex.story.ACTION_LOCK_SCREEN".equals(action)) {
                Logger.e("isloced = " + isLocked);
                // The log above prints the old value; the extra defaults to true, so a broadcast
                // without it marks the screen as locked.
                isLocked = intent.getBooleanExtra("islock", true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // NEW_TASK is required because the activity is started from a service context
                // rather than from an activity.
                if (isPlaying() && !isLocked) {
                    try {
                        Intent startIntent = new Intent(getApplicationContext(), ListenLockActivity.class);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startIntent);
                    } catch (Exception e) {
                        // A failed launch is only logged, so the receiver keeps running.
                        Logger.logException(e);
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {//网络状态改变的action
                NetworkStatusManager.onNetworkChanged();
                // When the network is back while the current track is still loading, the stored
                // resource id is cleared and playAt is issued again for the same queue index.
                if (NetworkStatusManager.checkIsAvalible() && isBuffering()) {
                    setCurrentResourceId(null);
                    setPosition(getQueuePosition());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e("service onCreate");
        instance = this;
        // The queue comes back through the data provider's callback; see loadPlayerState.
        loadPlayerState();
        ListenManager.getInstance().addListener(this);
        listenPhoneState();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction("com.zallemex.story.ACTION_LOCK_SCREEN");
        screenFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态改变
        // Paired with unregisterReceiver in onDestroy; onCreate runs once per service instance, so
        // the receiver is registered only once.
        registerReceiver(screenReceiver, screenFilter);

    }

    private void listenPhoneState() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // onDestroy passes this same listener object with LISTEN_NONE to stop call-state updates.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Unregistration mirrors onCreate: call state, broadcasts, foreground notification, then
        // the manager listener.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(screenReceiver);
        stopForeground(true);
        unregisterListener(this);
        releaseManager();
        // Cleared last so callers of getInstance stop seeing a destroyed service.
        instance = null;
        super.onDestroy();
        Logger.e("service onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Receives the PendingIntents built by createActionIntent; a null intent is ignored and
        // only the result is returned.
        if (intent != null) {
            Logger.e("service onStartCommand , action = %s", intent.getAction());
            String action = intent.getAction();
            if ("com.zallemex.story.ACTION.PLAY_TOGGLE".equals(action)) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                    // Only the resume branch posts this bus event, with an empty payload; pausing
                    // posts nothing.
                    RxBus.get().post("tag.audio.to.play", "");
                }
            } else if ("com.zallemex.story.ACTION.PLAY_NEXT".equals(action)) {
                playNext();
            } else if ("com.zallemex.story.ACTION.PLAY_LAST".equals(action)) {
                playPrevious();
            } else if ("com.zallemex.story.ACTION.STOP_SERVICE".equals(action)) {
                if (isPlaying()) {
                    pause();
                }
                stopForeground(true);
                unregisterListener(this);
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.e("service onUnbind");
        // Once the last client unbinds, the service asks to stop even if it was also started
        // through onStartCommand.
        stopSelf();
        return super.onUnbind(intent);
    }

    public void setPlayList(List<StoryListItemModel> list) {
        ListenManager.getInstance().replaceQueue(list);
    }

    public void play() {
        ListenManager.getInstance().resume();
    }

    /**
     * Starts playback at a queue index; the connectivity handler calls it with the current index
     * to reload a loading track.
     */
    public void setPosition(int position) {
        ListenManager.getInstance().playAt(position);
    }

    public void playPrevious() {
        ListenManager.getInstance().playPrevious();
    }

    public void playNext() {
        ListenManager.getInstance().playNext();
    }

    public void pause() {
        ListenManager.getInstance().pause();
    }

    public boolean isPlaying() {
        return ListenManager.getInstance().isPlaying();
    }

    public void setPlayMode(ListenManager.PlayMode mode) {
        ListenManager.getInstance().setPlayMode(mode);
    }


    public void unregisterListener(ListenServiceCallback.ListenStateListener listener) {
        ListenManager.getInstance().removeListener(listener);
    }

    public void releaseManager() {
        ListenManager.getInstance().release();
        super.onDestroy();
    }

    public List<StoryListItemModel> getPlayList() {
        return ListenManager.getInstance().getQueue();
    }

    public int getQueuePosition() {
        return ListenManager.getInstance().getQueueIndex();
    }

    /**
     * Only records the index without starting playback; loadPlayerState sets it before handing the
     * restored list to the manager.
     */
    public void setQueuePosition(int position) {
        ListenManager.getInstance().setQueueIndex(position);
    }

    /**
     * "Buffering" here is the manager's loading state.
     */
    public boolean isBuffering() {
        return ListenManager.getInstance().isLoading();
    }

    public void setCurrentResourceId(String resourceId) {
        ListenManager.getInstance().setCurrentResourceId(resourceId);
    }

    public void setAudioUnitModel(AudioListUnitModel unitModel) {
        ListenManager.getInstance().setCurrentUnit(unitModel);
    }

    /**
     * Queue changes do not touch the notification.
     */
    @Override
    public void onQueueChanged(int index) {
    }

    /**
     * State, play-state and track callbacks all rebuild the whole notification from the manager's
     * current item.
     */
    @Override
    public void onStateChanged() {
        updateForegroundNotification();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        updateForegroundNotification();
    }

    @Override
    public void onAudioChanged(StoryListItemModel media) {
        updateForegroundNotification();
    }


    @Override
    public void onStopped() {
        // The listener stays registered, so a later state change posts the notification again.
        stopForeground(true);
    }

    /**
     * Synchronized because it is entered both from manager callbacks and from the Glide image
     * callback. On Android O and later the channel with id "1" must exist before posting; creating
     * it again with the same id does not duplicate it.
     */
    private synchronized void updateForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            CharSequence name = "listen";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(String.valueOf(1), name, importance);
            mNotificationMgr.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, ListenActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Tapping the notification body opens the full player; Lollipop and later use the
        // dedicated small icon, older versions the launcher icon.
        Notification notification = new NotificationCompat.Builder(this, String.valueOf(1))
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.mtd_png_notificatio_small_icon : R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContent(buildSmallRemoteViews())
                .setCustomBigContentView(buildLargeRemoteViews())
                .setOngoing(true).build();
        // Reusing id 1 on each call updates the existing notification instead of adding a new one.
        startForeground(1, notification);
    }

    private RemoteViews buildSmallRemoteViews() {
        RemoteViews notificationView = new RemoteViews(getPackageName(),
                R.layout.mtd_remote_view_music_player_small);
        // The title color is set against the theme: opaque white when ThemeColorHelper reports a
        // light theme, opaque black otherwise; the large view keeps its layout color.
        notificationView.setTextColor(R.id.text_view_name, ThemeColorHelper.isLightTheme(this) ? 0xFFFFFFFF : 0xFF000000);
        bindControlButtons(notificationView);
        bindTrackInfo(notificationView);
        return notificationView;
    }

    private RemoteViews buildLargeRemoteViews() {
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.mtd_remote_view_music_player);
        bindControlButtons(notificationView);
        bindTrackInfo(notificationView);
        return notificationView;
    }

    /**
     * 绑定按钮点击事件
     */
    private void bindControlButtons(RemoteViews notificationView) {
        // Only next and toggle get click intents; PLAY_LAST and STOP_SERVICE are handled in
        // onStartCommand but have no button bound here.
        notificationView.setOnClickPendingIntent(R.id.button_play_next,
                createActionIntent("com.zallemex.story.ACTION.PLAY_NEXT"));
        notificationView.setOnClickPendingIntent(R.id.button_play_toggle,
                createActionIntent("com.zallemex.story.ACTION.PLAY_TOGGLE"));
    }

    /**
     * 绑定通知栏歌曲信息
     */
    private void bindTrackInfo(RemoteViews notificationView) {
        final StoryListItemModel item = ListenManager.getInstance().getCurrentItem();

        // With no current item the views keep their layout defaults and no image load starts.
        if (item == null) {
            return;
        }
        notificationView.setTextViewText(R.id.text_view_name, getString(R.string.app_name));
        notificationView.setTextViewText(R.id.text_view_artist, item.getName());
        // A loading track shows the same toggle drawable as a playing one; the other drawable
        // appears only when neither playing nor loading.
        if (!isPlaying() && !isBuffering()) {//buffering 缓冲，播放不了
            notificationView.setImageViewResource(R.id.button_play_toggle,
                    R.drawable.mtd_drawable_notification_play_pause);
        } else {
            notificationView.setImageViewResource(R.id.button_play_toggle,
                    R.drawable.mtd_drawable_notification_play_play);
        }

        Bitmap bitmap = null;
        // The cache is keyed by image URL; an empty URL skips the lookup.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            bitmap = BitmapCache.getInstance().get(item.getImageUrl());
        }
        // On a miss the default cover is shown and, only on the main thread, Glide loads a 100x100
        // rounded bitmap; when it arrives it is cached and the notification is rebuilt, and that
        // second pass finds the bitmap and sets it. Off the main thread the default stays until a
        // later rebuild.
        if (bitmap == null) {//如果bitmap是null，则加载默认图，并缓存获得bitmap以供使用
            notificationView.setImageViewResource(R.id.image_view_album,
                    R.mipmap.mtd_png_listen_notification_default);
            if (Util.isOnMainThread()) {
                Glide.with(this).load(item.getImageUrl()).asBitmap().priority(Priority.HIGH).override(100, 100).transform(new BitmapTransformation[]{new RoundedCornersTransformation(this)}).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        cacheAndRefresh((Bitmap) resource, glideAnimation);
                    }

                    public void cacheAndRefresh(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // This setter acts on the shared cache singleton, so it affects every
                        // later user of BitmapCache too.
                        BitmapCache.getInstance().setDiskCacheEnabled(false);
                        BitmapCache.getInstance().put(item.getImageUrl(), resource);
                        updateForegroundNotification();
                    }
                });
            }
            // Returns before the bitmap line because no bitmap is available yet.
            return;
        }
        notificationView.setImageViewBitmap(R.id.image_view_album, bitmap);
    }

    /**
     * 创建RemoteView按钮点击时的PendingIntent
     *
     * @param action 点击时的操作，如播放、暂停、上一首、下一首等
     */
    private PendingIntent createActionIntent(String action) {
        // Each button gets its own action intent, kept to this package so the service accepts it. Intents that differ in action yield
        // distinct PendingIntents even with the same request code 0, and each one is delivered to
        // onStartCommand.
        Intent intent = new Intent(action).setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        return pendingIntent;
    }

    /**
     * Restore runs in two independent parts: the queue arrives through the provider's onSuccess
     * callback, while the special-record string is read and acted on right after loadData is
     * called, without waiting for the queue.
     */
    private void loadPlayerState() {
        PlayListDataProvider provider = new PlayListDataProvider();
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                // An empty restored list leaves the manager untouched.
                if (provider.getItems().size() > 0) {
                    // 设置清单为缓存的清单
                    // 设置播放模式
                    int position = (Integer) Config.getValue(PreferenceKey.LAST_LISTEN_QUEUE_POS);
                    // The saved index is clamped to the list: for example 7 with 5 restored items
                    // falls back to 0.
                    if (position >= provider.getItems().size()) {
                        position = 0;
                    }
                    // Index and play mode are set first; replaceQueue with the restored items
                    // comes last.
                    setQueuePosition(position);
                    int playModeCode = (Integer) Config.getValue(PreferenceKey.LAST_LISTEN_PLAY_MODE);
                    setPlayMode(ListenManager.PlayMode.fromCode(playModeCode));
                    setPlayList(provider.getItems());
                    // 设置unitModel
                    AudioListUnitModel unitModel = (AudioListUnitModel) ObjectPersistenceUtils.getObject("list.unit.model");
                    // The persisted unit model may be null and is passed to the manager as is.
                    setAudioUnitModel(unitModel);
                    // 没有分享的清单，禁用会员专属
                    if (unitModel != null && unitModel.getShareStatus() == 0) {
                        // Applied to the queue as the manager now holds it, using the unit's free
                        // count.
                        PopupManager.disableItemsFrom(getPlayList(), unitModel.getFreeNum());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content, int type, JSONObject errorJson) {

            }

            @Override
            public void onBefore() {

            }
        });
        String lastSpecialRecord = (String) Config.getValue(PreferenceKey.LAST_SPECIAL_REC_STR);
        if (!TextUtils.isEmpty(lastSpecialRecord)) {
            // The saved value must hold at least two comma-separated fields with an integer second
            // one: for example "abc,3" gives loadRelatedVideos("abc", 3).
            String[] split = lastSpecialRecord.split(",");
            ListenManager.getInstance().loadRelatedVideos(split[0], Integer.valueOf(split[1]));
        }
    }

}
