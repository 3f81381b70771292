/*
 * Handles the GTIntentService channel. setup stores the context and payload through PushTaskBase
 * and submits the task at once, tagged "GeTui" through getExtra. saveClientId keeps the latest
 * client id in Config and uploads it only when it changes.
 */
package com.zallemex.story.manager.push;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

/**
 * 个推消息处理
 */
public class GeTuiProcessor extends PushTaskBase {

    @Override
    public void setup(Context context, String rawPayloadData) {
        super.setup(context, rawPayloadData);
        submit();
    }

    @Override
    protected String getExtra() {
        return "GeTui";
    }

    public void saveClientId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // An unchanged id sends no request, so repeated registrations cost nothing.
        if (id.equals((String) Config.getValue(SysConfigKey.GETUI_PUSH_ID))) {
            return;
        }
        Config.setValue(SysConfigKey.GETUI_PUSH_ID, id);
        // Only this channel's id is uploaded, not both.
        PushManager2.getInstance().uploadPushIds(PushInfoRequest.PUSH_CHANNEL_GETUI);
    }
}
