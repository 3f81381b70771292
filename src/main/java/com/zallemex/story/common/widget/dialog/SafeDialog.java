/*
 * Dialog base that does nothing on show when the dialog is already showing or its activity is
 * finishing. It finds that activity by unwrapping one ContextThemeWrapper layer from the dialog's
 * context. The constructor also creates a Handler on the main looper, which getMainHandler hands
 * out for posting work to the UI thread.
 */
package com.zallemex.story.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;

public abstract class SafeDialog extends Dialog {

    private static class DismissHandler extends Handler {
        private DismissHandler() {
        }

        public void handleMessage(Message message) {
            throw new RuntimeException();
        }
    }

    private DismissHandler dismissHandler;
    private Handler mainHandler;

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void show() {
        if (!isShowing()) {
            Context context = getContext();
            // Only one wrapper level is unwrapped. A context that is still not an Activity after
            // that shows normally.
            if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }
            // Showing a dialog on a finishing activity would crash
            if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
                return;
            }
            super.show();
        }
    }

    public void dismiss() {
        super.dismiss();
        // Sends one message to the pending handler if one is set, then drops the reference so a
        // second dismiss sends nothing.
        if (this.dismissHandler != null) {
            Message ma = this.dismissHandler.obtainMessage();
            this.dismissHandler.sendMessage(ma);
        }
        this.dismissHandler = null;
    }

    public Handler getMainHandler() {
        return this.mainHandler;
    }
}
