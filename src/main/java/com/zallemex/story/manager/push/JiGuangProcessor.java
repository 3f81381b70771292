/*
 * Handles the JPushMessageReceiver channel in the same way as GeTuiProcessor. setup stores the
 * payload through PushTaskBase, logs it at error level and submits the task, tagged "JiGuang".
 * saveClientId stores a new, non-empty id under JIGUANG_PUSH_ID and uploads only that channel.
 */
package com.zallemex.story.manager.push;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

import util.log.Logger;

/**
 * 极光推送消息处理
 */
public class JiGuangProcessor extends PushTaskBase {
    @Override
    public void setup(Context context, String rawPayloadData) {
        super.setup(context,rawPayloadData);
        Logger.error("JIGUANG JPushProcessor %s", rawPayloadData);
        submit();
    }

    @Override
    protected String getExtra() {
        return "JiGuang";
    }

    public void saveClientId(String id) {
        if(TextUtils.isEmpty(id)){
            return;
        }

        // An id equal to the stored one returns early, so no upload request is made.
        if (id.equals((String) Config.getValue(SysConfigKey.JIGUANG_PUSH_ID))) {
            return;
        }

        Config.setValue(SysConfigKey.JIGUANG_PUSH_ID, id);
        PushManager2.getInstance().uploadPushIds(PushInfoRequest.PUSH_CHANNEL_JIGUANG);
    }

}
