/*
 * Turns a push payload string into actions. parsePayload reads a JSON array, builds a PushMessage
 * for each object and passes it to performPush. performPush drops messages whose key was already
 * seen, opens a navigator entry for the push id, then acts by message type: it shows a
 * notification, updates the feedback screen, or refreshes session or profile data on the main
 * thread. Seen keys live in a static map of key to receipt time, loaded once from persistent
 * storage and written back after each new key.
 */
package com.zallemex.story.manager.push;

import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.ObjectPersistenceUtils;
import com.m4399.feedback.controllers.FeedbackManager;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.manager.PageNavigator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import util.log.Logger;

/**
 * 推送消息的处理类，分发个推及极光
 *
 */
public class PushHelper {

    /**
     * Maps each message key to the time it was received, in ms. It is shared by all calls and
     * filled from storage on first use.
     */
    private static final HashMap<String, Long> recentPushIds = new HashMap<>();
    /**
     * Becomes true after the first load attempt even when nothing was stored, so storage is read
     * at most once per process.
     */
    private static boolean idsLoaded = false;

    // 解析推送数据
    public static void parsePayload(String alert, String type) {
        // A null or empty alert does nothing; type is only logged.
        if (!TextUtils.isEmpty(alert)) {
            Logger.verbose("PushHelper parsePayloadData: " + alert + ", " + type);
            // An exception on any entry stops the remaining entries, but earlier entries have
            // already been acted on.
            try {
                JSONArray messageArray = JSONUtils.parseJSONArrayFromString(alert);
                for (int index = 0; index < messageArray.length(); index++) {
                    JSONObject entry = JSONUtils.getJSONObject(index, messageArray);
                    // Array elements that are not objects are skipped.
                    if (entry != null) {
                        PushMessage message = new PushMessage();
                        message.parse(entry);
                        performPush(message, type);
                    }
                }
            } catch (Exception e) {
                Logger.error("PushHelper parsePayloadData " + e);
            }
        }
    }

    private static void performPush(PushMessage message, String type) {
        Logger.verbose("PushHelper performPush: %s", message);
        // A message with an empty key skips the duplicate check and is never recorded.
        if (!TextUtils.isEmpty(message.getKey())) {
            // check push ids
            if (!idsLoaded) {
                if (ObjectPersistenceUtils.exist(
                        "pref.paperdb.key.push.ids")) {
                    Map<String, Long> ids = (Map<String, Long>) ObjectPersistenceUtils
                            .getObject("pref.paperdb.key.push.ids");
                    if (ids != null) {
                        recentPushIds.putAll(ids);
                    }
                }
                idsLoaded = true;
            }

            // A repeated key ends here, with no navigation and no notification.
            if (recentPushIds.containsKey(message.getKey())) {
                Logger.verbose("PushHelper Repeat push ids:" + message.getKey());
                return;
            }

            recentPushIds.put(message.getKey(), System.currentTimeMillis());
            Logger.verbose("PushHelper receive push ids:" + message.getKey());
            pruneAndPersistIds();
        }

        // Runs for every message that passes the duplicate check, whatever its type.
        PageNavigator.getInstance().open(String.valueOf(message.getPushId()), 15);

        int id = DateUtils.generateIdByTime();

        boolean showNotify = false;
        switch (message.getType()) {
            // For type 9, if the feedback screen is active, the content is added there and the
            // read event is posted, with no notification. Otherwise the session is refreshed and
            // the message goes on to a notification with a prefix.
            case 9:
                FeedbackManager manager = FeedbackManager.getInstance();
                if (manager.isScreenActive(BaseApplication.getApplication())) {
                    manager.addLatestMessage(message.getContent()
                            .replace(' ', '\t')
                            .replace('<', '＜')
                            .replace('>', '＞'));
                    RxBus.get().post("tag.feedback.read", "");
                    break;
                }
                SystemUtils.runOnMainThread(() -> refreshAppState());
                message.setContent("意见反馈回复："+message.getContent());
                // 不在反馈页面时以通知展示
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
                showNotify = true;
                break;
            // Types 8 and 12 only trigger a refresh on the main thread and post no notification.
            case 8:
                SystemUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager.getInstance().checkUserSession();
                    }
                });
                break;
            case 12:
                SystemUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager.getInstance().refreshMyCenter();
                    }
                });
                break;
            default:
                break;
        }

        if (showNotify) {
            dispatchNotification(message, id);
        }
    }

    private static void refreshAppState() {
        ConfigManager.getInstance().checkUserSession();
    }

    private static void dispatchNotification(PushMessage message, int id) {
        // Show push information as notification
        PushNotifier.getInstance().show(id, message);
    }

    // 清除过期的pushids
    // 保持50个check point
    // 过期时间为5天
    private static void pruneAndPersistIds() {
        // Pruning starts only once more than 50 keys are held, and it removes only entries older
        // than 5 days (432,000,000 ms). Math.abs also ages out timestamps in the future. Example:
        // 60 keys with 12 older than 5 days leaves 48, and with none older all 60 stay.
        if (recentPushIds.size() > 50) {
            // remove expired ids
            Set<String> keys = new HashSet<>(recentPushIds.keySet());
            for (String k : keys) {
                Long t = recentPushIds.get(k);
                if (Math.abs(System.currentTimeMillis() - t) > 5 * 24 * 60 * 60 * 1000) {
                    recentPushIds.remove(k);
                    Logger.verbose("PushHelper remove push ids:" + k);
                }
            }
        }

        // Store ids entrys
        Observable.just(new HashMap<>(recentPushIds)).observeOn(Schedulers.io())
                .subscribe(new Action1<HashMap<String, Long>>() {
            @Override
            public void call(HashMap<String, Long> ids) {
                // Runs on the io scheduler with the copy taken after pruning, so later changes to
                // recentPushIds do not alter this write.
                ObjectPersistenceUtils
                        .putObject("pref.paperdb.key.push.ids", ids);
            }
        });
    }

}
