/*
 * A Handler that can be shut off. After release(), queued messages are removed, new sends are
 * refused and any pending dispatch is skipped. An exception thrown while a message is handled is
 * printed instead of being passed up. Each message has its fields cleared after it is dispatched.
 */
package com.zallemex.story.book.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 可以安全释放的Handler
 */

public class SafeHandler extends Handler {

    public SafeHandler() {
    }

    public SafeHandler(Callback callback) {
        super(callback);
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    private boolean released = false;

    /**
     * 当页面销毁时，会释放，否则不需要调用
     */
    public void release() {
        // A null token removes every pending callback and message; the flag then blocks anything
        // posted afterwards.
        removeCallbacksAndMessages(null);
        released = true;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // post, sendMessage and their delayed variants all pass through sendMessageAtTime, so each
        // of them is refused after release.
        if (released) return false;
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (released) return;
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears what, args, obj, replyTo and target after handling, so the Message no longer
        // holds references to them.
        resetMessage(msg);
    }

    public void resetMessage(Message msg) {
        msg.arg2 = 0;
        msg.arg1 = 0;
        msg.what = 0;
        msg.obj = null;
        msg.replyTo = null;
        msg.setTarget(null);
    }
}
