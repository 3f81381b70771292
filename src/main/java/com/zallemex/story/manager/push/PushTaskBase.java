/*
 * setup stores a tag, and submit passes it, with the string from getExtra, to
 * PushHelper.parsePayload. getExtra returns an empty string unless overridden.
 */
package com.zallemex.story.manager.push;

import android.content.Context;

public class PushTaskBase {
    private String tag;
    private Context context;

    public void setup(Context context, String extra) {
        this.context = context;
        this.tag = extra;
    }

    protected void submit() {
        String extra = getExtra();
        PushHelper.parsePayload(tag, extra);
    }

    protected String getExtra() {
        return "";
    }
}
