package com.zallemex.story.thirdparty;

import android.content.Context;

/**
 * Base of the QQ, WeChat and Weibo actions: holds the context they work in until released.
 */
public abstract class BaseShareAction {

    private Context context;

    public BaseShareAction(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Drops the context; getContext returns null afterwards.
     */
    protected void release() {
        context = null;
    }
}
