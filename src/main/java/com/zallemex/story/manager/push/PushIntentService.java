/*
 * Receives push SDK callbacks. When a client id arrives, it stores the id and then refreshes
 * either the user data (when logged in) or the push configuration. When message data arrives, it
 * decodes the payload as a UTF-8 JSON array, turns each element into a PushMessage, and passes it
 * to handlePushMessage. That method picks a target screen by message type, wraps it in a
 * PendingIntent and hands it to showNotification, except for types 8 and 9, which may reset app
 * state or feed an open feedback page instead. resetAppState and reloadUserInfo post their work to
 * the main looper, so it runs after the callback returns.
 */
package com.zallemex.story.manager.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.m4399.feedback.controllers.FeedbackManager;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.AppContext;
import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.book.controllers.ReadActivity;
import com.zallemex.story.common.models.StoryInfo;
import com.zallemex.story.common.utils.StoryListCodec;
import com.zallemex.story.home.controllers.CategoryDetailActivity;
import com.zallemex.story.home.controllers.SpecialTopicDetailListActivity;
import com.zallemex.story.listen.controllers.ListenActivity;
import com.zallemex.story.mycenter.providers.MyCenterDataLoader;
import com.zallemex.story.mycenter.controllers.FeedbackActivity;
import com.zallemex.story.webview.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义推送服务，继承它处理个推提供的推送服务
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.i("GTIntentService", "onReceiveServicePid: " + pid);
        // Cancels whatever notification was posted with id 10 when the SDK reports its service
        // process id. The id is neither the feedback id 11 nor one of the time-based ids used
        // below.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(10);
        }
    }

    /**
     * The client id is stored before either refresh starts. Both branches lead to main-thread
     * work: reloadUserInfo posts the user data load, and loadPushConfig posts a state reset.
     */
    @Override
    public void onReceiveClientId(Context context, final String clientId) {
        //保存cid
        AppContext.getInstance().setClientId(clientId);

        //检测更新push和user配置
        if (AppContext.getInstance().isLoggedIn()) {
            //更新user配置
            reloadUserInfo();
        } else {
            //更新push配置
            loadPushConfig();
        }

        Log.i("GTIntentService", "onReceiveClientId:  ----- Client ID:" + clientId);
    }

    /**
     * 在这里处理个推服务传递的消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.i("GTIntentService", "onReceiveMessageData: " + (msg != null ? msg.getPayload() : null));
        // A null message or null payload is dropped without any notification.
        if (msg != null && msg.getPayload() != null) {
            byte[] payload = msg.getPayload();
            parsePushMessages(context, payload);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.i("GTIntentService", "onReceiveOnlineState: " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.i("GTIntentService", "onReceiveCommandResult: " + cmdMessage.toString());
    }

    /**
     * 解析消息字节流
     */
    private void parsePushMessages(Context context, byte[] payload) {
        // If the payload is null or cannot be decoded, data stays null and is still passed to the
        // JSON parser. The loop below runs only when that parser returns a non-null array.
        String data = null;
        if (payload != null) {
            try {
                data = new String(payload, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // One try covers the whole loop, while each call to handlePushMessage has its own try,
        // so an exception while handling one item does not drop the later items.
        try {
            JSONArray msgArr = JSONUtils.parseJSONArrayFromString(data);
            if (msgArr != null) {
                // Items are processed in array order and each is handled on its own, so a payload
                // with several items can post several notifications.
                for (int i = 0; i < msgArr.length(); i++) {
                    JSONObject msgItem = JSONUtils.getJSONObject(i, msgArr);
                    if (msgItem != null) {
                        // Every field is read by key with the JSONUtils getters. Missing keys get
                        // whatever default those getters return, and no field is checked here
                        // before handlePushMessage uses it.
                        PushMessage msg = new PushMessage();
                        msg.pushId = JSONUtils.getInt("pushId", msgItem);
                        msg.title = JSONUtils.getString("title", msgItem);
                        msg.content = JSONUtils.getString("content", msgItem);
                        msg.type = JSONUtils.getInt("type", msgItem);
                        msg.template = JSONUtils.getString("template", msgItem);
                        msg.logo = JSONUtils.getString("logo", msgItem);
                        msg.trace = JSONUtils.getString("trace", msgItem);
                        msg.md5 = JSONUtils.getString("md5", msgItem);
                        msg.value = JSONUtils.getString("value", msgItem);
                        msg.name = JSONUtils.getString("name", msgItem);
                        msg.pic = JSONUtils.getString("pic", msgItem);
                        msg.playNum = JSONUtils.getString("playNum", msgItem);
                        msg.url = JSONUtils.getString("url", msgItem);
                        msg.sort = JSONUtils.getString("sort", msgItem);
                        msg.time = JSONUtils.getLong("time", msgItem);
                        msg.uploader = JSONUtils.getString("uploader", msgItem);
                        try {
                            handlePushMessage(context, msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理消息
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        PendingIntent contentIntent = null;
        // This time-based id is used for types 1 to 6. Type 9 replaces it with the fixed id 11,
        // and type 8 and unknown types return before anything is shown.
        int notificationId = DateUtils.generateIdByTime();
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        Intent intent;
        switch (pushMessage.getType()) {
            case 1:
                intent = new Intent(context, ApplicationActivity.class);
                intent.putExtra("intent.extra.push.id", pushMessage.getPushId());
                // The request code comes from uptime, so PendingIntents created at different
                // moments do not match one another. Otherwise FLAG_UPDATE_CURRENT would overwrite
                // the extras of an earlier matching PendingIntent.
                contentIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 2:
                // When no activity is current, the notification opens ApplicationActivity with the
                // same extras instead of the category screen.
                if (BaseApplication.getApplication().getCurActivity() == null) {
                    intent = new Intent(context, ApplicationActivity.class);
                } else {
                    intent = new Intent(context, CategoryDetailActivity.class);
                }
                // The value must parse as an integer. A non-numeric value throws
                // NumberFormatException, which the per-item catch in parsePushMessages absorbs, so
                // that message shows no notification.
                intent.putExtra("intent.extra.category.id", Integer.valueOf(pushMessage.getValue()));
                intent.putExtra("intent.extra.category.title", pushMessage.getTitle());
                intent.putExtra("intent.extra.push.id", pushMessage.getPushId());
                contentIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 3:
                if (BaseApplication.getApplication().getCurActivity() == null) {
                    intent = new Intent(context, ApplicationActivity.class);
                } else {
                    intent = new Intent(context, SpecialTopicDetailListActivity.class);
                }
                intent.putExtra("SPECIAL_TOPIC_ID_KEY", pushMessage.getValue());
                intent.putExtra("SPECIAL_TOPIC_NAME_KEY", pushMessage.getTitle());
                intent.putExtra("intent.extra.push.id", pushMessage.getPushId());
                contentIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 4:
                // Type 4 builds a one-item audio list (story type 1) from the message fields. It
                // is passed encoded, with position 0, so playback starts at that single item.
                StoryInfo audio = new StoryInfo();
                audio.setId(pushMessage.getValue());
                audio.setPic(pushMessage.getPic());
                audio.setType(1);
                audio.setDescription(pushMessage.getContent());
                audio.setUploader(pushMessage.getUploader());
                audio.setPlayNum(pushMessage.getPlayNum());
                audio.setSort(pushMessage.getSort());
                audio.setTime(Long.valueOf(pushMessage.getTime()).longValue());
                audio.setName(pushMessage.getName());
                audio.setUrl(pushMessage.getUrl());
                ArrayList<StoryInfo> audios = new ArrayList<>();
                audios.add(audio);
                if (BaseApplication.getApplication().getCurActivity() == null) {
                    intent = new Intent(context, ApplicationActivity.class);
                } else {
                    intent = new Intent(context, ListenActivity.class);
                }
                intent.putExtra("intent.extra.stories", StoryListCodec.encode(audios));
                intent.putExtra("intent.extra.story.position", 0);
                intent.putExtra("intent.extra.push.id", pushMessage.getPushId());
                contentIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 5:
                // Type 5 passes a StoryInfo of story type 0 straight to ReadActivity, with no
                // fallback to ApplicationActivity.
                StoryInfo comic = new StoryInfo();
                comic.setId(pushMessage.getValue());
                comic.setPic(pushMessage.getPic());
                comic.setType(0);
                comic.setUploader(pushMessage.getUploader());
                comic.setName(pushMessage.getName());
                comic.setTime(Long.valueOf(pushMessage.getTime()).longValue());
                intent = new Intent(context, ReadActivity.class);
                intent.putExtra("intent.extra.book", comic);
                intent.putExtra("intent.extra.push.id", pushMessage.getPushId());
                // The manifest parent stack is added before the target intent, so Back from the
                // opened screen goes to its declared parent.
                taskStackBuilder.addParentStack(ReadActivity.class);
                taskStackBuilder.addNextIntent(intent);
                contentIntent = taskStackBuilder.getPendingIntent((int) SystemClock.uptimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 6:
                String url = pushMessage.getValue();
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("intent.extra.push.id", pushMessage.getPushId());
                intent.putExtra("intent.extra.webview.title", pushMessage.getTitle());
                intent.putExtra("intent.extra.webview.url", url);
                // The refresh flag is always sent as false for web pages opened from a push.
                intent.putExtra("intent.extra.webview.client.refresh", false);
                taskStackBuilder.addParentStack(WebViewActivity.class);
                taskStackBuilder.addNextIntent(intent);
                contentIntent = taskStackBuilder.getPendingIntent((int) SystemClock.uptimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 8:
                // Type 8 shows nothing. It only posts a state reset to the main thread.
                resetAppState();
                return;
            case 9:
                FeedbackManager feedbackManager = FeedbackManager.getInstance();
                // If the feedback page is already showing, the new text goes to it directly and a
                // read event is posted on the bus, with no notification.
                if (feedbackManager.isFeedbackPageShowing(context)) {
                    //反馈页面已打开，直接交给页面处理
                    feedbackManager.onNewMessage(pushMessage.content);
                    RxBus.get().post("tag.feedback.read", "");
                    return;
                } else {
                    //显示通知，点击打开反馈页面
                    resetAppState();
                    // The raw content is wrapped in the feedback_notification_content format, so
                    // the notification text differs from what an open feedback page would receive.
                    pushMessage.content = getString(R.string.feedback_notification_content, pushMessage.content);
                    // The fixed id 11 makes each new feedback notification replace the previous
                    // one instead of stacking. It also makes showNotification use channel "11".
                    notificationId = 11;
                    intent = new Intent(context, FeedbackActivity.class);
                    contentIntent = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                break;
            default:
                // Any other type, including 7, is ignored, with no reset and no notification.
                return;
        }
        showNotification(context, contentIntent, pushMessage, notificationId);
    }

    /**
     * 显示通知栏信息
     */
    private void showNotification(Context context, PendingIntent pendingIntent, PushMessage pushMessage, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Only id 11 maps to its own channel; every other id uses the shared "notification"
            // channel.
            String channelId = notificationId == 11 ? "11" : "notification";
            //适配Android 8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Time-based ids share one channel, while type 9 keeps its channel "11".
                NotificationChannel channel = new NotificationChannel(channelId, "notification", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // The small icon depends on the SDK level, while the large icon is always decoded from
            // the same resource. Auto-cancel removes the notification once it is tapped.
            notificationManager.notify(notificationId, new NotificationCompat.Builder(context, channelId).setContentTitle(pushMessage.title).setContentText(pushMessage.content).setWhen(System.currentTimeMillis()).setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.mtd_png_notificatio_small_icon : R.mipmap.ic_launcher_notification_large).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_notification_large)).setAutoCancel(true).setContentIntent(pendingIntent).build());
        }
    }

    //更新用户资料
    private void reloadUserInfo() {
        // The load starts from the main looper, so its listener callbacks begin from a main-thread
        // request rather than the service callback thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onBefore and onSuccess do nothing. Only failures act, and error codes other than
                // 301 and 799 are ignored.
                new MyCenterDataLoader().loadData(new ILoadPageEventListener() {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Throwable throwable, int errorCode, String statusMessage, int tipType, JSONObject content) {
                        //退出登录
                        if (errorCode == 301) {
                            AppContext.getInstance().logout();
                        }

                        //重新加载推送配置
                        if (errorCode == 799) {
                            loadPushConfig();
                        }
                    }
                });
            }
        });
    }

    //更新推送配置
    private void loadPushConfig() {
        // The reset is only posted to the main thread, while PushConfigLoader starts immediately
        // on the calling thread. The load can therefore begin before the reset has run.
        resetAppState();
        new PushConfigLoader().loadData(null);
    }

    //重置
    private void resetAppState() {
        // Each call creates a new main-looper Handler, and the reset runs later on the main
        // thread, not inside the caller.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().reset();
            }
        });
    }
}
