/*
 * Process-wide singleton that owns one processor per push channel and is the entry point the
 * channel receivers call. The dispatch methods pass a raw payload to the matching processor, and
 * the save methods pass it a new client id. uploadPushIds reads the stored ids from Config and
 * sends them in one PushInfoRequest, for one channel or for both.
 */
package com.zallemex.story.manager.push;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

/**
 * 推送消息的处理类，分发个推及极光
 *
 */
public class PushManager2 {

    private GeTuiProcessor geTuiProcessor;
    private JiGuangProcessor jiGuangProcessor;
    /**
     * Created lazily by getInstance, and the two processors live as long as it does.
     */
    private static PushManager2 instance;
    private PushManager2() {
        geTuiProcessor = new GeTuiProcessor();
        jiGuangProcessor = new JiGuangProcessor();
    }

    public static PushManager2 getInstance() {
        // Every call takes the class lock, so concurrent first calls still create only one
        // instance.
        synchronized (PushManager2.class) {
            if (instance == null) {
                instance = new PushManager2();
            }
        }

        return instance;
    }

    // 分发极光消息
    public void dispatchJiGuang(Context context, String alertStr) {
        jiGuangProcessor.setup(context, alertStr);
    }

    public void saveJiGuangId(String id) {
        jiGuangProcessor.saveClientId(id);
    }

    // 分发个推消息
    public void dispatchGeTui(Context context, String alertStr) {
        geTuiProcessor.setup(context, alertStr);
    }

    public void saveGeTuiId(String id) {
        geTuiProcessor.saveClientId(id);
    }

    public void uploadPushIds(int channel) {
        final PushInfoRequest request = new PushInfoRequest();
        switch (channel) {
            case PushInfoRequest.PUSH_CHANNEL_ALL:
                // For ALL, it returns only when both ids are empty. Otherwise both are added and
                // addClientId drops the empty one, so with only the first id stored the request
                // carries channel 1 alone.
                String id1 = (String) Config.getValue(SysConfigKey.GETUI_PUSH_ID);
                String id2 = (String) Config.getValue(SysConfigKey.JIGUANG_PUSH_ID);
                if (TextUtils.isEmpty(id1) && TextUtils.isEmpty(id2)) {
                    return;
                }
                request.addClientId(PushInfoRequest.PUSH_CHANNEL_GETUI, id1);
                request.addClientId(PushInfoRequest.PUSH_CHANNEL_JIGUANG, id2);
                break;
            case PushInfoRequest.PUSH_CHANNEL_GETUI:
                String id3 = (String) Config.getValue(SysConfigKey.GETUI_PUSH_ID);
                if (TextUtils.isEmpty(id3)) {
                    return;
                }
                request.addClientId(PushInfoRequest.PUSH_CHANNEL_GETUI, id3);
                break;
            case PushInfoRequest.PUSH_CHANNEL_JIGUANG:
                String id4 = (String) Config.getValue(SysConfigKey.JIGUANG_PUSH_ID);
                if (TextUtils.isEmpty(id4)) {
                    return;
                }
                request.addClientId(PushInfoRequest.PUSH_CHANNEL_JIGUANG, id4);
                break;
        }

        // A channel outside the three constants skips every case and still sends a request, which
        // then has no pushData. The null listener means the result is never observed.
        request.loadData(null);
    }

    /**
     * Uploads whichever of the two stored ids are non-empty.
     */
    public void uploadAllPushIds() {
        uploadPushIds(PushInfoRequest.PUSH_CHANNEL_ALL);
    }

}
