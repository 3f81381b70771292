/*
 * Receives JPushMessageReceiver callbacks and forwards the registration id and the text of each
 * custom message to PushManager2, which hands both to its JiGuangProcessor. Any exception while
 * forwarding a message is caught and logged at debug level, so it does not escape the receiver.
 */
package com.zallemex.story.manager.push;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;
import util.log.Logger;

public class JMessageReceiver extends JPushMessageReceiver {
    @Override // 接收Registration Id
    public void onRegister(Context context, String s) {
        PushManager2.getInstance().saveJiGuangId(s);
        Logger.error("JMessageReceiver 接收到 clientId :"+ s);
    }

    @Override // 接收自定义消息
    public void onMessage(Context context, CustomMessage customMessage) {
        try {
            Logger.error("JMessageReceiver 接收到 customMessage :"+ customMessage.toString());

            PushManager2.getInstance().dispatchJiGuang(context, customMessage.message);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }
}
